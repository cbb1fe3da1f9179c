package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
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

public class DatastageUtil_SSMT {
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	private static Set<String> aMMDatatype = new TreeSet<String>();
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>();
	private static boolean multiSource=false;
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG=true;
	private static String joinStgId="";
	private static boolean useExtractSQL = false;
	
    private static void buildTransformerOutputPin(final StringBuilder sbu,
    												final MMMapping mapping,
    												final String stgId,
    												final MMDBTable srcmmdbTable,
    												final MMDBTable trgmmdbTable,
    												int linkCnt,
    												int transCount,
    												final SeriesHelper seriesHelper)
	{
		String linkName = "";
		String partner = "";
		String sourceLinkName = "";
		
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
		
		if (multiSource==true) {
			linkName = "T_" + trgmmdbTable.getTableName() + "_Join" + "_Link";
		} else { 	
			linkName = "T_" + trgmmdbTable.getTableName() + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1)
			+ "_Link";
		}
	
		if (multiSource==true) {
			// if multisource
			partner = joinStgId;
		} else if (BUSINESS_RULE_CONSTRAINT_FLAG) {
			partner = "VOS" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "|" + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "P1";
		} else {
			partner = "VOS5|VOS5P1";
			sourceLinkName = COMPONENT_LINKS_INFO.get("DrsOutputLinkname");
		}
		
		COMPONENT_LINKS_INFO.put("TransformerOutputPartner",partner);
		COMPONENT_LINKS_INFO.put("TransformerOutputLinkname",linkName);
		COMPONENT_LINKS_INFO.put("TransformerOutputStageId",stgId);
		sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

		MMMappingTransformationMap trnsMap = mapping.getTransformations();
		MMMappingTransformation mmdbTrans = null; 
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean duplicateFlag = false;
		
		Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator();
		
		while (itrTrans.hasNext()) {

			
			mmdbTrans = itrTrans.next();
			
			if (mmdbTrans != null) {
			
			srcCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getInputColumns());
			
			if(multiSource==true){
				trgCol = srcCol;
			}else{
				trgCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getOutputColumns());
			}
			
			
			if(trgCol!=null){
				duplicateFlag = checkForDuplicates(listForDuplicates, trgCol.getParentTable().getCompleteName()+"."+trgCol.getColumnName());
				
			}
			
			
				
				if(duplicateFlag){
					if(trgCol!=null){
					listForDuplicates.add(trgCol.getParentTable().getCompleteName()+"."+trgCol.getColumnName());
					}
			if(trgCol==null){
				continue;
			}
			trgCol.setDataType(trgCol.getDataType() == null ? "" : trgCol.getDataType());
			
			if(trgCol.getColumnName().equals("")||(trgCol==null && (mmdbTrans.getLookupColumn()==null||mmdbTrans.getLookupColumn().equals("")))){
				continue;
			}
				sbu.append("               <SubRecord>\n");

					String targetColumnName = trgCol.getColumnName();

				sbu.append("                   <Property Name=\"Name\">" + targetColumnName + "</Property>\n");
					if (_hmDataTypeConversionMap
						.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()
								+ "."
								+ (ApplicationUtil.replaceDataTypeSpecialCharactersWith(
										trgCol.getDataType().toLowerCase(),"")))
						!= null) {
					sbu
						.append("                   <Property Name=\"SqlType\">"
							+ _hmDataTypeConversionMap
								.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()
										+ "."
										+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),""))
							+ "</Property>\n");
				} else {
					//Default SqlType value
					sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
				}
			
					String tempPrecision = "";
					if (aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase())) {
						tempPrecision = trgCol.getPrecision();
					}else {
						tempPrecision = trgCol.getLength();
					}
		
					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">" + trgCol.getScale() + "</Property>\n");

					if (trgCol.getNullableFlag().equalsIgnoreCase("Y")) {
					sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
				} else {
					sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
				}
			
			String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
			
			if (businessRule.length() > 0) {
			
				sbu.append("                   <Property Name=\"Derivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
				
					for (int i=0; i < mmdbTrans.getInputColumns().size();i++) {
						srcCol = (MMDBColumn) mmdbTrans.getInputColumns().get(i);
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else if(mmdbTrans.isLookupUsed() == true && !businessRule.contains("#")){
							MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
							if(LookUpcol != null){
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ LookUpcol.getColumnName());
							}else{
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ srcCol.getColumnName());
							}
						}else{
							if(LOOKUP_SRC_COLUMNS_OBJECTS_MAP.size() >0) {
								if(BUSINESS_RULE_CONSTRAINT_FLAG) {
									sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link_Lookup";
									sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
								} else {
									sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link";
									sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
								}	
							} else {
								sourceLinkName = COMPONENT_LINKS_INFO.get("DrsOutputLinkname");
								sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
							}
						}
						if (i != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(",");
						}
					}			
						sbu.append(")</Property>\n");
						sbu.append("                   <Property Name=\"ParsedDerivation\">"+rebuildpseudoCode(businessRule)+"(");
					
					for (int k=0; k < mmdbTrans.getInputColumns().size();k++) {
						srcCol = (MMDBColumn) mmdbTrans.getInputColumns().get(k);
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else if(mmdbTrans.isLookupUsed() == true && !businessRule.contains("#")){
							MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
							if(LookUpcol != null){
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ LookUpcol.getColumnName());
							}else{
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ srcCol.getColumnName());
							}
						}				
						else{
							sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
						}
						if (k != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(",");
						}
					}
					sbu.append(")</Property>\n");
					sbu.append("                   <Property Name=\"SourceColumn\">");
					
					for (int p=0; p < mmdbTrans.getInputColumns().size();p++) {
						srcCol = (MMDBColumn) mmdbTrans.getInputColumns().get(p);
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else{
							sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link") +"."+ srcCol.getColumnName());
						}
						if (p != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(";");
						}
					}
					sbu.append("</Property>\n");
				
			} else {
				
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName().trim()+"</Property>\n");
							sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName()+"</Property>\n");
							sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName()+"</Property>\n");
						}
	
						else{
							if (srcCol != null) {
								sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
								if (srcCol.getParentTable().isLookupUsed()) {
									MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
									if(LookUpcol != null){
										sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
										sbu.append("                   <Property Name=\"Group\">0</Property>\n");
										sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
										sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
									} else { 
										if(BUSINESS_RULE_CONSTRAINT_FLAG) {
											sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"Group\">0</Property>\n");
											sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
										} else {
											sbu.append("                   <Property Name=\"Derivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"Group\">0</Property>\n");
											sbu.append("                   <Property Name=\"ParsedDerivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"SourceColumn\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
										}
									}
								} else {			
									sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
									sbu.append("                   <Property Name=\"Group\">0</Property>\n");
									sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
									sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
								}
							}
						}
			}
					if ("Y".equalsIgnoreCase( trgCol.getIdentityFlag()) ){
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					} else {
						sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
					}
					sbu.append("                   <Property Name=\"SortKey\">0</Property>\n");
					sbu.append("                   <Property Name=\"SortType\">0</Property>\n");
					sbu.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
					sbu.append("                   <Property Name=\"LevelNo\">0</Property>\n");
					sbu.append("                   <Property Name=\"Occurs\">0</Property>\n");
					sbu.append("                   <Property Name=\"PadNulls\">0</Property>\n");
					sbu.append("                   <Property Name=\"SignOption\">0</Property>\n");
					sbu.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
					sbu.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
					sbu.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
					sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
					sbu.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
					sbu.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
					sbu.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
					sbu.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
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
		sbu.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
		sbu.append("            <Property Name=\"TopTextPos\">200</Property>\n");
		sbu.append("        </Record>\n");
	}
}
