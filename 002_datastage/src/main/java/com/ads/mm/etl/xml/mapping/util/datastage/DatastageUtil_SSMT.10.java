package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class DatastageUtil_SSMT {

    private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
    private static String DSTG_JOBTYPE_ID = "3";
    private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
    private static boolean multiSource = false;
    private static String finalTrStgId = "";

    private static void buildJoinOutputPins(StringBuilder sbu, MMMapping mapping, String stgId) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">ALL_Join_Link</Property>\n");
        sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "</Property>\n");


        sbu.append("            <Collection Type=\"OutputColumn\" Name=\"Columns\">\n");

        MMMappingTransformationMap trnsMap = mapping.getTransformations();

        MMMappingTransformation mmdbTrans = null;
        Iterator<MMMappingTransformation> itrTrans = null;

        MMDBColumn srcCol = null;
        MMDBColumn trgCol = null;
        String businessRule = "";

        ArrayList<String> listForDuplicates = new ArrayList();
        boolean duplicateFlag = false;
        itrTrans = trnsMap.iterator();
        while (itrTrans.hasNext() == true) {
            mmdbTrans = itrTrans.next();
            if (mmdbTrans != null) {
                srcCol = (MMDBColumn) mmdbTrans.getInputColumns().get(0);
                duplicateFlag = checkForDuplicates(listForDuplicates, srcCol.getParentTable().getCompleteName() + "." + srcCol.getColumnName());
                if (duplicateFlag) {
                    listForDuplicates.add(srcCol.getParentTable().getCompleteName() + "." + srcCol.getColumnName());
                    sbu.append("               <SubRecord>\n");
                    sbu.append("                   <Property Name=\"Name\">" + srcCol.getColumnName() + "</Property>\n");
                    if (_hmDataTypeConversionMap.get(srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) != null) {
                        sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) + "</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                    }
                    String tempPrecision = "";
                    if ("numeric".equals(srcCol.getDataType().trim())) {
                        tempPrecision = srcCol.getPrecision();
                    } else {
                        tempPrecision = srcCol.getLength();
                    }
                    sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
                    sbu.append("                   <Property Name=\"Scale\">" + srcCol.getScale() + "</Property>\n");
                    if (srcCol.getNullableFlag().equalsIgnoreCase("Y")) {
                        sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                    }
                    businessRule =  DatastageUtil_SSMT.replaceBusinessRule(mmdbTrans.getBussinessRule());
                    if (businessRule.length() > 0) {
                        sbu.append("                   <Property Name=\"Derivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
                        for (int i = 0; i < mmdbTrans.getInputColumns().size(); i++) {
                            trgCol = (MMDBColumn) mmdbTrans.getInputColumns().get(i);
                            sbu.append("T_" + trgCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + trgCol.getColumnName());
                            if (i != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(",");
                            }
                        }
                        sbu.append(")</Property>\n");
                        sbu.append("                   <Property Name=\"ParsedDerivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
                        for (int k = 0; k < mmdbTrans.getInputColumns().size(); k++) {
                            trgCol = (MMDBColumn) mmdbTrans.getInputColumns().get(k);
                            sbu.append("T_" + trgCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + trgCol.getColumnName());
                            if (k != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(",");
                            }
                        }
                        sbu.append(")</Property>\n");
                        sbu.append("                   <Property Name=\"SourceColumn\">");
                        for (int p = 0; p < mmdbTrans.getInputColumns().size(); p++) {
                            trgCol = (MMDBColumn) mmdbTrans.getInputColumns().get(p);
                            sbu.append("T_" + trgCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + trgCol.getColumnName());
                            if (p != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(";");
                            }
                        }
                        sbu.append("</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"Derivation\">" + srcCol.getParentTable().getTableName().trim() + "_Join" + "_Link" + "." + srcCol.getColumnName().trim() + "</Property>\n");
                        sbu.append("                   <Property Name=\"ParsedDerivation\">" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
                        sbu.append("                   <Property Name=\"SourceColumn\">" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
                    }

                    sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
                    sbu.append("                   <Property Name=\"PadChar\"/>\n");
                    sbu.append("               </SubRecord>\n");
                }
            }
        }
        sbu.append("            </Collection>\n");
        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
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


    private static void buildFinalTransStageDef(StringBuilder sbu, MMMapping mapping, SeriesHelper seriesHelper) {

        sbu.append("        <Record Identifier=\"" + finalTrStgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">Transformer_" + finalTrStgId + "</Property>\n");
        sbu.append("            <Property Name=\"NextID\">9</Property>\n");
        if (multiSource) {
            Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
            int j = 2;
            int k = 1;
            String localStageId = "";
            String finalTranStage = "";
            while (keyIt.hasNext()) {
                localStageId = (String) keyIt.next();
                if (j == 2) {
                    k = 1;
                } else {
                    k = j;
                }

                if (finalTranStage.equalsIgnoreCase("")) {
                    finalTranStage = finalTrStgId + "P" + k;
                } else {
                    finalTranStage = finalTranStage + "|" + finalTrStgId + "P" + k;
                }
                j++;
            }
            if (DSTG_JOBTYPE_ID.equals("3")) {
                finalTranStage = finalTrStgId + "P1";
            }
            seriesHelper.setSourceCount(k);
            sbu.append("            <Property Name=\"InputPins\">" + finalTranStage + "</Property>\n");
        } else {
            sbu.append("            <Property Name=\"InputPins\">" + finalTrStgId + "P1" + "</Property>\n");
        }
        LinkedHashMap troutList = new LinkedHashMap();

        int troutpin = 2;
        String troutpins = "";

        if (!mapping.getTargetSystems().isEmpty()) {
            Iterator itrSys = null;
            Iterator itrEnv = null;
            Iterator itrTab = null;

            MMDBSystem mmdbSystem = null;
            MMDBEnvironment mmdbEnvironment = null;
            MMDBTable mmdbTable = null;
            itrSys = mapping.getTargetSystems().values().iterator();
            while (itrSys.hasNext() == true) {
                mmdbSystem = (MMDBSystem) itrSys.next();
                if (mmdbSystem != null) {
                    itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
                    while (itrEnv.hasNext() == true) {
                        mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
                        if ((mmdbEnvironment != null) && (mmdbEnvironment.getEnvironmentName().trim().length() != 0)) {
                            itrTab = mmdbEnvironment.getTableMap().values().iterator();
                            while (itrTab.hasNext() == true) {
                                mmdbTable = (MMDBTable) itrTab.next();
                                if (mmdbTable != null) {
                                    if (troutpin == 2) {
                                        troutpins = troutpins + finalTrStgId + "P" + troutpin;
                                        troutList.put(finalTrStgId + "P" + troutpin, mmdbTable);
                                    } else {
                                        troutpin = troutpin + seriesHelper.getSourceCount();
                                        troutpins = troutpins + "|" + finalTrStgId + "P" + troutpin;
                                        troutList.put(finalTrStgId + "P" + troutpin, mmdbTable);
                                    }
                                    troutpin++;
                                }
                            }
                        }
                    }
                }
            }
        }
        sbu.append("            <Property Name=\"OutputPins\">" + troutpins + "</Property>\n");
        sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
        sbu.append("        </Record>\n");
        if (multiSource) {

            Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
            int j = 2;
            int k = 1;
            String localStageId = "";
            String finalTranStage = "";
            int keyValue = 1;
            WeakHashMap<String, String> map = new WeakHashMap<String, String>();
            while (keyIt.hasNext()) {

                localStageId = (String) keyIt.next();

                MMDBTable localMMdbTable = (MMDBTable) TRANSFRMER_DSTG_LIST.get(localStageId);
                seriesHelper.setSourceTableName(localMMdbTable.getTableName());
                seriesHelper.setTransformerOutPutPin(localStageId);
                if (j == 2) {
                    k = 1;
                } else {
                    k = j;
                }
                DatastageUtil_SSMT.buildFinalTransInputPin(sbu, mapping, finalTrStgId + "P" + k, seriesHelper);

                map.put(localStageId, finalTrStgId + "P" + k);

                seriesHelper.setTrInputMap(map);
                j++;

            }
        } else {
            DatastageUtil_SSMT.buildFinalTransInputPin(sbu, mapping, finalTrStgId + "P1", seriesHelper);
        }
        Iterator trgOutIt = troutList.keySet().iterator();
        int outCount = 1;
        String troutStgId = "";
        WeakHashMap<String, String> map1 = new WeakHashMap<String, String>();
        while (trgOutIt.hasNext()) {
            troutStgId = (String) trgOutIt.next();
            DatastageUtil_SSMT.buildFinalTransOutputPin(sbu, mapping, troutStgId, (MMDBTable) troutList.get(troutStgId), outCount, seriesHelper);
            map1.put("VOS" + (outCount + seriesHelper.getTargetStartNumber() - 1) + "P1", troutStgId);
            outCount++;
        }
        seriesHelper.setTrOutputMap(map1);

    }

    private static void buildFinalTransInputPin(StringBuilder sbu, MMMapping mapping,
                                                String stgId, SeriesHelper seriesHelper) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" " + "Readonly=\"0\">\n");

        if (DSTG_JOBTYPE_ID.equals("3") && isMultiSource(mapping)) {
            sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");

        } else {
            sbu.append("            <Property Name=\"Name\">" + "T_" + seriesHelper.getSourceTableName() + "_Join" + "_Link" + "</Property>\n");
        }

        if (DSTG_JOBTYPE_ID.equals("3") && isMultiSource(mapping)) {
            sbu.append("            <Property Name=\"Partner\">VOS0|VOS0P1</Property>\n");

        } else {
            sbu.append("            <Property Name=\"Partner\">" + seriesHelper.getTransformerOutPutPin() + "|" + seriesHelper.getTransformerOutPutPin() + "P2" + "</Property>\n");
        }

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
