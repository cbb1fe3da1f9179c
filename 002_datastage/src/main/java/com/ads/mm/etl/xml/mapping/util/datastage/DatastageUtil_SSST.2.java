package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DatastageUtil_SSST {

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
		private static SeriesHelper buildStagesInfo(StringBuilder sbu, final MMMapping mapping)
				throws Exception {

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

			if(DSTG_JOBTYPE_ID.equals("3") && multiSource){
				//clubb all source systems into one 
				mapping.clubSourceSystemsForDataStage(true);
			}
            
			final boolean basicCheck = !mapping.getSourceSystems().isEmpty() && !mapping.getTargetSystems().isEmpty()
					&& !mapping.getTransformations().isEmpty();
			
			if(basicCheck){

			//build up sources
			if (!mapping.getSourceSystems().isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;

				final Iterator<MMDBSystem> itrSys = mapping.getSourceSystems().values().iterator();
				
				int i = 1;
				
				while (itrSys.hasNext()) {
					mmdbSystem = itrSys.next();
					if (mmdbSystem != null) {

						final Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
						while (itrEnv.hasNext()) {
							mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
							if (mmdbEnvironment != null
									&& mmdbEnvironment.getEnvironmentName().trim().length() != 0) {

								final Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = (MMDBTable) itrTab.next();
									if (mmdbTable != null) {

										if (mmdbEnvironment.getDBMSType() == null)
											throw new Exception("Environment not found in source system ");

										srcEmpty = false;

										if (dstgsCount == 0) {

											stageList =  stageList + "VOS" + dstgsCount;
											stageXPosStr = stageXPosStr + stageXPos;
											stageYPosStr = stageYPosStr + stageYPos;

											if (!useExtractSQL) {
												if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
													stageTypeList = stageTypeList
															+ DSTG_TYPE_MAP.get(mmdbEnvironment
																	.getDBMSType());
												else {
													if(mmdbEnvironment.getDBMSType().equalsIgnoreCase("CSV")) {
														stageTypeList = stageTypeList + "CSeqFileStage";
													} else {
														stageTypeList = stageTypeList + DSTG_TYPE_MAP.get("DEFAULT");
													}
												}	
											} else {
												if(mmdbEnvironment.getDBMSType().equalsIgnoreCase("CSV")) {
													if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
														stageTypeList = stageTypeList
																+ DSTG_TYPE_MAP.get(mmdbEnvironment
																		.getDBMSType());
													else
														stageTypeList = stageTypeList + "CSeqFileStage";
												} else {
													if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
														stageTypeList = stageTypeList
																+ DSTG_TYPE_MAP.get("SqlServer");
													else
														stageTypeList = stageTypeList + DSTG_TYPE_MAP.get("DEFAULT");
												}
											}

											SRC_DSTG_LIST.put("VOS" + dstgsCount, mmdbTable);
											
											if (checkLookup(mmdbTable)) {

												stageList = stageList + "|VOS5";
												stageXPosStr = stageXPosStr + "|" + lkstageXPos;
												stageYPosStr = stageYPosStr + "|" + lkstageYPos;
												stageTypeList = stageTypeList + "|"
												+ DSTG_TYPE_MAP.get("DEFAULT");
												
												final HashMap whichSrc = new HashMap();
												whichSrc.put("VOS" + dstgsCount, new Integer(dstgsCount));
												LOOKUP_DSTG_LIST.put("VOS5", whichSrc);
												LOOKUP_PARENT_LIST.put("VOS" + dstgsCount, "VOS5");
												LOOKUP_PARTNER_LIST.put(
														"VOS5",
														"VOS" + dstgsCount);
												final LinkedHashMap allLookups = findALLLookupsPERTable(
														mapping, mmdbTable);

												LOOKUP_TABLES_LIST.put("VOS" + dstgsCount, allLookups);
												
												final Iterator keyIt = allLookups.keySet().iterator();

												String stgId = ""; // init
												while (keyIt.hasNext()) {
													stgId = (String) keyIt.next();
													stageList = stageList + "|" + stgId;
													stageXPosStr = stageXPosStr + "|"
															+ lktstageXPos;
													stageYPosStr = stageYPosStr + "|"
															+ lktstageYPos;
												
													if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
														stageTypeList = stageTypeList + "|"
																+ DSTG_TYPE_MAP.get(mmdbEnvironment
																		.getDBMSType());
													else
														stageTypeList = stageTypeList + "|"
															+ DSTG_TYPE_MAP.get("DEFAULT");
												}

											} // lookup

										} else {

											if (!useExtractSQL) {
												stageList = stageList + "|VOS"
														+ dstgsCount;
												stageXPosStr = stageXPosStr + "|"
														+ stageXPos;
												stageYPos = stageYPos + 150;
												stageYPosStr = stageYPosStr + "|"
														+ stageYPos;

												if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
													stageTypeList = stageTypeList + "|"
															+ DSTG_TYPE_MAP.get(mmdbEnvironment
																	.getDBMSType());
												else {
													if(mmdbEnvironment
															.getDBMSType().equalsIgnoreCase("CSV")){
														stageTypeList = stageTypeList + "|CSeqFileStage";
													} else {
														stageTypeList = stageTypeList + "|"
																+ DSTG_TYPE_MAP.get("DEFAULT");
													}
												}
													

												SRC_DSTG_LIST.put("VOS" + dstgsCount, mmdbTable);

												if (checkLookup(mmdbTable)) {

													stageList = stageList + "|VOS5";
													lkstageYPos = lkstageYPos + 150;
													stageXPosStr = stageXPosStr + "|" + lkstageXPos;
													stageYPosStr = stageYPosStr + "|" + lkstageYPos;
													stageTypeList = stageTypeList + "|"
													+ DSTG_TYPE_MAP.get("DEFAULT");
													final HashMap whichSrc = new HashMap();
													whichSrc.put("VOS" + dstgsCount, new Integer(dstgsCount));
													LOOKUP_DSTG_LIST.put("VOS5", whichSrc);
													LOOKUP_PARENT_LIST
															.put("VOS" + dstgsCount, "VOS5");
													LOOKUP_PARTNER_LIST.put(
															"VOS5",
															"VOS" + dstgsCount);

													final LinkedHashMap allLookups = findALLLookupsPERTable(
															mapping, mmdbTable);
													LOOKUP_TABLES_LIST.put("VOS" + dstgsCount,
															allLookups);
													final Iterator keyIt = allLookups.keySet().iterator();
													String stgId = ""; // init
													while (keyIt.hasNext()) {
														stgId = (String) keyIt.next();
														stageList = stageList + "|" + stgId;
														lktstageYPos = lktstageYPos + 100;
														stageXPosStr = stageXPosStr + "|"
																+ lktstageXPos;
														stageYPosStr = stageYPosStr + "|"
																+ lktstageYPos;
														if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
														stageTypeList = stageTypeList + "|"
																+ DSTG_TYPE_MAP.get(mmdbEnvironment
																		.getDBMSType());
														else
															stageTypeList = stageTypeList + "|"
															+ DSTG_TYPE_MAP.get("DEFAULT");	
														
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

			// build up targets--------------------------------start
			stageXPos = 850;
			stageYPos = 50;
			trgCnt = dstgsCount;
			targetSeriesStartNum = trgCnt;
			if (!mapping.getTargetSystems().isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;
				
				Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator();
				while (itrSys.hasNext()) {
					mmdbSystem = itrSys.next();
					if (mmdbSystem != null) {

						Iterator<MMDBEnvironment> itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
						while (itrEnv.hasNext()) {
							mmdbEnvironment = itrEnv.next();
							if (mmdbEnvironment != null
									&& mmdbEnvironment.getEnvironmentName().trim().length() != 0) {

								Iterator<MMDBTable> itrTab = mmdbEnvironment.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = itrTab.next();
									if (mmdbTable != null) {

										
										if (mmdbEnvironment.getDBMSType() == null)
											throw new Exception("Environment not found in target system ");

										trgEmpty = false;
										if (dstgsCount == 0) {

											stageList =  stageList + "VOS" + dstgsCount;
											stageXPosStr = stageXPosStr + stageXPos;
											stageYPosStr = stageYPosStr + stageYPos;
											if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {

												if (mmdbEnvironment.getDBMSType() == null)
													throw new Exception("Environment not found in target system ");

												stageTypeList = stageTypeList + DSTG_TYPE_MAP.get(mmdbEnvironment
																.getDBMSType());
											} else 	if(mmdbEnvironment.getDBMSType().equalsIgnoreCase("CSV")) {
												stageTypeList = stageTypeList + "CSeqFileStage";
											} else {
												stageTypeList = stageTypeList + DSTG_TYPE_MAP.get("DEFAULT");
											}
											TRG_DSTG_LIST.put("VOS" + dstgsCount, mmdbTable);

										} else {

											stageList = stageList + "|VOS" + trgCnt;
											stageXPosStr = stageXPosStr + "|"
													+ stageXPos;
											stageYPos = stageYPos + 100;
											stageYPosStr = stageYPosStr + "|"
													+ stageYPos;
											if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){

												if (mmdbEnvironment.getDBMSType() == null)
													throw new Exception("Environment not found in target system ");

												stageTypeList = stageTypeList + "|"
														+ DSTG_TYPE_MAP.get(mmdbEnvironment
																.getDBMSType());
											} else {
												if(mmdbEnvironment.getDBMSType().equalsIgnoreCase("CSV")) {
													stageTypeList = stageTypeList + "|CSeqFileStage";
												} else {
													stageTypeList = stageTypeList + "|" + DSTG_TYPE_MAP.get("DEFAULT");
												}
											}

											TRG_DSTG_LIST.put("VOS" + trgCnt, mmdbTable);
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

			if (!srcEmpty && trgEmpty) {

				stageList = stageList + "|VOS" + dstgsCount;
				stageXPos = stageXPos + 100;
				stageXPosStr = stageXPosStr + "|" + stageXPos;
				stageYPos = stageYPos + 100;
				stageYPosStr = stageYPosStr + "|" + stageYPos;

				stageTypeList = stageTypeList + "|ID_PALETTEUNATTACHEDDST";
				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(mapping.getMappingUtil(),"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDDST");
				emptyTab.setParentEnvironment(emptyEnv);
				TRG_DSTG_LIST.put("VOS" + dstgsCount, emptyTab);
			}

			if (srcEmpty && !trgEmpty) {
				stageList = stageList + "|VOS" + dstgsCount;
				stageXPos = stageXPos + 100;
				stageXPosStr = stageXPosStr + "|" + stageXPos;
				stageYPos = stageYPos + 100;
				stageYPosStr = stageYPosStr + "|" + stageYPos;

				stageTypeList = stageTypeList + "|ID_PALETTEUNATTACHEDSRC";
				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(mapping.getMappingUtil(),"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDSRC");
				emptyTab.setParentEnvironment(emptyEnv);
				SRC_DSTG_LIST.put("VOS" + dstgsCount, emptyTab);
			}

			//build up transformations
			stageXPos = 300;
			stageYPos = 0;
			trCount = trgCnt;
			transformationSeriesStartNum = trCount;
			if (!srcEmpty && !trgEmpty && !mapping.getSourceSystems().isEmpty()) {

				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;

				Iterator<MMDBSystem> itrSys = mapping.getSourceSystems().values().iterator();
				ite1: while (itrSys.hasNext()) {
					mmdbSystem = itrSys.next();
					if (mmdbSystem != null) {

						Iterator<MMDBEnvironment> itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
						ite2: while (itrEnv.hasNext()) {
							mmdbEnvironment = itrEnv.next();
							if (mmdbEnvironment != null
									&& mmdbEnvironment.getEnvironmentName().trim().length() != 0) {

								Iterator<MMDBTable> itrTab = mmdbEnvironment.getTableMap().values().iterator();
								ite3: while (itrTab.hasNext()) {
									mmdbTable = itrTab.next();
									if (mmdbTable != null) {

										stageList = stageList + "|VOS" + trCount;
										stageXPosStr = stageXPosStr + "|" + stageXPos;
										stageYPos = stageYPos + 100;
										stageYPosStr = stageYPosStr + "|" + stageYPos;
										
										stageTypeList = stageTypeList + "|CTransformerStage";

										TRANSFRMER_DSTG_LIST.put("VOS" + trCount, mmdbTable);
										if (isMultiSource(mapping) && useExtractSQL) {
											break ite3;
										}

										trCount++;

									}
								} // ite3

								if (isMultiSource(mapping) && useExtractSQL) {
									break ite2;
								}
							}
						} // ite2

						if (isMultiSource(mapping) && useExtractSQL) {
							break ite1;
						}
					}
				} // ite1
			}

			stageXPos = 500;
			stageYPos = 200;
			if (isMultiSource(mapping)) {
				multiSource = true;
			} else {
				multiSource = false;
			}
			if (multiSource) {
				finalTrStgId = "VOS" + dstgsCount;
			}

			nextIdCount = dstgsCount + 2;

			sbu.append("             <Property Name=\"StageList\">" + stageList
					+ "</Property>\n");
			sbu.append("             <Property Name=\"StageXPos\">" + stageXPosStr
					+ "</Property>\n");
			sbu.append("             <Property Name=\"StageYPos\">" + stageYPosStr
					+ "</Property>\n");
			sbu.append("             <Property Name=\"StageTypes\">" + stageTypeList
					+ "</Property>\n");
			sbu.append("             <Property Name=\"NextStageID\">" + nextIdCount
					+ "</Property>\n");
			}

			seriesHelper.setSourceCounter(dstgsCount);
			seriesHelper.setTargetCounter(trgCnt);			
			seriesHelper.setTargetStartNumber(targetSeriesStartNum);
			seriesHelper.setTransformationCounter(trCount);
			seriesHelper.setTransformationStartNumber(transformationSeriesStartNum);
			
			return seriesHelper;
		}
	}
