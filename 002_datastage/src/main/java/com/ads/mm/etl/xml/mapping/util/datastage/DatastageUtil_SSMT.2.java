package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/*
 * Holds the static state and the helpers that build the stage list, stage
 * positions and stage types for a DataStage job from a mapping's source,
 * target and transformation systems.
 */
public class DatastageUtil_SSMT {

	private static String DSTG_JOBTYPE_ID = "3";

	private static final HashMap DSTG_TYPE_MAP = new HashMap();

	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARTNER_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	private static boolean multiSource = false;
	private static String finalTrStgId = "";
	private static boolean useExtractSQL = false;

	/*
	 * Creates the DStg Container.
	 */
	private static SeriesHelper buildContainerDef(StringBuilder sbu,
			MMMapping mapping) throws Exception {
		SeriesHelper seriesHelper = null;
		sbu.append("        <Record Identifier=\"VO\" Type=\"ContainerView\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">Job</Property>\n");
		sbu.append("            <Property Name=\"IsTopLevel\">0</Property>\n");
		seriesHelper = buildStagesInfo(sbu, mapping);
		sbu.append("            <Property Name=\"SnapToGrid\">1</Property>\n");
		sbu.append("            <Property Name=\"GridLines\">0</Property>\n");
		sbu.append("            <Property Name=\"ZoomValue\">100</Property>\n");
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
		sbu.append("            <Property Name=\"ContainerViewSizing\">0029 0029 0832 0461 0000 0001 0000 0000</Property>\n");

		sbu.append("        </Record>\n");

		return seriesHelper;
	} // 'buildContainerDef(.)' method ends here.

	/*
	 * Creates the Stages Information of DSTG Container.
	 */
	private static SeriesHelper buildStagesInfo(StringBuilder sbu,

	MMMapping mapping) throws Exception {
		SeriesHelper seriesHelper = new SeriesHelper();
		int dstgsCount = 0;
		int trgCnt = 0;
		int trCount = 0;
		int targetSeriesStartNum = 0;
		int transformationSeriesStartNum = 0;
		String stageList = "";
		int stageXPos = 50;
		int stageYPos = 150;
		String stageXPosStr = "";
		String stageYPosStr = "";
		String stageTypeList = "";
		int nextIdCount = 0;
		int lkstageXPos = 150;
		int lkstageYPos = 75;
		int lktstageXPos = 150;
		int lktstageYPos = 0;

		if (DSTG_JOBTYPE_ID.equals("3")) {
			if (multiSource) {
				mapping.clubSourceSystemsForDataStage(true);
			}
		}

		/******************************* * Build InputStages List
		 *******************************/
		if (!(mapping.getSourceSystems()).isEmpty()
				&& !(mapping.getTargetSystems()).isEmpty()
				&& !(mapping.getTransformations()).isEmpty()) {
			if (!(mapping.getSourceSystems()).isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;
				int i = 1;

				Iterator itrSys = (Iterator) (mapping.getSourceSystems())
						.values().iterator();
				while (itrSys.hasNext()) {
					mmdbSystem = (MMDBSystem) itrSys.next();

					if (mmdbSystem != null) {

						Iterator itrEnv = (Iterator) mmdbSystem
								.getEnvironmentMap().values().iterator();
						while (itrEnv.hasNext()) {
							mmdbEnvironment = (MMDBEnvironment) itrEnv.next();

							if (mmdbEnvironment != null
									&& (mmdbEnvironment.getEnvironmentName())
											.trim()
											.length() != 0) {
								Iterator itrTab = (Iterator) mmdbEnvironment
										.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = (MMDBTable) itrTab.next();

									if (mmdbTable != null) {
										if (mmdbEnvironment.getDBMSType() == null) {
											throw new Exception(
													"Environment not found in source system ");
										} else {
											srcEmpty = false;
										}
										if (dstgsCount == 0) {
											stageList += "VOS"
													+ dstgsCount;
											stageXPosStr += stageXPos;
											stageYPosStr += stageYPos;

											if (!useExtractSQL) {
												if (DSTG_JOBTYPE_ID
														.equalsIgnoreCase("3")) {
													stageTypeList += DSTG_TYPE_MAP
															.get(mmdbEnvironment
																	.getDBMSType());
												} else if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "CSeqFileStage";
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.get("DEFAULT");
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += DSTG_TYPE_MAP
																.get(mmdbEnvironment
																		.getDBMSType());
													} else {
														stageTypeList += "CSeqFileStage";
													}
												} else {
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += DSTG_TYPE_MAP
																.get("SqlServer");
													} else {
														stageTypeList += DSTG_TYPE_MAP
																.get("DEFAULT");
													}
												}
											}
											SRC_DSTG_LIST.put(
													"VOS"
															+ dstgsCount,
													mmdbTable);
											if (checkLookup(mmdbTable)) {
												stageList += "|VOS5";
												stageXPosStr += "|"
														+ lkstageXPos;
												stageYPosStr += "|"
														+ lkstageYPos;
												stageTypeList += "|"
														+ DSTG_TYPE_MAP
																.get("DEFAULT");
												HashMap whichSrc = new HashMap();
												whichSrc.put(
														"VOS"
																+ dstgsCount,
														new Integer(dstgsCount));
												LOOKUP_DSTG_LIST
														.put("VOS5",
																whichSrc);
												LOOKUP_PARENT_LIST
														.put("VOS"
																+ dstgsCount,
																"VOS5");
												LOOKUP_PARTNER_LIST
														.put("VOS5",
																"VOS"
																		+ dstgsCount);
												LinkedHashMap allLookups = findALLLookupsPERTable(
														mapping, mmdbTable);
												LOOKUP_TABLES_LIST
														.put("VOS"
																+ dstgsCount,
																allLookups);
												Iterator keyIt = allLookups
														.keySet().iterator();
												String stgId = "";
												while (keyIt.hasNext()) {
													stgId = (String) keyIt
															.next();
													stageList += "|"
															+ stgId;
													stageXPosStr += "|"
															+ lktstageXPos;
													stageYPosStr += "|"
															+ lktstageYPos;
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get(mmdbEnvironment
																				.getDBMSType());
													} else {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get("DEFAULT");
													}
												}
											}
										} else {
											if (!useExtractSQL) {
												stageList += "|VOS"
														+ dstgsCount;
												stageXPosStr += "|"
														+ stageXPos;

												stageYPos += 150;
												stageYPosStr += "|"
														+ stageYPos;
												if (DSTG_JOBTYPE_ID
														.equalsIgnoreCase("3")) {
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get(mmdbEnvironment
																			.getDBMSType());
												} else {
													if (mmdbEnvironment
															.getDBMSType()
															.equalsIgnoreCase(
																	"CSV")) {
														stageTypeList += "|"
																+ "CSeqFileStage";
													} else {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get("DEFAULT");
													}
												}

												SRC_DSTG_LIST
														.put("VOS"
																+ dstgsCount,
																mmdbTable);
												if (checkLookup(mmdbTable)) {
													stageList += "|VOS5";
													lkstageYPos += 150;
													stageXPosStr += "|"
															+ lkstageXPos;
													stageYPosStr += "|"
															+ lkstageYPos;
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get("DEFAULT");
													HashMap whichSrc = new HashMap();
													whichSrc.put(
															"VOS"
																	+ dstgsCount,
															new Integer(
																	dstgsCount));
													LOOKUP_DSTG_LIST
															.put("VOS5",
																	whichSrc);
													LOOKUP_PARENT_LIST
															.put("VOS"
																	+ dstgsCount,
																	"VOS5");
													LOOKUP_PARTNER_LIST
															.put("VOS5",
																	"VOS"
																			+ dstgsCount);

													LinkedHashMap allLookups = findALLLookupsPERTable(
															mapping, mmdbTable);
													LOOKUP_TABLES_LIST
															.put("VOS"
																	+ dstgsCount,
																	allLookups);
													Iterator keyIt = allLookups
															.keySet()
															.iterator();
													String stgId = "";
													while (keyIt.hasNext()) {
														stgId = (String) keyIt
																.next();
														stageList += "|"
																+ stgId;
														lktstageYPos += 100;
														stageXPosStr += "|"
																+ lktstageXPos;
														stageYPosStr += "|"
																+ lktstageYPos;
														if (DSTG_JOBTYPE_ID
																.equalsIgnoreCase("3")) {
															stageTypeList += "|"
																	+ DSTG_TYPE_MAP
																			.get(mmdbEnvironment
																					.getDBMSType());
														} else {
															stageTypeList += "|"
																	+ DSTG_TYPE_MAP
																			.get("DEFAULT");
														}
													}
												}
											}
										}

										dstgsCount++;
									}
								}
							}
						}
					}
				}
			}

			/****************************************** * Building TARGET Stages
			 *********************************************/
			stageXPos = 850;
			stageYPos = 50;
			trgCnt = dstgsCount;
			targetSeriesStartNum = trgCnt;
			if (!(mapping.getTargetSystems()).isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;

				Iterator itrSys = (Iterator) (mapping.getTargetSystems())
						.values().iterator();

				while (itrSys.hasNext()) {
					mmdbSystem = (MMDBSystem) itrSys.next();

					if (mmdbSystem != null) {
						Iterator<MMDBEnvironment> itrEnv = (Iterator<MMDBEnvironment>) mmdbSystem
								.getEnvironmentMap().values().iterator();

						while (itrEnv.hasNext()) {
							mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
							if (mmdbEnvironment != null
									&& (mmdbEnvironment.getEnvironmentName())
											.trim()
											.length() != 0) {
								Iterator<MMDBTable> itrTab = (Iterator<MMDBTable>) mmdbEnvironment
										.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = (MMDBTable) itrTab.next();

									if (mmdbTable != null) {

										if (mmdbEnvironment.getDBMSType() == null) {
											throw new Exception(
													"Environment not found in target system ");
										} else {
											trgEmpty = false;
										}

										if (dstgsCount == 0) {
											stageList += "VOS"
													+ dstgsCount;
											stageXPosStr += stageXPos;
											stageYPosStr += stageYPos;
											if (DSTG_JOBTYPE_ID
													.equalsIgnoreCase("3")) {
												if (mmdbEnvironment
														.getDBMSType() == null) {
													throw new Exception(
															"Environment not found in target system ");
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.get(mmdbEnvironment
																	.getDBMSType());
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "CSeqFileStage";
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.get("DEFAULT");
												}
											}
											TRG_DSTG_LIST
													.put("VOS"
															+ dstgsCount,
															mmdbTable);
										} else {
											stageList += "|VOS"
													+ trgCnt;
											stageXPosStr += "|"
													+ stageXPos;
											stageYPos += 100;
											stageYPosStr += "|"
													+ stageYPos;
											if (DSTG_JOBTYPE_ID
													.equalsIgnoreCase("3")) {
												if (mmdbEnvironment
														.getDBMSType() == null) {
													throw new Exception(
															"Environment not found in target system ");
												} else {
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get(mmdbEnvironment
																			.getDBMSType());
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "|"
															+ "CSeqFileStage";
												} else {

													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get("DEFAULT");
												}

											}

											TRG_DSTG_LIST
													.put("VOS"
															+ trgCnt,
															mmdbTable);
										}

										trgCnt++;
										dstgsCount++;
									}
								}
							}
						}
					}
				}
			}

			/*
			 * When only one side has tables, add an unattached placeholder
			 * stage for the other side.
			 */

			if (!srcEmpty && trgEmpty) {
				stageList += "|VOS"
						+ dstgsCount;
				stageXPos += 100;

				stageXPosStr += "|" + stageXPos;
				stageYPos += 100;
				stageYPosStr += "|" + stageYPos;
				stageTypeList += "|"
						+ "ID_PALETTEUNATTACHEDDST";

				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),
						"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(
						mapping.getMappingUtil(),
						"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDDST");
				emptyTab.setParentEnvironment(emptyEnv);
				TRG_DSTG_LIST.put("VOS"
						+ dstgsCount, emptyTab);
			}
			if (srcEmpty && !trgEmpty) {
				stageList += "|VOS"
						+ dstgsCount;
				stageXPos += 100;
				stageXPosStr += "|" + stageXPos;
				stageYPos += 100;
				stageYPosStr += "|" + stageYPos;
				stageTypeList += "|"
						+ "ID_PALETTEUNATTACHEDSRC";

				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),
						"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(
						mapping.getMappingUtil(),
						"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDSRC");
				emptyTab.setParentEnvironment(emptyEnv);
				SRC_DSTG_LIST.put("VOS"
						+ dstgsCount, emptyTab);
			}

			/*************************************** * Building
			 * TRANSFORMATION Stages
			 *******************************************/

			stageXPos = 300;
			stageYPos = 0;

			trCount = trgCnt;
			transformationSeriesStartNum = trCount;

			if (!srcEmpty && !trgEmpty) {
				if (!(mapping.getSourceSystems()).isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;

					Iterator itrSys = (Iterator) (mapping.getSourceSystems())
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = (MMDBSystem) itrSys.next();

						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = (Iterator<MMDBEnvironment>) mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = (MMDBEnvironment) itrEnv
										.next();

								if (mmdbEnvironment != null
										&& (mmdbEnvironment
												.getEnvironmentName()).trim()
												.length() != 0) {
									Iterator<MMDBTable> itrTab = (Iterator<MMDBTable>) mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = (MMDBTable) itrTab.next();

										if (mmdbTable != null) {

											stageList += "|VOS"
													+ trCount;
											stageXPosStr += "|"
													+ stageXPos;
											stageYPos += 100;
											stageYPosStr += "|"
													+ stageYPos;
											stageTypeList += "|CTransformerStage";
											TRANSFRMER_DSTG_LIST
													.put("VOS"
															+ trCount,
															mmdbTable);
											if (isMultiSource(mapping)) {
												if (useExtractSQL) {
													break;
												}
											}
											trCount++;
										}
									}
									if (isMultiSource(mapping)) {
										if (useExtractSQL) {
											break;
										}
									}
								}

							}
							if (isMultiSource(mapping)) {
								if (useExtractSQL) {
									break;
								}
							}
						}
					}
				}
			}

			stageXPos = 500;
			stageYPos = 200;

			if (isMultiSource(mapping)) {
				multiSource = true;
			} else
				multiSource = false;

			if (multiSource) {
				finalTrStgId = "VOS"
						+ dstgsCount;

			}

			nextIdCount = dstgsCount + 2;

			sbu.append("             <Property Name=\"StageList\">"
					+ stageList + "</Property>\n");
			sbu.append("             <Property Name=\"StageXPos\">"
					+ stageXPosStr + "</Property>\n");
			sbu.append("             <Property Name=\"StageYPos\">"
					+ stageYPosStr + "</Property>\n");
			sbu.append("             <Property Name=\"StageTypes\">"
					+ stageTypeList + "</Property>\n");
			sbu.append("             <Property Name=\"NextStageID\">"
					+ nextIdCount + "</Property>\n");

		}

		seriesHelper.setSourceCounter(dstgsCount);
		seriesHelper.setTargetCounter(trgCnt);
		seriesHelper.setTargetStartNumber(targetSeriesStartNum);
		seriesHelper.setTransformationCounter(trCount);
		seriesHelper.setTransformationStartNumber(transformationSeriesStartNum);
		return seriesHelper;
	} // 'buildStagesInfo(.)' method ends here.

}
