package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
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
    private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
    private static LinkedHashMap LOOKUP_DSTG_LIST = new LinkedHashMap();
    private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
    private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
    private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>();
    private static int targetCount = 2;
    private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
    private static boolean useExtractSQL = false;

    private static boolean checkLookup(MMDBTable mmdbTable) {
        return mmdbTable.isLookupUsed();
    }

    private static void buildALLLookupStagesDef(StringBuilder sbu, MMMapping mapping) {
        if (LOOKUP_DSTG_LIST.size() > 0) {
            String stgId = "";
            Iterator keyIt = LOOKUP_DSTG_LIST.keySet().iterator();
            while (keyIt.hasNext()) {
                stgId = (String) keyIt.next();
                buildLookupStageDef(sbu, mapping, stgId);
            }
        }
    }

    private static void buildLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId) {

        HashMap srcTabMap = (HashMap) LOOKUP_DSTG_LIST.get(stgId);
        String srcStgId = (String) srcTabMap.keySet().iterator().next();
        MMDBTable mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(srcStgId);
        int srcCount = ((Integer) srcTabMap.get(srcStgId)).intValue();

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
        if (useExtractSQL && isMultiSource(mapping)) {
            sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Lookup</Property>\n");
        } else {

            sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName() + "_Lookup", "_") + "</Property>\n");

        }
        sbu.append("            <Property Name=\"NextID\">4</Property>\n");
        sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "|" + stgId + "P2" + "</Property>\n");
        sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P3" + "</Property>\n");
        sbu.append("            <Property Name=\"StageType\">PxLookup</Property>\n");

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
        sbu.append("                    <Property Name=\"Name\">LookupOperator</Property>\n");
        sbu.append("                    <Property Name=\"Value\">lookup</Property>\n");
        sbu.append("                </SubRecord>\n");
        sbu.append("            </Collection>\n");

        sbu.append("        </Record>\n");

        buildLookupSrcInputPin(sbu, mapping, stgId + "P1", srcStgId + "|" + srcStgId + "P1", mmdbTable, srcCount);

        LinkedHashMap lookupTabs = (LinkedHashMap) LOOKUP_TABLES_LIST.get(srcStgId);
        String lkStgId = (String) lookupTabs.keySet().iterator().next();
        MMDBTable lkTable = (MMDBTable) lookupTabs.get(lkStgId);

        buildLookupLKPInputPin(sbu, mapping, stgId + "P2", lkStgId + "|" + lkStgId + "P1", lkTable);

        buildLookupOutputPin(sbu, mapping, stgId + "P3", mmdbTable, targetCount + 1);
    }

    private static void buildLookupSrcInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable, int cnt) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
        if (useExtractSQL && isMultiSource(mapping)) {
            sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
        } else if (BUSINESS_RULE_CONSTRAINT_FLAG) {
            sbu.append("            <Property Name=\"Name\">S_" + mmdbTable.getTableName() + "_Link" + "</Property>\n");
        } else {
            sbu.append("            <Property Name=\"Name\">TransformerOutputLinkname</Property>\n");
            partner = "TransformerOutputPartner";
        }

        sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
        sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
        sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
        sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");

        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">allow_dups</Property>\n");
        sbu.append("                   <Property Name=\"Value\">false</Property>\n");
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

    private static void buildLookupLKPInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">S_" + mmdbTable.getTableName() + "_Link" + "</Property>\n");
        sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
        sbu.append("            <Property Name=\"LinkType\">2</Property>\n");
        sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
        sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");

        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">allow_dups</Property>\n");
        sbu.append("                   <Property Name=\"Value\">allow_dups</Property>\n");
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

    private static void buildLookupOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int cnt) {

        String linkName = "";
        if (useExtractSQL && isMultiSource(mapping)) {
            linkName = "MULTI_TABLES_DATASET_Link_Lookup";
        } else if (BUSINESS_RULE_CONSTRAINT_FLAG) {
            linkName = "S_" + mmdbTable.getTableName() + "_Link_Lookup";
        } else {
            linkName = "S_" + mmdbTable.getTableName() + "_Link_Lookup";
        }
        String partner = "VOS" + cnt;
        partner = partner + "|" + partner + "P1";

        if (!BUSINESS_RULE_CONSTRAINT_FLAG) {
            partner = "VOS7";
            partner = partner + "|" + partner + "P7";
        }

        COMPONENT_LINKS_INFO.put("LookupOutputPartner", partner);
        COMPONENT_LINKS_INFO.put("LookupOutputStgId", stgId);
        COMPONENT_LINKS_INFO.put("LookupOutputLinkname", linkName);

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");

        sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
        sbu.append("            <Property Name=\"Partner\">" + partner + " </Property>\n");

        sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;
        ArrayList<String> listForDuplicates = new ArrayList<String>();
        boolean duplicateFlag = false;
        Iterator<MMDBColumn> itrCol = colMap.values().iterator();
        while (itrCol.hasNext()) {
            mmdbColumn = (MMDBColumn) itrCol.next();
            MMDBColumn mmdbColumn2 = null;
            if (mmdbColumn != null) {
                MMMappingTransformation transformation = mmdbColumn.getTransformation(mapping.getMappindId());
                if (transformation.isLookupUsed()) {
                    mmdbColumn2 = mmdbColumn;
                    mmdbColumn = (MMDBColumn) LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(mmdbColumn.getParentTable().getTableName() + "." + mmdbColumn.getColumnName());
                }
                duplicateFlag = checkForDuplicates(listForDuplicates, mmdbColumn.getParentTable().getTableName() + "." +  mmdbColumn.getColumnName());
                if (mmdbColumn.getIdentityFlag() == null) {
                    mmdbColumn.setIdentityFlag("N");
                }
                if (duplicateFlag){
                  listForDuplicates.add(mmdbColumn.getParentTable().getTableName() + "." + mmdbColumn.getColumnName());    
                sbu.append("               <SubRecord>\n");
                if (BUSINESS_RULE_CONSTRAINT_FLAG) {
                    sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
                } else {
                    if (transformation.getOutputColumns() != null && transformation.getOutputColumns().size() == 1) {
                        sbu.append("                   <Property Name=\"Name\">" + ((MMDBColumn) transformation.getOutputColumns().get(0)).getColumnName() + "</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
                    }
                }

                if (_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) != null) {
                    sbu.append("                   <Property Name=\"SqlType\">" +
                               _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." +
                                                            ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) +
                               "</Property>\n");
                } else {
                    sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                }

                String tempPrecision = "";

                if (aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase())) {
                    tempPrecision = mmdbColumn.getPrecision();
                } else {
                    tempPrecision = mmdbColumn.getLength();
                }

                sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
                sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
                if (mmdbColumn.getNullableFlag() != null && mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
                    sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                } else {
                    sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                }
                if (useExtractSQL && isMultiSource(mapping)) {
                    sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link." + mmdbColumn.getColumnName().trim() + "</Property>\n");
                    sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link." + mmdbColumn.getColumnName() + "</Property>\n");
                    sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link." + mmdbColumn.getColumnName() + "</Property>\n");
                } else {
                    if (transformation.getTransLookupCondition() == null) {
                        mmdbColumn = (mmdbColumn2 != null) ? mmdbColumn2 : mmdbColumn;
                    }
                    if (transformation.getTransLookupCondition() == null || (transformation.getOrphanColumn() != null && transformation.getOrphanColumn().getColumnName().equals(mmdbColumn.getColumnName()))) {
                        // discard the SubRecord already started for this column
                        sbu.append("               </SubRecord>\n");
                        sbu = sbu.replace(sbu.lastIndexOf("<SubRecord>"), sbu.lastIndexOf("</SubRecord>") + 12, "");
                        continue;

                    } else if (transformation.getTransLookupCondition().equals("")) {
                        if (BUSINESS_RULE_CONSTRAINT_FLAG) {
                            sbu.append("                   <Property Name=\"Derivation\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName().trim() + "</Property>\n");
                            sbu.append("                   <Property Name=\"ParsedDerivation\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName() + "</Property>\n");
                            sbu.append("                   <Property Name=\"SourceColumn\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName() + "</Property>\n");
                        } else {
                            String columnName = ((MMDBColumn)transformation.getOutputColumns().get(0)).getColumnName();
                            sbu.append("                   <Property Name=\"Derivation\">TransformerOutputLinkname." + columnName + "</Property>\n");
                            sbu.append("                   <Property Name=\"ParsedDerivation\">TransformerOutputLinkname." + columnName + "</Property>\n");
                            sbu.append("                   <Property Name=\"SourceColumn\">TransformerOutputLinkname." + columnName + "</Property>\n");
                        }
                    } else {
                        String lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
                        if (lookUpTableName.contains(".")) {
                            lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".") + 1);
                        }
                        String lookupColumn = transformation.getLookupColumn();
                        sbu.append("                   <Property Name=\"Derivation\">S_" + lookUpTableName + "_Link" + "." + lookupColumn.trim() + "</Property>\n");
                        sbu.append("                   <Property Name=\"ParsedDerivation\">S_" + lookUpTableName + "_Link" + "." + lookupColumn.trim() + "</Property>\n");
                        sbu.append("                   <Property Name=\"SourceColumn\">S_" + lookUpTableName + "_Link" + "." + lookupColumn.trim() + "</Property>\n");
                    }

                }

                if (mmdbColumn.getIdentityFlag() != null && mmdbColumn.getIdentityFlag().equalsIgnoreCase("Y")) {
                    sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
                } else {
                    sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
                }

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

        sbu.append("            <Property Name=\"LeftTextPos\">300</Property>\n");
        sbu.append("            <Property Name=\"TopTextPos\">200</Property>\n");

        sbu.append("        </Record>\n");

        if (!BUSINESS_RULE_CONSTRAINT_FLAG) {
            buildLookupToTransformerStage(linkName, stgId, sbu, mapping);
        }

    }
}
