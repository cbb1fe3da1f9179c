package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.LinkedHashMap;

/**
 * Helpers that write DataStage stage and pin records into an XML string builder.
 */
public class DatastageUtil_SSMT {
	private static String DSTG_JOBTYPE_ID = "3"; //3 parallel jobs ; 2 server jobs

	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	private static boolean multiSource = false;
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	private static String finalTrStgId = "";
	private static boolean useExtractSQL = false;

	private static void buildDRSComponentInputPin(StringBuilder sbu, String stgId,
			MMDBTable mmdbTable, int cnt, SeriesHelper seriesHelper, boolean flag, String lookupTableName) {
		String linkName = "";
		String partner = "";
		if(flag) linkName = "T_" + mmdbTable.getTableName() + stgId + "_Link";
		else linkName = (String) COMPONENT_LINKS_INFO.get("SecondTransformerOutputLinkname" + mmdbTable.getTableName());

		if(trgEmpty){
			partner = "VOSO";
		}
		else if(!srcEmpty && !trgEmpty){
			if(multiSource) partner = finalTrStgId + "|" + finalTrStgId + "P1";
			else {
				int j = seriesHelper.getTransformationCounter() - seriesHelper.getTransformationStartNumber();
				j++;
				if(j > 2) partner = stgId + "|" + stgId;
				else{
					if(flag) partner = "VOS" + seriesHelper.getTransformationStartNumber() +"|" + "VO" + "S" + seriesHelper.getTransformationStartNumber() + "P2";
					else {
							partner = (String)LOOKUP_PARENT_LIST.get("VOS0").toString();
							partner = partner + "|" + partner + "P3";
					}
				}
			}
		}
		stgId += "P1";

		COMPONENT_LINKS_INFO.put("DrsInputPartner", partner);
		COMPONENT_LINKS_INFO.put("DrsInputLinkname", linkName);
		COMPONENT_LINKS_INFO.put("DrsInputStageId", stgId);
		COMPONENT_LINKS_INFO.put("DrsStageInputId", stgId.substring(0, stgId.length() -2 ) );

		if(!BUSINESS_RULE_CONSTRAINT_FLAG){
			COMPONENT_LINKS_INFO.put("Input_" + mmdbTable.getTableName() + "_DrsPartner", stgId.substring(0, stgId.length() -2 ) + "|" + stgId);
			String pt = COMPONENT_LINKS_INFO.get("SecondTransformerOutputStageId" + mmdbTable.getTableName());
			partner = pt.substring(0, pt.length() -2 ) + "|" + pt;
		}

		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
		sbu.append("          <Property Name=\"Partner\">" + partner + "</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");

		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String table = "";
		if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
			table = "[" + mmdbTable.getSchemaName() + "].[" + mmdbTable.getTableName() + "]";
		}
		else table  = mmdbTable.getTableName();
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + table + "</Property>\n");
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
		sbu.append("                   <Property Name=\"Value\">INSERT INTO (" + mmdbTable.getTableName() + ") VALUES (?)</Property>\n");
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
		sbu.append("                   <Property Name=\"Value\" PreFormatted=\"1\">CREATE TABLE TEST ( userId INTEGER NOT NULL )</Property>\n");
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

	private static void buildFileComponent(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, String type, int cnt, SeriesHelper seriesHelper) {

		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		else
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqFileStage\" Readonly=\"0\">\n");

		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET" + "</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_")+ "</Property>\n");

		sbu.append("            <Property Name=\"NextID\">2</Property>\n");

		if(type.equalsIgnoreCase("SOURCE"))
			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		else if(type.equalsIgnoreCase("TARGET"))
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1</Property>\n");
		
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("            <Property Name=\"StageType\">PxSequentialFile</Property>\n");
		else
			sbu.append("            <Property Name=\"StageType\">CSeqFileStage</Property>\n");

		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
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
		}
		else{
			sbu.append("            <Property Name=\"UnixFormat\">2</Property>\n");
			sbu.append("            <Property Name=\"PipeStage\">0</Property>\n");
			sbu.append("            <Property Name=\"UnicodeBOM\">1</Property>\n");
			sbu.append("            <Property Name=\"UnicodeSwapped\">1</Property>\n");
			sbu.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");
			sbu.append("            <Property Name=\"WithFilter\">0</Property>\n");
		}

		sbu.append("        </Record>\n");

		if(type.equalsIgnoreCase("SOURCE")){
			buildFileComponentOutputPin(sbu, mapping,stgId + "P" + "1", mmdbTable, cnt, stgId, seriesHelper);
		}
		else if(type.equalsIgnoreCase("TARGET")){
			seriesHelper.setTargetInputPin(stgId);
			buildFileComponentInputPin(sbu, stgId, mmdbTable, 1, seriesHelper);
		}
	}
}
