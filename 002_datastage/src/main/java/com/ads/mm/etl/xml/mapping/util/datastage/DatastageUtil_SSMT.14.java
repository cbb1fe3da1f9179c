package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DatastageUtil_SSMT {
    private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
    private static Set<String> aMMDatatype = new TreeSet<String>();
    private static String DSTG_JOBTYPE_ID = "3";
    private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
    private static LinkedHashMap<String,String> BUSINESS_RULE_LIST = new LinkedHashMap<String, String>();
    private static int targetCount = 2;
    private static boolean BUSINESS_RULE_CONSTRAINT_FLAG=true;
    private static String mappingExtractSQL="";

    private static void buildSrcLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable,
            String parentStgId) {
        sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomStage\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">"+ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName()+"_"+mmdbTable.getTableName(), "_")+"</Property>\n");
        sbu.append("            <Property Name=\"NextID\">2</Property>\n");
        sbu.append("            <Property Name=\"OutputPins\">"+stgId+"P1"+"</Property>\n");
        if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
            sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
        else
            sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDBMSType()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getHostAddress()+"|"+mmdbTable.getParentEnvironment().getHostPort()+"|"+mmdbTable.getParentEnvironment().getDBMSName()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDbUserName()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDbPassword()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">CHARSET</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("            </Collection>\n");
        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">Execmode</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">Preserve</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">Constraint</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("            </Collection>\n");
        sbu.append("        </Record>\n");
        String partner = (String)LOOKUP_PARENT_LIST.get(parentStgId);
        partner=partner+"|"+partner+"P2";
        buildSrcLookupOutputPin(sbu,stgId+"P1",mmdbTable,partner,mapping);
    }

    private static void buildSrcLookupOutputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, String partner,MMMapping mapping)
    {
        sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">S_"+mmdbTable.getTableName()+"_Link"+"</Property>\n");
        sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        String table="";
        if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
            table="["+mmdbTable.getSchemaName()+"].["+mmdbTable.getTableName()+"]";
        }else{
            table=mmdbTable.getTableName();
        }
        sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+table+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
        if(mapping.isUseSQLExtractQuery()){
            sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        }else{
            sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
        }
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
        if(mapping.isUseSQLExtractQuery()){
            sbu.append("                   <Property Name=\"Value\">SELECT * FROM "+mmdbTable.getTableName()+"</Property>\n");
        }else{
            sbu.append("                   <Property Name=\"Value\">"+mappingExtractSQL+"</Property>\n");
        }
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">FULLYGENSQL</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">ARRAYSIZE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">1</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">WHERE_CLAUSE</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">OTHER_CLAUSES</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">TX_ISO_LEVEL</Property>\n");
        sbu.append("                   <Property Name=\"Value\">Read Committed</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">BEFORESQL</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">CONTBEFORESQL</Property>\n");
        sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">AFTERSQL</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">CONTAFTERSQL</Property>\n");
        sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">DISABLEWARNS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("            </Collection>\n");
        sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;
        ArrayList<String> listForDuplicates = new ArrayList<String>();
        boolean duplicateFlag = false;
        for(Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
        {
             mmdbColumn = (MMDBColumn) itrCol.next();
             if(mmdbColumn!=null){
                 String columnName = null;
                 duplicateFlag = checkForDuplicates(listForDuplicates,mmdbColumn.getParentTable().getCompleteName()+"."+ mmdbColumn.getColumnName());
                 if(duplicateFlag){
                 int identity=0;
                 listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+ mmdbColumn.getColumnName());
                 sbu.append("               <SubRecord>\n");
                 columnName = mmdbColumn.getColumnName(); 
                 sbu.append("                   <Property Name=\"Name\">"+columnName+"</Property>\n");
                 //SqlType
                 if(mmdbColumn.getDataType()!=null &&  _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) != null)
                 {
                     sbu.append("                   <Property Name=\"SqlType\">"+_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))+"</Property>\n");
                 }
                 else
                 {
                     // 12 is meant for varchar
                     sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                 }
                 //Precision
                 String tempPrecision="";
                 if(mmdbColumn.getDataType()!=null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase())){
                     tempPrecision=mmdbColumn.getPrecision();
                 }else{
                    tempPrecision=mmdbColumn.getLength();
                 }
                 sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
                 //Scale
                 sbu.append("                   <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
                 //Nullable
                 if(mmdbColumn.getNullableFlag() == null)
                     sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                 else
                 {
                     if(mmdbColumn.getNullableFlag().equalsIgnoreCase("Y"))
                         sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                     else
                         sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                 }
                 //Derivation
                 sbu.append("                   <Property Name=\"Derivation\">"+mmdbColumn.getColumnName().trim()+"</Property>\n");
                 if("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())){
                    identity=1;
                     sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
                 }
                 String LookupOnColumn = returnLookUpOnColumn(mmdbTable,mmdbColumn,mapping);
                 if(!"".equals(LookupOnColumn)){
                     sbu.append(
                             "                   <Property Name=\"KeyExpression\">"+LookupOnColumn+
                             "</Property>");
                     sbu.append(
                             "                   <Property Name=\"PKeyParsedDerivation\">"+LookupOnColumn+
                             "</Property>");
                     sbu.append(
                             "                   <Property Name=\"PKeySourceColumn\">"+LookupOnColumn+
                             "</Property>");
                     if(identity==0)
                       sbu.append(
                           "                   <Property Name=\"KeyPosition\">1</Property>\n");
                 }
                 //PadChar
                 sbu.append("                   <Property Name=\"PadChar\"/>\n");
                 sbu.append("               </SubRecord>\n");
             }
        }
        }
        sbu.append("            </Collection>\n");
        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">BufMode</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">DiskWriteInc</Property>\n");
        sbu.append("                    <Property Name=\"Value\">1048576</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">BufFreeRun</Property>\n");
        sbu.append("                    <Property Name=\"Value\">50</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>\n");
        sbu.append("                    <Property Name=\"Value\">3145728</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("                <SubRecord>\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
        sbu.append("                    <Property Name=\"Name\">QueueUpperSize</Property>\n");
        sbu.append("                    <Property Name=\"Value\">0</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("            </Collection>\n");
        sbu.append("            <Property Name=\"LeftTextPos\">300</Property>\n");
        sbu.append("            <Property Name=\"TopTextPos\">200</Property>\n");
        sbu.append("        </Record>\n");
    }
    
    public static String returnLookUpOnColumn(MMDBTable mmdbTable,MMDBColumn mmdbColumn,MMMapping mapping){
         
        for(MMMappingTransformation transformation : mapping.getTransformations()){
         if(transformation.getLookupOn().trim().equals(mmdbColumn.getColumnName())){
            for(int i=0;i<transformation.getInputColumns().size();i++){
                 MMDBColumn column = (MMDBColumn)transformation.getInputColumns().get(i);
                    if(column.getParentTable().isLookupUsed()){
                        if(getLookUptableName(transformation.getTransLookupCondition()).equals((mmdbTable.getSchemaName()+"."+mmdbTable.getTableName()))){
                           String tableName=column.getParentTable().getTableName();
                           String outputColumnName = ((MMDBColumn)transformation.getOutputColumns().get(i)).getColumnName();
                            if(tableName.contains("."))
                                tableName=tableName.substring(tableName.lastIndexOf(".")+1);
                             if(BUSINESS_RULE_CONSTRAINT_FLAG)
                                return "S_"+tableName+"_Link"+"."+column.getColumnName();
                            else
                                return "TransformerOutputLinkname"+"."+outputColumnName;
                        }
                    }
                }
            }
        }
        return "";
    }

    // Text between FROM and WHERE of the mapping's extract SQL.
    private static String getFromClause() {
        
        String fromClause="";
       
        String[] vals=mappingExtractSQL.toLowerCase().split("from");
            if(vals.length>1 && vals[1]!=null){
                String[] wvals=vals[1].split("where");
                fromClause=wvals[0];
            }
        return fromClause;
    }

    // True when the mapping has more than one source table.
    private static boolean isMultiSource(MMMapping mapping) {
        boolean mSrc=false;
        int dstgsCount=0;
        if(!mapping.getSourceSystems().isEmpty()){
            for (MMDBSystem mmdbSystem : mapping.getSourceSystems().values()) {
                if (mmdbSystem != null) {
                    for (MMDBEnvironment mmdbEnvironment : mmdbSystem.getEnvironmentMap().values()) {
                        if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
                            for (MMDBTable mmdbTable : mmdbEnvironment.getTableMap().values()) {
                                if(mmdbTable!=null)
                                    dstgsCount++;
                            }
                        }
                    }
                }
            }
        }
        if(dstgsCount>1)
            mSrc=true;
        return mSrc;
    }

    private static int targetCount(MMMapping mapping) {
        int intTargetCount=0;
        if(!mapping.getTargetSystems().isEmpty()){
            MMDBEnvironment mmdbEnvironment=null;
            MMDBTable mmdbTable=null;
            MMDBSystem mmdbSystem = null;
            for(Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator(); itrSys.hasNext();)
            {
                mmdbSystem = (MMDBSystem) itrSys.next();
                    if(mmdbSystem!=null){
                        for(Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator(); itrEnv.hasNext();)
                        {
                            mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
                            if(mmdbEnvironment!=null && mmdbEnvironment.getEnvironmentName().trim().length() != 0)
                            {
                                for(Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator(); itrTab.hasNext();)
                                {
                                    mmdbTable = (MMDBTable) itrTab.next();
                                    intTargetCount++;
                                }
                            }
                        }
                    }
                }
            }
        return intTargetCount;
    }
    
    
    public static boolean checkForDuplicates(ArrayList listForDuplicates,String column){
        if(column !=null && !"".equalsIgnoreCase(column)){
            if(listForDuplicates.size()!=0){
                for(int i=0;i<listForDuplicates.size();i++){
                    if(column.equalsIgnoreCase(listForDuplicates.get(i).toString())){
                        return false;
                    }
                }
            }
        }else{
            return false;
        }
        return true;
    }
    
    static public String rebuildpseudoCode(String pseudoCode)
    {
        if(BUSINESS_RULE_LIST!=null ){
            if(!BUSINESS_RULE_LIST.isEmpty()){
                if(pseudoCode.contains("(")){
                    pseudoCode=pseudoCode.substring(0,pseudoCode.indexOf("("));
                    Set set = BUSINESS_RULE_LIST.entrySet();
                    Iterator i = set.iterator();
                    while(i.hasNext()){
                         Map.Entry<String, String> entrySet = (Map.Entry<String, String>) i.next();
                        String key = entrySet.getKey();
                        String value = entrySet.getValue();
                        if(pseudoCode.toUpperCase().equals(key)){
                         return value;
                    }
                 }
               
                }
            }
        }
        
        if(pseudoCode.contains("#")){
            pseudoCode=pseudoCode.replace("(#1)", "");
        }
        
        return pseudoCode;
    }
    
    public static void checkForLookUp(MMMapping mapping,String stageList,int dstgsCount,int lkstageXPos,int lkstageYPos,String stageXPosStr,String stageYPosStr,String stageTypeList,int lktstageYPos,int lktstageXPos){
        for(MMMappingTransformation transformation:mapping.getTransformations()){
            if(transformation !=null){
                String lookUpCondition=transformation.getTransLookupCondition();
                    if(lookUpCondition !=null ){
                     if("".equals(lookUpCondition)){
                      }
                    }
                }
        }
    }
   
}
