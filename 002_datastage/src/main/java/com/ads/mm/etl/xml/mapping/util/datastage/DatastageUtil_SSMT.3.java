package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.icc.util.ApplicationUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Writes the stage definitions for a DataStage job: walks the source or target
 * stage lists and emits the DataStage component XML for each stage, including
 * the DRS custom stage.
 */
public class DatastageUtil_SSMT {
	
	private static String DSTG_JOBTYPE_ID = "3";
	private final static HashMap DSTG_TYPE_MAP = new HashMap();

	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	private static boolean useExtractSQL = false;
	private static void buildStagesDef(StringBuilder sbu,
			MMMapping mapping, String type, SeriesHelper seriesHelper, String optionalStgType) {
		if(SRC_DSTG_LIST.size() == 0)
			return;
		MMDBEnvironment envObj = null;
		MMDBTable mmdbTable = null;
		Iterator stageIds = null;
		if(type.equalsIgnoreCase("SOURCE")) {
			stageIds = SRC_DSTG_LIST.keySet().iterator();
			 
		}else {
			stageIds = TRG_DSTG_LIST.keySet().iterator();
			
		}

		int srcCount = 1;
		String stgType = "";
		while (stageIds.hasNext()) {
			String stgId = (String) stageIds.next();
			if(type.equalsIgnoreCase("SOURCE"))
				mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(stgId);
			else
				mmdbTable = (MMDBTable) TRG_DSTG_LIST.get(stgId);
			envObj = mmdbTable.getParentEnvironment();

			if(optionalStgType!=null && !optionalStgType.equals("")) {
				stgType = optionalStgType;
			} else {
				stgType = (String) DSTG_TYPE_MAP.get(envObj.getDBMSType());	
			}
		
			if (stgType.equalsIgnoreCase("CSeqFileStage")) {
				buildFileComponent(sbu, mapping, stgId, mmdbTable, type,
						srcCount, seriesHelper);
			} else if (stgType.equalsIgnoreCase("CCustomStage")){
				
				// File-based environment types are written as file components
				if (envObj.getDBMSType().equalsIgnoreCase("CSV") || envObj.getDBMSType().equalsIgnoreCase("MDB")
						 || envObj.getDBMSType().equalsIgnoreCase("XSD") || envObj.getDBMSType().equalsIgnoreCase("CWM_XMI_v1.1")
						 || envObj.getDBMSType().equalsIgnoreCase("ERWin")  || envObj.getDBMSType().equalsIgnoreCase("DSV")
						 || envObj.getDBMSType().equalsIgnoreCase("JSON")){
					buildFileComponent(sbu, mapping, stgId, mmdbTable, type,
									srcCount, seriesHelper);
				}else if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
					buildODBCComponent(sbu, stgId,mmdbTable, type);
		
				 }else {
					buildDRSComponent(sbu, mapping, stgId, mmdbTable,
							type, srcCount, seriesHelper);
				}
			}else if(stgType.equalsIgnoreCase("CCustomStage.DRS")) {
				buildDRSComponent(sbu, mapping, stgId, mmdbTable,
						type, srcCount, seriesHelper);
			}else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDSRC")) {
				buildSRCEmptyComponent(sbu, stgId);
			}else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDDST")) {
				buildDSTEmptyComponent(sbu, stgId);
			}

			srcCount++;
		}
	}
	
	private static void buildDRSComponent(StringBuilder sbu, MMMapping mapping, String stgId,
			MMDBTable mmdbTable, String type, int cnt, SeriesHelper seriesHelper) {
		sbu
				.append("        <Record Identifier=\"" + stgId
						+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		if(type.equalsIgnoreCase("SOURCE"))
			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		else if(type.equalsIgnoreCase("TARGET"))
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		else
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDBMSType()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getHostAddress()) + "|" + escapeXml(mmdbTable.getParentEnvironment().getHostPort()) + "|" + escapeXml(mmdbTable.getParentEnvironment().getDBMSName()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDbUserName()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDbPassword()) + "</Property>\n");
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
		
		// The first column whose business rule contains '#' clears the constraint flag
		// and supplies the lookup table name from its lookup condition
		String lookUpTableName = "";
		for (Iterator column = mmdbTable.getColumnMap().values().iterator(); column.hasNext();) {
			MMDBColumn dbColumn = (MMDBColumn) column.next();

			if (dbColumn == null)
				continue;
			MMMappingTransformation transformation = dbColumn.getTransformation(mapping.getMappindId());

			String businessRule=replaceBusinessRule(transformation.getBussinessRule());
			if (businessRule != null && businessRule.contains("#")) {
				BUSINESS_RULE_CONSTRAINT_FLAG=false;
				if(!transformation.getTransLookupCondition().equals("")){
					lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
					if (lookUpTableName.contains(".")){
						lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".")+1);
					}
				}
				break;
				
			} 
			 
		}
		if(type.equalsIgnoreCase("SOURCE")  && BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentOutputPin(sbu, mapping,stgId + "P1" , mmdbTable, cnt, stgId,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG);
		}else if(type.equalsIgnoreCase("SOURCE")  && !BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentOutputPin(sbu, mapping,  stgId + "P1" , mmdbTable, cnt, stgId,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG);			
		}else if(type.equalsIgnoreCase("TARGET")  && BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG,lookUpTableName);			
		}else if(type.equalsIgnoreCase("TARGET")  && !BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG,lookUpTableName);	
		}
		 
	}

	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

   
}
