package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DatastageUtil_SSST {

	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<>();
	private static Set<String> aMMDatatype = new TreeSet<>();

    private static void buildFinalTransOutputPin(
            StringBuilder sbu,
            MMMapping mapping,
            String stgId,
            MMDBTable trgmmdbTable,
            int linkCnt,
            SeriesHelper seriesHelper
        ) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxOutput\" Readonly=\"0\">" + "\n");
        sbu.append("            <Property Name=\"Name\">T_" + trgmmdbTable.getTableName().trim() + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "_Link" + "</Property>" + "\n");
        sbu.append("            <Property Name=\"Partner\">" + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "|" + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "P1" + "</Property>" + "\n");
        sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">" + "\n");

        MMMappingTransformationMap trnsMap = mapping.getTransformations();

        MMMappingTransformation mmdbTrans = null;
        MMDBColumn srcCol = null;
        MMDBColumn trgCol = null;

        // target columns already written, so each one is emitted only once
        ArrayList<String> listForDuplicates = new ArrayList<>();
        boolean duplicateFlag = false;
        Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator();
        while (itrTrans.hasNext()) {
            mmdbTrans = itrTrans.next();
            if (mmdbTrans != null) {
                srcCol = (MMDBColumn)mmdbTrans.getInputColumns().get(0);
                trgCol = (MMDBColumn)mmdbTrans.getOutputColumns().get(0);

                duplicateFlag = checkForDuplicates(listForDuplicates, trgCol.getParentTable().getTableName() + "." + trgCol.getColumnName());

                if (duplicateFlag == true) {
                    listForDuplicates.add(trgCol.getParentTable().getTableName() + "." + trgCol.getColumnName());

                    if (trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())) {
                        sbu.append("               <SubRecord>" + "\n");
                        sbu.append("                   <Property Name=\"Name\">" + trgCol.getColumnName() + "</Property>" + "\n");
                        if (_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + com.icc.util.ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(), "")) != null)
                            sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + com.icc.util.ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(), "")) + "</Property>" + "\n");
                        else
                            sbu.append("                   <Property Name=\"SqlType\">12</Property>" + "\n");

                        String tempPrecision = "";
                        if (aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase()))
                            tempPrecision = trgCol.getPrecision();
                        else
                            tempPrecision = trgCol.getLength();

                        sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>" + "\n");
                        sbu.append("                   <Property Name=\"Scale\">" + trgCol.getScale() + "</Property>" + "\n");
                        if (trgCol.getNullableFlag().equalsIgnoreCase("Y"))
                            sbu.append("                   <Property Name=\"Nullable\">1</Property>" + "\n");
                        else
                            sbu.append("                   <Property Name=\"Nullable\">0</Property>" + "\n");

                        String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
                        if (businessRule.length() > 0) {
                            sbu.append("                   <Property Name=\"Derivation\">" + rebuildpseudoCode(businessRule).trim() + "(");
                            for (int i=0; i < mmdbTrans.getInputColumns().size(); i++) {
                                srcCol = (MMDBColumn)mmdbTrans.getInputColumns().get(i);
                                sbu.append("ALL_Join_Link" + "." + srcCol.getColumnName());
                                if (i != mmdbTrans.getInputColumns().size() - 1)
                                    sbu.append(",");
                            }
                            sbu.append(")" + "</Property>\n");

                            sbu.append("                   <Property Name=\"ParsedDerivation\">" + rebuildpseudoCode(businessRule) + "(");
                            for (int k=0; k < mmdbTrans.getInputColumns().size(); k++) {
                                srcCol = (MMDBColumn)mmdbTrans.getInputColumns().get(k);
                                sbu.append("ALL_Join_Link" + "." + srcCol.getColumnName());
                                if (k != mmdbTrans.getInputColumns().size() - 1)
                                    sbu.append(",");
                            }
                            sbu.append(")" + "</Property>\n");

                            sbu.append("                   <Property Name=\"SourceColumn\">");
                            for (int p=0; p < mmdbTrans.getInputColumns().size(); p++) {
                                srcCol = (MMDBColumn)mmdbTrans.getInputColumns().get(p);
                                sbu.append("ALL_Join_Link" + "." + srcCol.getColumnName());
                                if (p != mmdbTrans.getInputColumns().size() - 1)
                                    sbu.append(";");
                            }
                            sbu.append("</Property>\n");
                        } else {
                            sbu.append("                   <Property Name=\"Derivation\">" + "ALL_Join_Link" + "." + srcCol.getColumnName().trim() + "</Property>\n");
                            sbu.append("                   <Property Name=\"ParsedDerivation\">" + "ALL_Join_Link" + "." + srcCol.getColumnName() + "</Property>\n");
                            sbu.append("                   <Property Name=\"SourceColumn\">" + "ALL_Join_Link" + "." + srcCol.getColumnName() + "</Property>\n");
                        }

                        if (trgCol.getIdentityFlag().equalsIgnoreCase("Y"))
                            sbu.append("                   <Property Name=\"KeyPosition\">1</Property>" + "\n");
                        else
                            sbu.append("                   <Property Name=\"KeyPosition\">0</Property>" + "\n");

                        sbu.append("                   <Property Name=\"PadChar\"/>" + "\n");
                        sbu.append("               </SubRecord>" + "\n");
                    }
                }
            }
        }
        sbu.append("            </Collection>" + "\n");

        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">DiskWriteInc</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">1048576</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">BufFreeRun</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">50</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">3145728</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">QueueUpperSize</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">0</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("            </Collection>" + "\n");

        sbu.append("            <Property Name=\"LeftTextPos\">400</Property>" + "\n");
        sbu.append("            <Property Name=\"TopTextPos\">200</Property>" + "\n");

        sbu.append("        </Record>" + "\n");
    }

	private static void buildODBCComponent(StringBuilder sbu, String stgId, MMDBTable mmdbTable, String type) {

        sbu.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">" + "\n");

        sbu.append("            <Property Name=\"Name\">" + com.icc.util.ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_") + "</Property>\n");
        sbu.append("            <Property Name=\"NextID\">2</Property>\n");

        if (type.equalsIgnoreCase("SOURCE")) {
	        sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		} else if (type.equalsIgnoreCase("TARGET")) {
	        sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		}
        sbu.append("            <Property Name=\"StageType\">PxOdbc</Property>\n");

        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">db_cs</Property>\n");
		sbu.append("               </SubRecord>\n");
        sbu.append("            </Collection>\n");

        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">Execmode</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">Preserve</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("            </Collection>" + "\n");

        sbu.append("        </Record>" + "\n");

        if (type.equalsIgnoreCase("SOURCE")) {
			buildODBCComponentOutputPin(sbu, stgId + "P1", mmdbTable);
		} else if (type.equalsIgnoreCase("TARGET")) {
			buildODBCComponentInputPin(sbu, stgId + "P1", mmdbTable);
		}
	}

	private static void buildODBCComponentOutputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable) {
        sbu.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">S_" + mmdbTable.getTableName() + "_Link" + "</Property>\n");
        sbu.append("            <Property Name=\"Partner\">VOS1" + "</Property>\n");
        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">" + "\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">selection</Property>\n");
        sbu.append("                   <Property Name=\"Value\">table</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">data_source</Property>\n");
        sbu.append("                   <Property Name=\"Value\">SOURCE_DSN_NAME</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">tablename</Property>\n");
        sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmdbTable.getTableName() + "\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("            </Collection>" + "\n");

        sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">" + "\n");

        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;

        // columns already written, so each one is emitted only once
        ArrayList<String> listForDuplicates = new ArrayList<>();
        boolean duplicateFlag = false;
        Iterator<MMDBColumn> itrCol = colMap.values().iterator();
        while (itrCol.hasNext()) {
            mmdbColumn = itrCol.next();
            if (mmdbColumn != null) {
                duplicateFlag = checkForDuplicates(listForDuplicates, mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                if (duplicateFlag == true) {
                    listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                    mmdbColumn.setDataType(mmdbColumn.getDataType() == null ? "" : mmdbColumn.getDataType());
                    sbu.append("               <SubRecord>" + "\n");
                    sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>" + "\n");
                    if (_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + com.icc.util.ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) != null)
                        sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + com.icc.util.ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) + "</Property>" + "\n");
                    else
                        sbu.append("                   <Property Name=\"SqlType\">12</Property>" + "\n");
                    String tempPrecision = "";
                    if (aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
                        tempPrecision = mmdbColumn.getPrecision();
                    else
                        tempPrecision = mmdbColumn.getLength();

                    sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>" + "\n");
                    sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>" + "\n");
                    if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y"))
                        sbu.append("                   <Property Name=\"Nullable\">1</Property>" + "\n");
                    else
                        sbu.append("                   <Property Name=\"Nullable\">0</Property>" + "\n");

                    if (mmdbColumn.getIdentityFlag().equalsIgnoreCase("Y"))
                        sbu.append("                   <Property Name=\"KeyPosition\">1</Property>" + "\n");
                    else
                        sbu.append("                   <Property Name=\"KeyPosition\">0</Property>" + "\n");

                    sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
                    sbu.append("                   <Property Name=\"Group\">0</Property>\n");
                    sbu.append("                   <Property Name=\"SortKey\">0</Property>\n");
                    sbu.append("                   <Property Name=\"SortType\">0</Property>\n");
                    sbu.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
                    sbu.append("                   <Property Name=\"LevelNo\">0</Property>\n");
                    sbu.append("                   <Property Name=\"Occurs\">0</Property>\n");
                    sbu.append("                   <Property Name=\"PadNulls\">0</Property>\n");
                    sbu.append("                   <Property Name=\"SignOption\">0</Property>\n");
                    sbu.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
                    sbu.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
                    sbu.append("                   <Property Name=\"PadChar\"/>\n");
                    sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");

                    sbu.append("               </SubRecord>" + "\n");
                }
            }
        }
        sbu.append("            </Collection>" + "\n");

        sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">BufMode</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">DiskWriteInc</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">1048576</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">BufFreeRun</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">50</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">3145728</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("                <SubRecord>" + "\n");
        sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
        sbu.append("                    <Property Name=\"Name\">QueueUpperSize</Property>" + "\n");
        sbu.append("                    <Property Name=\"Value\">0</Property>" + "\n");
        sbu.append("                </SubRecord>" + "\n");
        sbu.append("            </Collection>" + "\n");

        sbu.append("            <Property Name=\"LeftTextPos\">400</Property>" + "\n");
        sbu.append("            <Property Name=\"TopTextPos\">200</Property>" + "\n");

        sbu.append("        </Record>" + "\n");
    }
}
