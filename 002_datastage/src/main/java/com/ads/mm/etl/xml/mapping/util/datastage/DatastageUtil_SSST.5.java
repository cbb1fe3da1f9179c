package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.LinkedHashMap;

public class DatastageUtil_SSST {
	private static String DSTG_JOBTYPE_ID = "3";
	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<>();
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	private static boolean multiSource = false;
	private static String finalTrStgId = "";
	private static boolean useExtractSQL = false;

	private static void buildDRSComponentInputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, int cnt,
			SeriesHelper seriesHelper, boolean isTargetLookup, String lookupStageName) {

		String drsInputInkname = "";
		String drsInputPartner = "";
		if (isTargetLookup) {
			drsInputInkname = "T_" + mmdbTable.getTableName() + stgId + "_Link";
		} else {
			drsInputInkname = COMPONENT_LINKS_INFO.get("LookupOutputLinkname");
		}

		if (trgEmpty) {
			drsInputPartner = "VOSO";

		}
		// The partner pin depends on how many transformation stages precede this input
		if (!srcEmpty && !trgEmpty) {
			if (multiSource) {
				drsInputPartner = finalTrStgId + "|" + finalTrStgId + "P1";
			} else {
				int stageNumber = seriesHelper.getTransformationCounter() - seriesHelper.getTransformationStartNumber()
						+ 1;
				if (stageNumber > 2) {
					drsInputPartner = stgId + "|" + stgId;
				} else {
					if (isTargetLookup) {
						drsInputPartner = "VOS" + seriesHelper.getTransformationStartNumber() + "|" + "VO" + "S"
								+ seriesHelper.getTransformationStartNumber() + "P2";
					} else {
						drsInputPartner = LOOKUP_PARENT_LIST.get("VOS0").toString();
						drsInputPartner = drsInputPartner + "|" + drsInputPartner + "P3";
					}
				}
			}
		}
		stgId = stgId + "P1";
		COMPONENT_LINKS_INFO.put("DrsInputPartner", drsInputPartner);
		COMPONENT_LINKS_INFO.put("DrsInputLinkname", drsInputInkname);
		COMPONENT_LINKS_INFO.put("DrsInputStageId", stgId);
		COMPONENT_LINKS_INFO.put("DrsStageInputId", stgId.substring(0, stgId.length() - 2));

		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + drsInputInkname + "</Property>\n");
		sbu.append("          <Property Name=\"Partner\">" + drsInputPartner + "</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String TableName = "";
		// Non-Oracle databases get a bracket-quoted schema and table name
		if (!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")) {
			TableName = "[" + mmdbTable.getSchemaName() + "]" + ".[" + mmdbTable.getTableName() + "]";
		} else
			TableName = mmdbTable.getTableName();
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + TableName + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
		sbu.append(
				"                   <Property Name=\"Value\">" + "INSERT INTO (" + mmdbTable.getTableName() + ") "
						+ "VALUES " + "(?)" + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ARRAYSIZE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">1</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TRANSSIZE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">0</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CREATETABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENCREATEDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERCREATEDDL</Property>\n");
		sbu.append(
				"                   <Property Name=\"Value\" PreFormatted=\"1\">CREATE TABLE TEST ( userId INTEGER NOT NULL )</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DROPTABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENDROPDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERDROPDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">DROP TABLE TEST</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">STORAGERULE</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DODELETE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DOUPDATE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Insert rows</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TREATWARNASFATAL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">NO</Property>\n");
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
		sbu.append("            </Collection>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
		sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");

		sbu.append("        </Record>\n");

	}

	private static void buildFileComponent(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable,
			String stageType, int cnt, SeriesHelper seriesHelper) {

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		} else {
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqFileStage\" Readonly=\"0\">\n");
		}
		if (useExtractSQL && isMultiSource(mapping) && stageType.equalsIgnoreCase("SOURCE")) {
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Name\">"
					+ ApplicationUtil.replaceNonAlphaNumericWith(
							mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_")
					+ "</Property>\n");
		}
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		if (stageType.equalsIgnoreCase("SOURCE")) {

			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		} else if (stageType.equalsIgnoreCase("TARGET")) {
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		}

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("            <Property Name=\"StageType\">PxSequentialFile</Property>\n");
		} else {
			sbu.append("            <Property Name=\"StageType\">CSeqFileStage</Property>\n");
		}

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
			sbu.append("                <SubRecord>\n");
			sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
			sbu.append("                    <Property Name=\"Name\">Execmode</Property>\n");
			sbu.append("                </SubRecord>\n");
			sbu.append("                <SubRecord>\n");
			sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
			sbu.append("                    <Property Name=\"Name\">Preserve</Property>\n");
			sbu.append("                </SubRecord>\n");
			sbu.append("            </Collection>\n");
		} else {
			sbu.append("            <Property Name=\"UnixFormat\">2</Property>\n");
			sbu.append("            <Property Name=\"PipeStage\">0</Property>\n");
			sbu.append("            <Property Name=\"UnicodeBOM\">1</Property>\n");
			sbu.append("            <Property Name=\"UnicodeSwapped\">1</Property>\n");
			sbu.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");
			sbu.append("            <Property Name=\"WithFilter\">0</Property>\n");
		}
		sbu.append("        </Record>\n");
		if (stageType.equalsIgnoreCase("SOURCE")) {
			buildFileComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable, cnt, stgId, seriesHelper);
		} else if (stageType.equalsIgnoreCase("TARGET")) {
			seriesHelper.setTargetInputPin(stgId);
			buildFileComponentInputPin(sbu, stgId, mmdbTable, 1, seriesHelper);
		}
	}

}
