package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SSISUtil {

private static String PARENT_TAG = "Package\\Data Flow Task\\";
private static String sourceDbType = "OLE DB";

/**
  * Responsibility  : Method for Writting XML.
  *                         Generate component refid and ole DB component connection refid.
  *                         Gets Orphan Column.
  * Input Parameter :Mapping
  * Return type     : StringBuffer
  */
 public static StringBuffer targetToXML(MMMapping mapping)
 {
  int transformationIndex = -1;
  String lineageId = null;
  String pseudoCode = null;
  String lookupOn = null;
  String transLookupCondition = null;
  MMDBColumn mmdbColumn = null;
  String mappingId = mapping.getMappindId();
  
  
  
  StringBuffer tt=new StringBuffer();
  
  Object[] sysArr= mapping.getTargetSystems().values().toArray();
  for(int i=0;i<sysArr.length;i++)
  {
   MMDBSystem mmdbSystem= (MMDBSystem)sysArr[i];
   if(mmdbSystem==null){continue;}
   Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
   for(int j=0;j<envArr.length;j++)
   {
    MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];
    if(mmdbEnvironment==null){continue;}
    if(mmdbEnvironment.getEnvironmentName().trim().length()==0){continue;}
    Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
    for(int k=0;k<tabArr.length;k++)
    {
     MMDBTable mmdbTable = (MMDBTable)tabArr[k];
     if(mmdbTable==null)
     {
      continue;
     }
     mmdbTable.getPreservedId(32);
     
     String whiteSpaces = "                              ";
     String destComponentRefId = PARENT_TAG+"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_");
     String destComponentIntputRefId = destComponentRefId + ".Inputs[OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Input]";
     tt.append(whiteSpaces+"<component refId=\""
      +destComponentRefId
      +"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +"\" componentClassID=\"{4ADA7EAA-136C-4215-8098-D7A7C27FC0D1}\" description=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +"\" usesDispositions=\"true\" version=\"4\" contactInfo=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +";Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;4\">\n");

     tt.append(whiteSpaces+"     <properties>\n");
     tt.append(whiteSpaces+"          <property name=\"CommandTimeout\" dataType=\"System.Int32\" description=\"The number of seconds before a command times out.  A value of 0 indicates an infinite time-out.\">0</property>\n");
     tt.append(whiteSpaces+"          <property name=\"OpenRowset\" dataType=\"System.String\" description=\"Specifies the name of the database object used to open a rowset.\">"+putTableWithScema(mmdbEnvironment.getDBMSType(),mmdbTable)+"</property>\n");
     tt.append(whiteSpaces+"          <property name=\"OpenRowsetVariable\" dataType=\"System.String\" description=\"Specifies the variable that contains the name of the database object used to open a rowset.\"></property>\n");
     tt.append(whiteSpaces+"          <property name=\"SqlCommand\" dataType=\"System.String\" description=\"The SQL command to be executed.\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=10.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\"></property>\n");
     tt.append(whiteSpaces+"          <property name=\"DefaultCodePage\" dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page information is unavailable from the data source.\">1252</property>\n");
     tt.append(whiteSpaces+"          <property name=\"AlwaysUseDefaultCodePage\" dataType=\"System.Boolean\" description=\"Forces the use of the DefaultCodePage property value when describing character data.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"AccessMode\" dataType=\"System.Int32\" description=\"Specifies the mode used to access the database.\" typeConverter=\"AccessMode\">0</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadKeepIdentity\" dataType=\"System.Boolean\" description=\"Indicates whether the values supplied for identity columns will be copied to the destination. If false, values for identity columns will be auto-generated at the destination. Applies only if fast load is turned on.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadKeepNulls\" dataType=\"System.Boolean\" description=\"Indicates whether the columns containing null will have null inserted in the destination. If false, columns containing null will have their default values inserted at the destination. Applies only if fast load is turned on.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadOptions\" dataType=\"System.String\" description=\"Specifies options to be used with fast load.  Applies only if fast load is turned on.\">TABLOCK,CHECK_CONSTRAINTS</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadMaxInsertCommitSize\" dataType=\"System.Int32\" description=\"Specifies when commits are issued during data insertion.  A value of 0 specifies that one commit will be issued at the end of data insertion.  Applies only if fast load is turned on.\">2147483647</property>\n");
     tt.append(whiteSpaces+"     </properties>\n");
     tt.append(whiteSpaces+"     <connections>\n");
     //envi_dest_name-refid
     tt.append(whiteSpaces+"          <connection refId=\""+mmdbTable.getPreservedId(31)+"\" name=\"OleDbConnection\" description=\"The OLE DB runtime connection used to access the database.\" connectionManagerID=\"Package.ConnectionManagers["+mmdbEnvironment.getEnvironmentName()+"]\" connectionManagerRefId=\"Package.ConnectionManagers["+mmdbEnvironment.getEnvironmentName()+"]\"/>\n");
     tt.append(whiteSpaces+"     </connections>\n");
     tt.append(whiteSpaces+"     <inputs>\n");
     tt.append(whiteSpaces+"          <input refId=\""+destComponentIntputRefId+"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Input\" hasSideEffects=\"true\" errorOrTruncationOperation=\"Insert\" errorRowDisposition=\"FailComponent\">\n");
     tt.append(whiteSpaces+"               <inputColumns>\n");
     MMMappingTransformation mmmTrans = null;
     MMDBColumn mmdbColSrc = null;
     Object[] colArr = mmdbTable.getColumnMap().values().toArray();

	int iColumnCount = 0;
	int iDevColumnCount = 0;
	
     for(int l=0;l<colArr.length;l++)
     {
      MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
      if(mmdbCol==null)
      {
       continue;
      }
      mmmTrans = mmdbCol.getTransformation(mappingId);
      mmdbColSrc = mmdbCol;
      if(mmmTrans!=null)
      {
       try{
        mmdbColSrc = MMDBColumn.findFirstValidColumn(mmmTrans.getInputColumns());
       }catch(Exception e){
        
       }
      }
      
      if(mmdbColSrc==null || mmdbColSrc.getColumnName().trim().length()==0){
       mmdbColSrc = mmmTrans.getOrphanColumn();
      }
      
      if(mmdbColSrc!=null)
      {
    	  String srcEnv = mmdbColSrc.getParentTable().getParentEnvironment().getEnvironmentName();
    	  String destComponentoutputColumnRefId = destComponentIntputRefId + ".Columns["+mmdbCol.getColumnName().toLowerCase()+"]";
          String componentRefId = PARENT_TAG+sourceDbType+" Source - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
          String componentOutputRefId = componentRefId+".Outputs["+sourceDbType+" Source - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
          String destComponentLineageId = componentOutputRefId+".Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          lineageId = mmdbColSrc.getId();

          pseudoCode = getPseudoCode(mmdbColSrc, mappingId);
          if(mmdbColSrc.isCopyColumnRequired() && mmdbColSrc.getParentTable().isColumnDerived())
          {
          pseudoCode = getPseudoCode(mmdbCol, mappingId);
          }

          lookupOn = getLookupOn(mmdbCol, mappingId);
          transLookupCondition = getTransLookupCondition(mmdbCol, mappingId);

          if(lookupOn.trim().length()>0 || transLookupCondition.trim().length()>0){
          String lookUpComponentOutputRefId = PARENT_TAG+"Lookup.Outputs";
          destComponentLineageId = lookUpComponentOutputRefId+"[Lookup Match Output].Columns[LKP_"+mmdbColSrc.getColumnName().toLowerCase()+"]";
          lineageId= mmdbColSrc.getPreservedId(166)+"";
          }


          if((pseudoCode!=null && pseudoCode.trim().length()>0) || mmdbColSrc.isOrphanFlag())
          {
          destComponentLineageId = PARENT_TAG+"Derived Column - "+srcEnv+"_"+mmdbColSrc.getParentTable().getTableName()+".Outputs[Derived Column - "+srcEnv+"_"+mmdbColSrc.getParentTable().getTableName()+" Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }

          if(mmdbColSrc.getParentTable().isUnionAllRequired()){
          if(mmdbColSrc.isCopyColumnRequired()){
          if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
          transformationIndex = mmdbColSrc.getTransformationIndex(mappingId,mmmTrans);
          lineageId= transformationIndex>-1?(mmdbColSrc.getPreservedId(140)+mmdbColSrc.getCopyColumnCount(mappingId)+transformationIndex+1)+"":lineageId;
          }else{
          transformationIndex = mmdbColSrc.getTransformationIndex(mappingId,mmmTrans);
          lineageId= transformationIndex>-1?(mmdbColSrc.getPreservedId(110)+transformationIndex+1)+"":lineageId;
          }
          }
          else{
          if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
          destComponentLineageId = PARENT_TAG+"Union All.Outputs[Union All Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }else{
          destComponentLineageId = PARENT_TAG+"Union All.Outputs[Union All Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }
          }
          }else{
          if(mmdbColSrc.isCopyColumnRequired()){
        	  
        	  if(!isMultiCastExists(mapping)){
        		  /*
        		   * Handle Normal Copy Column   
        		   */
        		  
        		  if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
            		  String derivedColumnComponentRefId = PARENT_TAG+"Copy Column - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
            		  String derivedColumnOutputRefId = derivedColumnComponentRefId+".Outputs[Copy Column - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
                      destComponentLineageId = derivedColumnOutputRefId+".Columns[CPY_DEV_"+mmdbColSrc.getColumnName().toLowerCase()+"_"+(++iDevColumnCount)+"]";
                      }else{
        	  String copyColumnComponentRefId = PARENT_TAG+"Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
        	  String copyColumnComponentOutputRefId = copyColumnComponentRefId+".Outputs[Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
        	  destComponentLineageId = copyColumnComponentOutputRefId+".Columns[CPY_"+mmdbColSrc.getColumnName().toLowerCase()+"_"+(++iColumnCount)+"]";
          }
        	  }
          }
          }
          
          
          tt.append(whiteSpaces+"                    <inputColumn refId=\""
           +destComponentoutputColumnRefId
           + "\""
           + " cachedName=\""
           + mmdbCol.getColumnName()
           + "\""
           + " cachedDataType=\""
           + getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
           +"\" description=\"" +"\""
           + " lineageId=\""
           +destComponentLineageId
           + "\" "
           + "externalMetadataColumnId=\""+mmdbCol.getPreservedId(1)
           + "\" />\n");
      }
     }
     tt.append(whiteSpaces+"               </inputColumns>\n");
     tt.append(whiteSpaces+"               <externalMetadataColumns isUsed=\"True\">\n");
     for(int l=0;l<colArr.length;l++)
     {
      MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
      if(mmdbCol==null)
      {
       continue;
      }
      mmdbColumn=mmdbCol;
      if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())){
       tt.append(whiteSpaces+"                    <externalMetadataColumn refId=\""
       +  mmdbCol.getPreservedId(1)
       +  "\" name=\""
       +  mmdbCol.getColumnName()
       +  "\" "
       +  " length=\""
       +"0"
       +  "\" dataType=\""
       +  getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       +  "\" codePage=\""
       +  getCodePage(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       + "\" />\n");
       }
       else{
       tt.append(whiteSpaces+"                    <externalMetadataColumn refId=\""
       + mmdbCol.getPreservedId(1)
       + "\" name=\""
       + mmdbCol.getColumnName()
        + "\" "
        + " length=\""
      + getDataLength(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType(),mmdbCol.getLength())
        + "\" dataType=\""
        + getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
        + "\" codePage=\""
       +  getCodePage(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       + "\" />\n");
      }
     }
     tt.append(whiteSpaces+"               </externalMetadataColumns>\n");
     tt.append(whiteSpaces+"          </input>\n");
     tt.append(whiteSpaces+"     </inputs>\n");
     tt.append(whiteSpaces+"     <outputs>\n");
     tt.append(whiteSpaces+"          <output refId=\""
     +mmdbColumn.getPreservedId(35)
     +"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Error Output\" exclusionGroup=\"1\" synchronousInputId=\""
     +destComponentIntputRefId
     +"\" isErrorOut=\"true\">\n");
     tt.append(whiteSpaces+"               <outputColumns>\n");
     tt.append(whiteSpaces+"                    <outputColumn refId=\""
     +mmdbColumn.getPreservedId(38)
     +"\" name=\"ErrorCode\" lineageId=\""
     +mmdbColumn.getPreservedId(38)
     +"\" dataType=\"i4\" specialFlags=\"1\"/>\n");
     tt.append(whiteSpaces+"                    <outputColumn refId=\""
     +mmdbColumn.getPreservedId(39)
     +"\" name=\"ErrorColumn\" lineageId=\""
     +mmdbColumn.getPreservedId(39)
     +"\" dataType=\"i4\" specialFlags=\"2\"/>\n");
     tt.append(whiteSpaces+"               </outputColumns>\n");
     tt.append(whiteSpaces+"               <externalMetadataColumns isUsed=\"False\"/>\n");
     tt.append(whiteSpaces+"          </output>\n");
     tt.append(whiteSpaces+"     </outputs>\n");
     tt.append(whiteSpaces+"</component>\n");

    }
   }
  }
  return tt;
 }

 /*
  * Rewrites a lookup query of the form "SELECT cols FROM table WHERE col=schema.table.col ..."
  * into a select that joins the lookup table with the source table.
  */
 private static String constructQuery(String query) {

  String schema = "";
  String srcTableName = "";
  String lkpTableName = "";
  List<String> colList = new ArrayList<String>();
  String returnQuery = "";

  String[] splittedLkpQuery = query.split("(?i)WHERE");
  if (splittedLkpQuery.length > 1) {
   String[] srcTableNameArr = splittedLkpQuery[1].split("=");
   if (srcTableNameArr.length > 1) {
    String[] srcTableNameArrData = srcTableNameArr[1].split("\\.");
    if (srcTableNameArrData.length == 2) {
     srcTableName = srcTableNameArrData[0];
    } else if (srcTableNameArrData.length > 2) {

     srcTableName = srcTableNameArrData[1];
     schema = srcTableNameArrData[0];

    }
   }

   // Select Statement
   String[] lkpTableNameArr = splittedLkpQuery[0].split("(?i)FROM");
   if (lkpTableNameArr.length > 1) {
    lkpTableName = lkpTableNameArr[1];
    String[] lkpRefColArry = lkpTableNameArr[0].replace("SELECT", "").replace("select", "").split(",");
    colList = Arrays.asList(lkpRefColArry);

   }

   returnQuery = "select ";

   int putCommaFlag = 1;
   for (String col : colList) {

    returnQuery += lkpTableName + "." + col;

    if (colList.size() > putCommaFlag) {
     returnQuery = returnQuery.trim() + ",";
    }
    putCommaFlag++;
   }

   returnQuery = returnQuery.trim() + " FROM " + lkpTableName.trim() + " JOIN  " + schema.trim() + "." + srcTableName.trim() + " ON " + " ( " + lkpTableName.trim() + "." + splittedLkpQuery[1].trim() + ")";

  }

  return returnQuery;
 }

 private static String getPseudoCode(MMMappingTransformation transformation) {
  String pseudoCode = "";
  if(transformation!=null)
  {
   pseudoCode=transformation.getPsuedoCode();
  }
  
  
   if (pseudoCode != null && pseudoCode.contains("(") && !pseudoCode.contains("%") && !pseudoCode.contains("#")) {
    
  pseudoCode= pseudoCode.substring(0, pseudoCode.indexOf("("));
   }
   
   return pseudoCode==null?"":pseudoCode;

 }

 public static String getPseudoCode(MMDBColumn mmdbColumn,String mappingId)
 {
  MMMappingTransformation transformation =mmdbColumn.getTransformation(mappingId);
  String pseudoCode = "";
  if(transformation!=null)
  {
   pseudoCode=transformation.getPsuedoCode();
  }
    if (pseudoCode != null && pseudoCode.contains("(") && !pseudoCode.contains("%") && !pseudoCode.contains("#")) {

  pseudoCode= pseudoCode.substring(0, pseudoCode.indexOf("("));
    }
return pseudoCode==null?"":pseudoCode;

 }

}
