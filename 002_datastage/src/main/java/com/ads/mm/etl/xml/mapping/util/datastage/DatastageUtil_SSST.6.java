package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds DataStage job XML, including the record fragments for file components
 * and for empty source and target placeholders.
 */
public class DatastageUtil_SSST
{

	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	private static Set<String> aMMDatatype=new TreeSet<String>();
	private static String DSTG_JOBTYPE_ID = "3";
	private static LinkedHashMap LOOKUP_PARENT_LIST=new LinkedHashMap();
	private static boolean srcEmpty=true;
	private static boolean trgEmpty=true;
	private static boolean multiSource = false;
	private static String finalTrStgId="";
	private static boolean useExtractSQL=false;


	private static void buildFileComponentOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int cnt,String parentStgId,SeriesHelper seriesHelper) {

		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		else sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqOutput\" Readonly=\"0\">\n");
		if(useExtractSQL && isMultiSource(mapping)){
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
		}else{
		sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith("S_"+mmdbTable.getTableName()+"_Link", "_") + "</Property>\n");
		}
		if(srcEmpty && !trgEmpty){
			sbu.append("          <Property Name=\"Partner\">VOS1</Property>\n");
		}
		if(!srcEmpty && !trgEmpty){
			if(checkLookup(mmdbTable)) {
				sbu.append("          <Property Name=\"Partner\">" + LOOKUP_PARENT_LIST.get(parentStgId) + "</Property>\n");
			} else{
			sbu.append(("          <Property Name=\"Partner\">VOS"+((cnt+seriesHelper.getTransformationStartNumber())-1)+"|"+"VO"+"S"+(cnt+seriesHelper.getTransformationStartNumber()-1)+"P1"+"</Property>\n"));}
		}
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">schema</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">selection</Property>\n");
			sbu.append("                   <Property Name=\"Value\">file</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">file\\(20)</Property>\n");
			sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file \\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "\\(2)0" + "</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">keepPartitions</Property>\n");
			sbu.append("                   <Property Name=\"Value\">False</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">missingFile</Property>\n");
			sbu.append("                   <Property Name=\"Value\">0</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">rejects</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">reportProgress</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">firstLineColumnNames</Property>\n");
			sbu.append("                   <Property Name=\"Value\">True</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("            </Collection>\n");
		}else{
		sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("          <Property Name=\"ColDelim\">"+","+"</Property>\n");
		sbu.append("          <Property Name=\"QuoteChar\">&quot;</Property>\n");
		sbu.append("          <Property Name=\"ColHeaders\">0</Property>\n");
		sbu.append("          <Property Name=\"FixedWidth\">0</Property>\n");
		sbu.append("          <Property Name=\"ColSpace\">0</Property>\n");
		sbu.append("          <Property Name=\"EnforceMetaData\">0</Property>\n");
		sbu.append("          <Property Name=\"Readtimeout\">0</Property>\n");
		}
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");


		MMColumnMap colMap = mmdbTable.getColumnMap();
		MMDBColumn mmdbColumn = null;
		ArrayList<String> listForDuplicates= new ArrayList<String>();
		boolean duplicateFlag=false;
		for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
		{
			mmdbColumn = itrCol.next();
			if (mmdbColumn != null)
			{
				// each column of a parent table is written only once
				duplicateFlag= checkForDuplicates(listForDuplicates,mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
				if(duplicateFlag){
					listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
					sbu.append("               <SubRecord>\n");
					sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if(mmdbColumn.getDataType() != null)
					{
						if(_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + (ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) != null)
							sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + (ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
						else
						{
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n"); // 12 = Varchar
						}
					}
					
					
					String tempPrecision = "";
					if(mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
						tempPrecision = mmdbColumn.getPrecision();
					else
						tempPrecision = mmdbColumn.getLength();
					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					
					sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
					if("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag()))
						sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					else
						sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("                   <Property Name=\"Derivation\">" + mmdbColumn.getColumnName().trim() + "</Property>\n");
					else sbu.append("                   <Property Name=\"ColumnReference\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag()))
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					else
						sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
					sbu.append("                   <Property Name=\"PadChar\"/>\n");
					sbu.append("               </SubRecord>\n");}
			}
		}
		sbu.append("            </Collection>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">SchemaFormat</Property>\n");
		sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=','"+", quote=double"+"</Property>\n");
		sbu.append("                </SubRecord>\n");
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

	private static void buildFileComponentInputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, int cnt,SeriesHelper seriesHelper) {
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("        <Record Identifier=\"" + stgId + "P" + cnt + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		else sbu.append("        <Record Identifier=\"" + seriesHelper.getTargetInputPin() + "P" + cnt + "\" Type=\"SeqInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + "T_" +
				            mmdbTable.getTableName() + seriesHelper.getTargetInputPin() + "_Link"+ "</Property>\n");
		if(trgEmpty && !srcEmpty){
			sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		}
		if(!srcEmpty && !trgEmpty){
			if(multiSource) {

			sbu.append(("          <Property Name=\"Partner\">"+finalTrStgId+"|"+seriesHelper.getTrOutputMap().get(seriesHelper.getTargetInputPin()+"P"+cnt)+"</Property>\n"));}
			else {
				int  j = ((seriesHelper.getTransformationCounter()-seriesHelper.getTransformationStartNumber())+1);
				if(j>2)	sbu.append("          <Property Name=\"Partner\">"+stgId+"|"+stgId+"P2"+"</Property>\n");
				else sbu.append(("          <Property Name=\"Partner\">VOS"+(seriesHelper.getTransformationStartNumber())+"|"+"VO"+"S"+(seriesHelper.getTransformationStartNumber())+"P2"+"</Property>\n"));
			}
		}
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
			sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
			sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
			sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">schema</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">file</Property>\n");
			sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file\\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "\\(2)0" + "</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">append\\overwrite</Property>\n");
			sbu.append("                   <Property Name=\"Value\">overwrite</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">nocleanup</Property>\n");
			sbu.append("                   <Property Name=\"Value\">False</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">rejects</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">firstLineColumnNames</Property>\n");
			sbu.append("                   <Property Name=\"Value\">True</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("            </Collection>\n");
		}else{
		sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("          <Property Name=\"Delimiter\">"+","+"</Property>\n");
		sbu.append("          <Property Name=\"QuoteChar\">&quot;</Property>\n");
		sbu.append("          <Property Name=\"ColHeaders\">0</Property>\n");
		sbu.append("          <Property Name=\"FixedWidth\">0</Property>\n");
		sbu.append("          <Property Name=\"ColSpace\">0</Property>\n");
		sbu.append("          <Property Name=\"EnforceMetaData\">0</Property>\n");
		sbu.append("          <Property Name=\"Writetime\">0</Property>\n");
		sbu.append("          <Property Name=\"Append\">0</Property>\n");
		sbu.append("          <Property Name=\"Backup\">0</Property>\n");
		}
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">SchemaFormat</Property>\n");
		sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=','"+", quote=double"+"</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
		sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
		sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");}
		sbu.append("        </Record>\n");
	}

	private static void buildSRCEmptyComponent(StringBuilder sbu, String stgId)
	{
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedSrc\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink"+"1"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}
	
	private static void buildDSTEmptyComponent(StringBuilder sbu, String stgId)
	{
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedDst\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink"+"1"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}

}
