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
 * This class generates .dsx file.
 */

public class DatastageUtil_SSST {
	private static String DSTG_JOBTYPE_ID = "3";

	private static final HashMap DSTG_TYPE_MAP = new HashMap();

	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();

	// Boolean to identify business rule has constraint or not
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;

	// use Extract SQL
	private static boolean useExtractSQL = false;

	/**
	 * This method is used to build the stage definitions of the .dsx file.
	 * 
	 * */
	private static void buildStagesDef(StringBuilder sbu, MMMapping mapping,
			String type, SeriesHelper seriesHelper, String optionalStgType) {
		// Check for List
		if (SRC_DSTG_LIST.size() != 0) {
			MMDBEnvironment envObj = null;
			MMDBTable mmdbTable = null;
			Iterator stageIds = null;
			if (type.equalsIgnoreCase("SOURCE")) {
				stageIds = SRC_DSTG_LIST.keySet().iterator();
			} else {
				stageIds =  TRG_DSTG_LIST.keySet().iterator();
			}
			int srcCount = 1;
			String stgType = "";
			while (stageIds.hasNext()) {
				String stgId = (String) stageIds.next();
				if (type.equalsIgnoreCase("SOURCE")) {
					mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(stgId);
				} else {
					mmdbTable = (MMDBTable)TRG_DSTG_LIST.get(stgId);
				}
				envObj = mmdbTable.getParentEnvironment();
				if (optionalStgType != null && !optionalStgType.equals("")) {
					stgType = optionalStgType;
				} else {
					// Get source and target stage type for File and DB.
					stgType = (String) DSTG_TYPE_MAP.get(envObj.getDBMSType());
				}
				if (stgType.equalsIgnoreCase("CSeqFileStage")) {
					buildFileComponent(sbu, mapping, stgId, mmdbTable,
							type, srcCount, seriesHelper);
				} else if (stgType.equalsIgnoreCase("CCustomStage")) {
						// File based environments are built as file components
						if(envObj.getDBMSType().equalsIgnoreCase("CSV") || envObj.getDBMSType().equalsIgnoreCase("MDB") || 
								envObj.getDBMSType().equalsIgnoreCase("XSD") || envObj.getDBMSType().equalsIgnoreCase("CWM_XMI_v1.1") || 
								envObj.getDBMSType().equalsIgnoreCase("ERWin") || envObj.getDBMSType().equalsIgnoreCase("DSV") || 
								envObj.getDBMSType().equalsIgnoreCase("JSON")) {
							buildFileComponent(sbu, mapping, stgId, mmdbTable,
									type, srcCount, seriesHelper);
						} else {
							if (DSTG_JOBTYPE_ID
									.equalsIgnoreCase("3")) {
								buildODBCComponent(sbu, stgId, mmdbTable, type);
							}
							else {
							buildDRSComponent(sbu, mapping, stgId, mmdbTable,
									type, srcCount, seriesHelper);
							}
						}
				} else if (stgType.equalsIgnoreCase("CCustomStage.DRS")) {
					buildDRSComponent(sbu, mapping, stgId, mmdbTable, type,
							srcCount, seriesHelper);
				} else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDSRC")) {
					buildSRCEmptyComponent(sbu, stgId);
				} else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDDST")) {
					buildDSTEmptyComponent(sbu, stgId);
				}
				srcCount++;
			}
		}
	}

	

	/**
	 * This method builds the DRS stage record
	 * 
	 * for SOURCE/TARGET
	 * 
	 * */
	private static void buildDRSComponent(StringBuilder sbu, MMMapping mapping,
			String stgId, MMDBTable mmdbTable, String type, int cnt,
			SeriesHelper seriesHelper) {
		sbu
				.append("        <Record Identifier=\"" + stgId
						+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET" + "</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil.replaceNonAlphaNumericWith(
								mmdbTable.getParentEnvironment().getEnvironmentName()+"_"+mmdbTable.getTableName(), "_")
								+ "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		if (type.equalsIgnoreCase("SOURCE")) {
			sbu.append("         <Property Name=\"OutputPins\">" + stgId
					+ "P1</Property>\n");
		} else if (type.equalsIgnoreCase("TARGET")) {
			sbu.append("         <Property Name=\"InputPins\">" + stgId
					+ "P1</Property>\n");
		}
		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		} else {
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		}
		sbu
				.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		// RDBMS
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDBMSType()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// DATABASE
		sbu.append("               <SubRecord>\n");
		sbu
				.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getHostAddress() + "|"
				+ mmdbTable.getParentEnvironment().getHostPort() + "|"
				+ mmdbTable.getParentEnvironment().getDBMSName()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// USERID
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDbUserName()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// PASSWORD
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDbPassword()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// CHARSET
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CHARSET</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("            </Collection>\n");

		// MetaBag
		sbu
				.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		// Execmode
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Execmode</Property>\n");
		sbu.append("                </SubRecord>\n");
		// Preserve
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Preserve</Property>\n");
		sbu.append("                </SubRecord>\n");
		// Constraint
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Constraint</Property>\n");
		sbu.append("                </SubRecord>\n");

		sbu.append("            </Collection>\n");

		sbu.append("        </Record>\n");
		
		//	Check if Business Rule Exists
		String lookUpTableName = "";
		for (MMDBColumn column : mmdbTable.getColumnMap().values()) {
			if(column == null) continue;
			MMMappingTransformation transformation = column.getTransformation(mapping.getMappindId());
			String businessRule = replaceBusinessRule(transformation.getBussinessRule());
			if(businessRule != null && businessRule.contains("#")){
				BUSINESS_RULE_CONSTRAINT_FLAG = false;
				if(!transformation.getTransLookupCondition().equals("")){
					lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
					if(lookUpTableName.contains(".")){
						lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".") + 1);
					}
				}
				break;
			}
		}
		
		if (type.equalsIgnoreCase("SOURCE") && BUSINESS_RULE_CONSTRAINT_FLAG) {
			buildDRSComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable,
					cnt, stgId, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG);
		} else if (type.equalsIgnoreCase("SOURCE") && !BUSINESS_RULE_CONSTRAINT_FLAG) {
			buildDRSComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable,
					cnt, stgId, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG);
		} else if (type.equalsIgnoreCase("TARGET")) {
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG, lookUpTableName);
		}
	}
	
	/**
	 * THis method is used to replace Business Rule #%3 to #
	 * @param businessRule 
	 * @return String
	 */
	public static String replaceBusinessRule(String businessRule) {
		if(businessRule != null && businessRule.contains("%")){
			 businessRule = businessRule.replace("(", "").replace(")", "").replaceAll("%[0-9]", "");
		}
		return businessRule;
	}

}
