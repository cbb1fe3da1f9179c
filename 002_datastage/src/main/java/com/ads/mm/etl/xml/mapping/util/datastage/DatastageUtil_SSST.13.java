package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

public class DatastageUtil_SSST
{
    private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
    private static Set<String> aMMDatatype = new TreeSet<String>();
    
    private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
    private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP = new LinkedHashMap<String,String>(); 
    private static LinkedHashMap<String, String>  COMPONENT_LINKS_INFO = new LinkedHashMap();
    private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>(); 
    
    private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
    private static boolean useExtractSQL = false;
    private static void buildLookupOutputPin(StringBuilder sbu,MMMapping mapping,String stgId, MMDBTable  mmdbTable,int cnt)
    {
	    String linkName = "";
	    if(useExtractSQL && isMultiSource(mapping))
	    {
		 linkName = "MULTI_TABLES_DATASET_Link_Lookup";
	    }
	    else if(BUSINESS_RULE_CONSTRAINT_FLAG)
	    {
		linkName = "S_"+mmdbTable.getTableName()+"_Link_Lookup";
	    }
	    else
	    {
		linkName = "S_"+mmdbTable.getTableName()+"_Link_Lookup";
	    }
		
		
			String partner =  "VOS"+cnt;
			partner =  partner+"|"+partner+"P1";
		
			if(!BUSINESS_RULE_CONSTRAINT_FLAG)
			{
				partner =  "VOS1";
				partner =  partner+"|"+partner+"P1";
			}
		
		COMPONENT_LINKS_INFO.put("LookupOutputPartner",partner );
		COMPONENT_LINKS_INFO.put("LookupOutputStgId", stgId);
		COMPONENT_LINKS_INFO.put("LookupOutputLinkname", linkName);
        
    	sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
    	sbu.append("            <Property Name=\"Name\">"+linkName+"</Property>\n");
    	sbu.append("            <Property Name=\"Partner\">"+partner+" </Property>\n");
    	sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
    	
		
		MMColumnMap colMap = mmdbTable.getColumnMap();
		MMDBColumn mmdbColumn = null;
                MMMappingTransformation transformation;

		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean duplicateFlag = false;

		for (Iterator itrCol = colMap.values().iterator(); itrCol.hasNext();)
		{
		mmdbColumn = (MMDBColumn) itrCol.next();
            MMDBColumn mmdbColumn2 = null;
            if(mmdbColumn != null){
                
                transformation = mmdbColumn.getTransformation(mapping.getMappindId() );
                if(transformation.isLookupUsed()){
		    mmdbColumn2 = mmdbColumn;
                    mmdbColumn = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(mmdbColumn.getParentTable().getTableName()+"."+mmdbColumn.getColumnName());
                }
		duplicateFlag = checkForDuplicates(listForDuplicates,mmdbColumn.getParentTable().getCompleteName() +"."+ mmdbColumn.getColumnName());

		if (duplicateFlag)
		{
		    listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+ "." + mmdbColumn.getColumnName());

    		sbu.append("               <SubRecord>\n");
                if(BUSINESS_RULE_CONSTRAINT_FLAG){
	           sbu.append("                   <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");     
                }else{
                   if(transformation.getOutputColumns()!=null && transformation.getOutputColumns().size() == 1)
                    sbu.append("                   <Property Name=\"Name\">"+((MMDBColumn)transformation.getOutputColumns().get(0)).getColumnName()+"</Property>\n");           
                   else
	           sbu.append("                   <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");           
                }
	        sbu.append("                   <Property Name=\"SqlType\">"+((_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(),""))) != null ?_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase() ,"")):"12") +"</Property>\n");
				String tempPrecision =  "";
				if(aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
				{
					tempPrecision = mmdbColumn.getPrecision();
				}
				else
				{
					tempPrecision = mmdbColumn.getLength();
				}
				sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
	         	sbu.append("                   <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
		        if(mmdbColumn.getNullableFlag()!=null&&mmdbColumn.getNullableFlag().equalsIgnoreCase("Y"))
		            sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
	            else
		            sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                  
		     
		        if(useExtractSQL && isMultiSource(mapping))
		         {
			    sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName().trim()+"</Property>\n");
			    sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName()+"</Property>\n");
			    sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName()+"</Property>\n");
	                 }
		    else
		    {
                    if(transformation.getTransLookupCondition() == null){
                        if(mmdbColumn2 != null)
                            mmdbColumn = mmdbColumn2;
                    } 
              // Columns without a lookup condition and the orphan column are removed from the output again
              if(transformation.getTransLookupCondition() == null || transformation.getOrphanColumn() != null &&
                 transformation.getOrphanColumn().getColumnName().equals(mmdbColumn.getColumnName())){
                     sbu.append("               </SubRecord>\n");
                     sbu = sbu.replace(sbu.lastIndexOf("<SubRecord>"),sbu.lastIndexOf("</SubRecord>")+"</SubRecord>".length(),"");
                     continue;
              }
			    if(transformation.getTransLookupCondition()!= null && transformation.getTransLookupCondition().equals(""))
				{
                    if(BUSINESS_RULE_CONSTRAINT_FLAG)
                    {
			        sbu.append("                   <Property Name=\"Derivation\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName().trim()+"</Property>\n");
			        sbu.append("                   <Property Name=\"ParsedDerivation\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName()+"</Property>\n");
			        sbu.append("                   <Property Name=\"SourceColumn\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName()+"</Property>\n");
                    }   
                    else
                    { 
                        String columnName =  ((MMDBColumn)transformation.getOutputColumns().get(0)).getColumnName();
                         sbu.append("                   <Property Name=\"Derivation\">TransformerOutputLinkname."+columnName+"</Property>\n");
			        sbu.append("                   <Property Name=\"ParsedDerivation\">TransformerOutputLinkname."+columnName+"</Property>\n");
			        sbu.append("                   <Property Name=\"SourceColumn\">TransformerOutputLinkname."+columnName+"</Property>\n");
                    }
			    }
				else
				{
				    String lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
                    if(lookUpTableName.contains("."))
                        lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".")+1);
				    String lookupColumn = transformation.getLookupColumn();
				    
				    sbu.append("                   <Property Name=\"Derivation\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				    sbu.append("                   <Property Name=\"ParsedDerivation\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				    sbu.append("                   <Property Name=\"SourceColumn\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				}
			    }
			    if(mmdbColumn.getIdentityFlag()!=null&&mmdbColumn.getIdentityFlag().equalsIgnoreCase("Y"))
				sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
			    else
				sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");

                    
                    sbu.append("                   <Property Name=\"PadChar\"/>\n");
		    sbu.append("               </SubRecord>\n");
		    }//end of condition
		} // end of mmdbcolumn if condition
	    }//End of for loop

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
	private static LinkedHashMap findALLLookupsPERTable(MMMapping mapping,MMDBTable mmdbtable)
	{
	     LinkedHashMap lookupTabs = new LinkedHashMap();
             
     	    try{
                String lookUptableName ="";
                String lookUpColumns = "";
                      for(MMDBColumn column : mmdbtable.getColumnMap().values()){
	                   MMMappingTransformation transformation = column.getTransformation(mapping.getMappindId() );
                           if(transformation != null && transformation.getTransLookupCondition() != null && !"".equals(transformation.getTransLookupCondition())){
                                lookUptableName = getLookUptableName(transformation.getTransLookupCondition());
                                lookUpColumns = transformation.getLookupOn();

                             if(transformation.getLookupColumn() != null && !LOOKUP_SRC_COLUMNS_MAP.containsValue(lookUpColumns)){
                                lookUpColumns = lookUpColumns + "," + transformation.getLookupColumn();
                                LOOKUP_SRC_COLUMNS_MAP.put(mmdbtable.getTableName() + "." + column.getColumnName() , transformation.getLookupColumn());

                             }
                           }
                      }
              
        String lookupTableName  = "";
        String lookUpColumn     = "";
        MMDBTable lookTab       = null;
	    MMDBColumn srcCol       = null;
        MMDBColumn tgtCol       = null;

        MMMappingTransformationMap transformationMap = mapping.getTransformations();
        for(int  i = 0;i < transformationMap.size() ;i++){
            MMMappingTransformation transformation = (MMMappingTransformation)transformationMap.get(i);
            String lookupCondition = transformation.getTransLookupCondition();
            if(lookupCondition != null && !lookupCondition.equals("")  && lookupCondition.trim().length() > 0 ){
	           tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
               srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());
               lookupTableName = getLookUptableName(lookupCondition);
               lookUpColumn    = transformation.getLookupColumn();
               if(!"".equals(lookUpColumn)){
                   if(lookTab == null){
			            if(lookupTableName.split("\\.").length > 1)
			            {
			                 lookTab = new MMDBTable(mapping.getMappingUtil(),lookupTableName.split("\\.")[1]);
					         lookTab.setSchemaName(lookupTableName.split("\\.")[0]);
					    }
					    else
					     {
						     lookTab = new MMDBTable(mapping.getMappingUtil(),lookupTableName);
					     }
				      MMDBEnvironment env = new MMDBEnvironment(mapping.getMappingUtil(),"Lookup");
                     lookTab.setParentEnvironment(env);
                   }
                   MMDBColumn col = new  MMDBColumn(mapping.getMappingUtil(),lookUpColumn);
                   if(tgtCol != null){
                        col.setPrecision(tgtCol.getPrecision());
                        col.setLength(tgtCol.getLength());
			            col.setDataType(tgtCol.getDataType());
			            col.setScale(tgtCol.getScale());
		           }
		           lookTab.addColumn(col);
		       }

               if(!transformation.getLookupOn().equals(lookUpColumn)){
                   MMDBColumn col = new  MMDBColumn(mapping.getMappingUtil(),transformation.getLookupOn());
                   if(srcCol != null){
                        col.setPrecision(srcCol.getPrecision());
		                col.setLength(srcCol.getLength());
			            col.setDataType(srcCol.getDataType());
			            col.setScale(srcCol.getScale());
                   }
                   lookTab.addColumn(col);
               }
           }
        }
         lookupTabs.put("V1S0", lookTab );
         Iterator i =  LOOKUP_SRC_COLUMNS_MAP.keySet().iterator();
         while(i.hasNext()){
            String key =(String)i.next();
	        String lookuprefColumn = LOOKUP_SRC_COLUMNS_MAP.get(key);
                for (MMDBColumn col : lookTab.getColumnMap().values()) {
                       if(col.getColumnName().equals(lookuprefColumn))
                           LOOKUP_SRC_COLUMNS_OBJECTS_MAP.put(key,col);
                }
         }
    }catch(Exception ex){
        ex.printStackTrace();
    }
    return lookupTabs;
    }
     public static String getLookUptableName(String sql){
        String lkpTblName = "";
        String [] lkpCondition = sql.split("\\s");
        for(int i = 0; i < lkpCondition.length; i++){
             if(lkpCondition[i].equalsIgnoreCase("FROM")){
               lkpTblName = lkpCondition[i+1];  
               break;      
             }
        }
       
        return lkpTblName;
    		
    }
	private static void buildALLSrcLookupStagesDef(StringBuilder sbu, MMMapping mapping)
	{
		if(LOOKUP_TABLES_LIST.size()>0)
        {
            String stgId = "";
            for (Iterator keyIt = LOOKUP_TABLES_LIST.keySet().iterator(); keyIt.hasNext();)
            {
                stgId = (String) keyIt.next();
				LinkedHashMap srcLookupMap = (LinkedHashMap)LOOKUP_TABLES_LIST.get(stgId);
				if(srcLookupMap.size()>0)
				{
					String srcStgId = "";
					for (Iterator srcKeyIt = srcLookupMap.keySet().iterator(); srcKeyIt.hasNext();)
					{
						srcStgId = (String) srcKeyIt.next();
						buildSrcLookupStageDef(sbu, mapping, srcStgId, (MMDBTable)srcLookupMap.get(srcStgId), stgId);
					}
				}
            }
        }
	}

}
