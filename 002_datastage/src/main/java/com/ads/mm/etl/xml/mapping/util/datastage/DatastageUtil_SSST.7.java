package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DatastageUtil_SSST {

	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();

	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();

	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap();
	
	private static boolean multiSource = false;

	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;

	private static String joinInPins = "";

	private static boolean useExtractSQL = false;

	private static void buildTransformerStageDef(StringBuilder sbu,
			MMMapping mapping, SeriesHelper seriesHelper) {
		String stgId = "";
		int transCount = 0;
		// Transformer Stage definition
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();

		while (keyIt.hasNext()) {
			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId
					+ "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Transformer_"
					+ stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");
			sbu.append("            <Property Name=\"InputPins\">" + stgId
					+ "P1" + "</Property>\n");
			LinkedHashMap troutList = new LinkedHashMap();

			if (!multiSource) {
				int troutpin = 2;
				String troutpins = "";
				if (!mapping.getTargetSystems().isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator<MMDBSystem> itrSys = mapping.getTargetSystems()
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv.next();
								if (mmdbEnvironment != null
										&& mmdbEnvironment.getEnvironmentName()
												.trim().length() != 0) {
									Iterator<MMDBTable> itrTab = mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = (MMDBTable) itrTab.next();
										if (mmdbTable != null) {
											if (troutpin == 2) {
												troutpins += stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											} else {
												troutpins += "|" + stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											}
											troutpin++;
										}
									}
								}
							}
						}
					}
				}
				sbu.append("            <Property Name=\"OutputPins\">"
						+ troutpins + "</Property>\n");
			} else {
				
				if (joinInPins.equalsIgnoreCase("")) {
					joinInPins += stgId + "P2";
				} else {
					joinInPins += "|" + stgId + "P2";
				}

				sbu.append("            <Property Name=\"OutputPins\">" + stgId
						+ "P2" + "</Property>\n");
			}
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
			sbu.append("                    <Property Name=\"Name\">TrxClassName</Property>\n");
			sbu.append("                    <Property Name=\"Name\">V0S5_repos_Transformer_5</Property>\n");
			sbu.append("                </SubRecord>\n");
			sbu.append("            </Collection>\n");
			sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
			sbu.append("        </Record>\n");

			// Transformer Input definition
			buildTransformerInputPin(sbu, mapping, stgId + "P1",
					(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);

			// Transformer output information
			if (!multiSource) {
				Iterator trgOutIt = troutList.keySet().iterator();
				int outCount = 1;
				String troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildTransformerOutputPin(sbu, mapping, troutStgId,
							(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount,
							transCount, seriesHelper);
					outCount++;
				}
			} else {
				buildTransformerOutputPin(sbu, mapping, stgId + "P2",
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), 1,
						transCount, seriesHelper);
			}
			transCount++;
		}
	}

	private static void buildHashedFileStageDef(StringBuilder sbu,
			MMMapping mapping, SeriesHelper seriesHelper) {
		String stgId = "";
		int transCount = 0;
		int inPutPinId = 1;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		while (keyIt.hasNext()) {
			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId
					+ "\" Type=\"HashedFileStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Hashed_File_"
					+ stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");
			sbu.append("            <Property Name=\"InputPins\">" + stgId
					+ "P1" + "</Property>\n");
			LinkedHashMap troutList = new LinkedHashMap();

			if (!multiSource) {
				int troutpin = 2;
				String troutpins = "";
				if (!mapping.getTargetSystems().isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator<MMDBSystem> itrSys = mapping.getTargetSystems()
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv.next();
								if (mmdbEnvironment != null
										&& mmdbEnvironment.getEnvironmentName()
												.trim().length() != 0) {
									Iterator<MMDBTable> itrTab = mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = (MMDBTable) itrTab.next();
										if (mmdbTable != null) {
											if (troutpin == 2) {
												troutpins += stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											} else {
												troutpins += "|" + stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											}
											troutpin++;
										}
									}
								}
							}
						}
					}
				}
				sbu.append("            <Property Name=\"OutputPins\">"
						+ troutpins + "</Property>\n");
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
				sbu.append("                    <Property Name=\"Name\">TrxClassName</Property>\n");
				sbu.append("                    <Property Name=\"Name\">V0S5_repos_Transformer_5</Property>\n");
				sbu.append("                </SubRecord>\n");
				sbu.append("            </Collection>\n");
			} else {
				sbu.append("            <Property Name=\"OutputPins\">" + stgId
						+ "P2" + "</Property>\n");
			}
			sbu.append("            <Property Name=\"StageType\">CHashedFileStage</Property>\n");
			sbu.append("        </Record>\n");

			// Hashed file Input information
			buildHashedFileInputPin(sbu, mapping, stgId + "P1",
					(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);
			// Hashed file output information
			if (!multiSource) {
				Iterator trgOutIt = troutList.keySet().iterator();
				int outCount = 1;
				String troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildHashedFileOutputPin(sbu, mapping, troutStgId,
							(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount,
							transCount, seriesHelper);
					outCount++;
				}
			} else {
				if (inPutPinId == 2) {
					inPutPinId = 3;
				}
				buildHashedFileOutputPin(sbu, mapping, stgId + "P2",
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						inPutPinId, transCount, seriesHelper);
				inPutPinId++;
			}
			transCount++;
		}
	}

	private static void buildHashedFileInputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"HashedInput\" Readonly=\"0\">\n");
		if (checkLookup(mmdbTable)) {
			if (useExtractSQL && isMultiSource(mapping)) {
				sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link_Lookup</Property>\n");
			} else {
				sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil
								.replaceNonAlphaNumericWith("S_"
										+ mmdbTable.getTableName()
										+ "_Link_Lookup", "_") + "</Property>\n");
			}
		} else {
			if (useExtractSQL && isMultiSource(mapping)) {
				sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
			} else {
				sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil.replaceNonAlphaNumericWith("S_"
								+ mmdbTable.getTableName() + "_Link", "_")
						+ "</Property>\n");
			}
		}
		if (checkLookup(mmdbTable)) {
			sbu.append("            <Property Name=\"Partner\">"
					+ LOOKUP_PARENT_LIST.get("VOS" + transCount)
					+ "</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Partner\">VOS"
					+ transCount + "|" + "VOS" + transCount + "P1"
					+ " </Property>\n");
		}
		sbu.append("        </Record>\n");
	}

	private static void buildTransformerInputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {
		String linkName = "";
		String partner = "";
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"TrxInput\" Readonly=\"0\">\n");
		if (checkLookup(mmdbTable)) {
			if (useExtractSQL && isMultiSource(mapping)) {
				linkName = "MULTI_TABLES_DATASET_Link_Lookup";
			} else {
				if (BUSINESS_RULE_CONSTRAINT_FLAG) {
					linkName = ApplicationUtil.replaceNonAlphaNumericWith(
							"S_" + mmdbTable.getTableName() + "_Link_Lookup",
							"_");
				} else {
					linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_"
							+ mmdbTable.getTableName() + "_Link", "_");
				}
			}
		} else {
			if (useExtractSQL && isMultiSource(mapping)) {
				linkName = "MULTI_TABLES_DATASET_Link";
			} else {
				linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_"
						+ mmdbTable.getTableName() + "_Link", "_");
			}
		}
		if (checkLookup(mmdbTable)) {
			if (BUSINESS_RULE_CONSTRAINT_FLAG) {
				partner = LOOKUP_PARENT_LIST.get("VOS" + transCount).toString();
				partner = partner + "|" + partner + "P3";
			} else {
				String value = COMPONENT_LINKS_INFO.get("DrsStageOutputId");
				if (value != null) {
					partner = value.substring(0, value.length() - 2) + "|"
							+ value;
				}
			}
		} else {
			partner = "VOS" + transCount + "|" + "VOS" + transCount + "P1";
		}

		COMPONENT_LINKS_INFO.put("TransformerInputPartner", partner);
		COMPONENT_LINKS_INFO.put("TransformerInputLinkname", linkName);
		COMPONENT_LINKS_INFO.put("TransformerInputStageId", stgId);
		COMPONENT_LINKS_INFO.put("TransformerStageId",
				stgId.substring(0, stgId.length() - 2));
		sbu.append("            <Property Name=\"Name\">" + linkName
				+ "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner
				+ " </Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");
	}

}
