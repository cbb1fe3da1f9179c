package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import java.util.ArrayList;

public class SSISUtil {
    private static String PARENT_TAG = "Package\\Data Flow Task\\";
    private static String sourceDbType = "OLE DB";

    private static String transformationToXMLWithCopyColumnForInput(MMMapping mapping, MMDBTable mmdbTable,
            MMDBColumn mmdbColumn, MMDBEnvironment mmdbEnvironment) {
        String pseudoCode = null;
        String lookupOn = null;
        String transLookupCondition = null;
        String mappingId = mapping.getMappindId();
        StringBuffer tt = new StringBuffer();
        mmdbColumn.getCopyDerviedColumnCount(mappingId);
        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + mmdbEnvironment.getEnvironmentName()
                + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
        String derivedColumnInputRefId = derivedColumnComponentRefId + ".Inputs[Derived Column - "
                + mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_")
                + " Input]";
        MMDBColumn tempColumn = mmdbColumn;
        int drvCount = 0;
        MMMappingTransformationMap mMMappingTransformationMap = tempColumn.getTransformations(mappingId);
        for (MMMappingTransformation mmt : mMMappingTransformationMap) {
            for (MMDBColumn col : mmt.getInputColumns()) {
                if (!(col.getColumnName().equalsIgnoreCase(tempColumn.getColumnName()) && tempColumn.getParentTable()
                        .getTableName().equalsIgnoreCase(col.getParentTable().getTableName())))
                    continue;
                pseudoCode = getPseudoCode(mmt);
                if (pseudoCode == null || pseudoCode.trim().length() <= 0)
                    continue;
                lookupOn = getLookupOn(mmt);
                transLookupCondition = getTransLookupCondition(mmt);
                String derivedColumnInputColumnRefId = derivedColumnInputRefId + ".Columns[DEV_"
                        + mmdbColumn.getColumnName().toLowerCase() + "_" + ++drvCount + "]";
                String derivedColumnInputLineageId = PARENT_TAG + "Copy Column - " + mmdbTable.getTableName()
                        + ".Outputs[Copy Column - " + mmdbTable.getTableName() + " Output].Columns[CPY_DEV_"
                        + mmdbColumn.getColumnName().toLowerCase() + "_" + (drvCount) + "]";
                String derivedColumnInputLineageIdFromLookup = PARENT_TAG
                        + "Lookup.Outputs[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase()
                        + "]";
                if (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0) {
                    if (SSISUtil.getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
                        tt.append("                                                  <inputColumn refId=\""
                                + derivedColumnInputColumnRefId + "\" cachedName=\"" + mmdbColumn.getColumnName()
                                + "\" cachedDataType=\"" + SSISUtil
                                .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" cachedLength=\"" + 0 + "\" cachedCodepage=\"" + SSISUtil
                                .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" lineageId=\"" + derivedColumnInputLineageIdFromLookup + "\"/>\n");
                    } else {
                        tt.append("                                                  <inputColumn refId=\""
                                + derivedColumnInputColumnRefId + "\" cachedName=\"" + mmdbColumn.getColumnName()
                                + "\" cachedDataType=\"" + SSISUtil
                                .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" cachedLength=\"" + SSISUtil.getDataLength(mmdbEnvironment.getDBMSType(),
                                mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" cachedCodepage=\""
                                + SSISUtil.getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" lineageId=\"" + derivedColumnInputLineageIdFromLookup + "\"/>\n");
                    }
                } else if (SSISUtil.getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
                    tt.append("                                                  <inputColumn refId=\""
                            + derivedColumnInputColumnRefId + "\" cachedName=\"" + mmdbColumn.getColumnName()
                            + "\" cachedDataType=\"" + SSISUtil
                            .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" cachedLength=\""
                            + 0 + "\" cachedCodepage=\"" + SSISUtil
                            .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" lineageId=\""
                            + derivedColumnInputLineageId + "\"/>\n");
                } else {
                    tt.append("                                                  <inputColumn refId=\""
                            + derivedColumnInputColumnRefId + "\" cachedName=\"" + mmdbColumn.getColumnName()
                            + "\" cachedDataType=\"" + SSISUtil
                            .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                            + "\" cachedLength=\"" + SSISUtil.getDataLength(mmdbEnvironment.getDBMSType(),
                            mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" cachedCodepage=\""
                            + SSISUtil.getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                            + "\" lineageId=\"" + derivedColumnInputLineageId + "\"/>\n");
                }
            }
        }
        return tt.toString();
    }

    private static String transformationToXMLWithCopyColumnForOutput(MMMapping mapping, MMDBTable mmdbTable,
            MMDBColumn mmdbColumn, MMDBEnvironment mmdbEnvironment) {
        String pseudoCode = null;
        String lookupOn = null;
        String transLookupCondition = null;
        String mappingId = mapping.getMappindId();
        StringBuffer tt = new StringBuffer();
        int count = mmdbColumn.getCopyDerviedColumnCount(mappingId) + mmdbColumn.getCopyColumnCount(mappingId);
        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - "
                + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
        String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - "
                + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";
        MMDBColumn tempColumn = mmdbColumn;
        MMMappingTransformationMap mMMappingTransformationMap = tempColumn.getTransformations(mappingId);
        for (MMMappingTransformation mmt : mMMappingTransformationMap) {
            for (MMDBColumn col : mmt.getInputColumns()) {
                if (col.getColumnName().equalsIgnoreCase(tempColumn.getColumnName()) && tempColumn.getParentTable()
                        .getTableName().equalsIgnoreCase(col.getParentTable().getTableName())) {
                    pseudoCode = getPseudoCode(mmt);
                    if (pseudoCode == null || pseudoCode.trim().length() <= 0 || pseudoCode.equals("")) {
                        continue;
                    }
                    lookupOn = getLookupOn(mmdbColumn, mappingId);
                    transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
                    boolean lookupConsidered = lookupOn.trim().length() > 0
                            || transLookupCondition.trim().length() > 0;
                    String expressionWithId = pseudoCode, expressionFriendly = pseudoCode;
                    if (pseudoCode != null && pseudoCode.trim().length() > 0) {
                        // Replace positional placeholders %1, %2, ... with input column ids and names
                        int o = 1;
                        Object[] colArr = mmdbColumn.getTransformation(mappingId).getInputColumns().toArray();
                        for (int m = 0; m < colArr.length; m++) {
                            MMDBColumn col1 = ((MMDBColumn) colArr[m]);
                            if (lookupConsidered) {
                                expressionWithId = expressionWithId
                                        .replaceAll("%" + o, "#" + col1.getPreservedId(166));
                            } else {
                                expressionWithId = expressionWithId.replaceAll("%" + o, "#" + col1.getId());
                            }
                            expressionFriendly = expressionFriendly.replaceAll("%" + o, col1.getColumnName());
                            o++;
                        }
                        if (expressionFriendly.equals(pseudoCode)) {
                            if (lookupConsidered) {
                                expressionWithId = pseudoCode + "(#" + mmdbColumn.getPreservedId(166) + ")";
                            } else {
                                expressionWithId = pseudoCode + "(#" + mmdbColumn.getId() + ")";
                            }
                            expressionFriendly = pseudoCode + "(" + mmdbColumn.getColumnName() + ")";
                        }
                    }
                    String derivedColumnOutputColumnsRefId = derivedColumnOutputRefId + ".Columns["
                            + mmdbColumn.getColumnName().toLowerCase() + "]";
                    if (lookupConsidered) {
                        if (SSISUtil.getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
                            tt.append("                                                  <outputColumn refId=\""
                                    + derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_" + mmdbColumn
                                    .getColumnName() + "\" lineageId=\"" + derivedColumnOutputColumnsRefId
                                    + "\" length=\"" + 0 + "\" dataType=\"" + SSISUtil
                                    .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" "
                                    + "codePage=\"" + SSISUtil
                                    .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                    + "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n");
                            tt.append("                                                       <properties>\n");
                            tt.append(
                                    "                                                            <property name=\"Expression\" dataType=\""
                                            + SSISUtil
                                            .getExpressionDataType(mmdbEnvironment.getDBMSType(),
                                                    mmdbColumn.getDataType())
                                            + "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
                                            + expressionFriendly + "]]></property>\n");
                            tt.append(
                                    "                                                            <property name=\"FriendlyExpression\" dataType=\""
                                            + SSISUtil
                                            .getExpressionDataType(mmdbEnvironment.getDBMSType(),
                                                    mmdbColumn.getDataType())
                                            + "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
                                            + expressionFriendly + "]]></property>\n");
                            tt.append("                                                       </properties>\n");
                            tt.append("                                                  </outputColumn>\n");
                        } else {
                            tt.append("                                                  <outputColumn refId=\""
                                    + derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_" + mmdbColumn
                                    .getColumnName() + "\" lineageId=\"" + derivedColumnOutputColumnsRefId
                                    + "\" length=\"" + SSISUtil.getDataLength(mmdbEnvironment.getDBMSType(),
                                    mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" dataType=\"" + SSISUtil
                                    .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" "
                                    + "codePage=\"" + SSISUtil
                                    .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                    + "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n");
                            tt.append("                                                       <properties>\n");
                            tt.append(
                                    "                                                            <property name=\"Expression\" dataType=\""
                                            + SSISUtil
                                            .getExpressionDataType(mmdbEnvironment.getDBMSType(),
                                                    mmdbColumn.getDataType())
                                            + "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
                                            + expressionFriendly + "]]></property>\n");
                            tt.append(
                                    "                                                            <property name=\"FriendlyExpression\" dataType=\""
                                            + SSISUtil
                                            .getExpressionDataType(mmdbEnvironment.getDBMSType(),
                                                    mmdbColumn.getDataType())
                                            + "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
                                            + expressionFriendly + "]]></property>\n");
                            tt.append("                                                       </properties>\n");
                            tt.append("                                                  </outputColumn>\n");
                        }
                    } else if (SSISUtil.getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
                        tt.append("                                                  <outputColumn refId=\""
                                + derivedColumnOutputColumnsRefId + "\" name=\"DEV_" + mmdbColumn.getColumnName()
                                + "\" lineageId=\"" + derivedColumnOutputColumnsRefId + "\" length=\"" + 0
                                + "\" dataType=\"" + SSISUtil
                                .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" "
                                + "codePage=\"" + SSISUtil
                                .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n");
                        tt.append("                                                       <properties>\n");
                        tt.append(
                                "                                                            <property name=\"Expression\" dataType=\""
                                        + SSISUtil
                                        .getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                        + "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
                                        + expressionFriendly + "]]></property>\n");
                        tt.append(
                                "                                                            <property name=\"FriendlyExpression\" dataType=\""
                                        + SSISUtil
                                        .getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                        + "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
                                        + expressionFriendly + "]]></property>\n");
                        tt.append("                                                       </properties>\n");
                        tt.append("                                                  </outputColumn>\n");
                    } else {
                        tt.append("                                                  <outputColumn refId=\""
                                + derivedColumnOutputColumnsRefId + "\" name=\"DEV_" + mmdbColumn.getColumnName()
                                + "\" lineageId=\"" + derivedColumnOutputColumnsRefId + "\" length=\"" + SSISUtil
                                .getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
                                        mmdbColumn.getLength()) + "\" dataType=\"" + SSISUtil
                                .getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" "
                                + "codePage=\"" + SSISUtil
                                .getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                + "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n");
                        tt.append("                                                       <properties>\n");
                        tt.append(
                                "                                                            <property name=\"Expression\" dataType=\""
                                        + SSISUtil
                                        .getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                        + "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
                                        + expressionFriendly + "]]></property>\n");
                        tt.append(
                                "                                                            <property name=\"FriendlyExpression\" dataType=\""
                                        + SSISUtil
                                        .getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
                                        + "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
                                        + expressionFriendly + "]]></property>\n");
                        tt.append("                                                       </properties>\n");
                        tt.append("                                                  </outputColumn>\n");
                    }
                }
            }
        }
        return tt.toString();
    }

    private static String putErrorForDerived(MMDBTable mmdbTable, String derivedColumnInputRefId) {
        String outErrorRef = "Package\\Data Flow Task\\Derived Column.Outputs[Derived Column Error Output - "
                + mmdbTable.getTableName() + "]";
        StringBuilder tt = new StringBuilder();
        tt.append(
                "             <output\n                         refId=\"" + outErrorRef + "\"\n" + "                         name=\"Derived Column Error Output\"\n"
                        + "                         description=\"Error Output of the Derived Column Transformation\"\n"
                        + "                         exclusionGroup=\"1\"\n" + "                         synchronousInputId=\""
                        + derivedColumnInputRefId + "\"\n" + "                         isErrorOut=\"true\">\n");
        tt.append("    <outputColumns>\n");
        tt.append("                    <outputColumn  \n");
        tt.append("\t\t     refId=\"" + outErrorRef + "-1]\"\n");
        tt.append("                      name=\"ErrorCode\"\n");
        tt.append("                      lineageId=\"" + outErrorRef + "-1]\"\n");
        tt.append("                      dataType=\"i4\"\n");
        tt.append("                      specialFlags=\"1\" />\n");
        tt.append("                    <outputColumn \n");
        tt.append("                      refId=\"" + outErrorRef + "-2]\"\n");
        tt.append("                      name=\"ErrorColumn\"\n");
        tt.append("                      lineageId=\"" + outErrorRef + "-2]\"\n");
        tt.append("                      dataType=\"i4\"\n");
        tt.append("                      specialFlags=\"2\" />\n");
        tt.append(" </outputColumns>\n");
        tt.append("</output>\n");
        return tt.toString();
    }

    private static ArrayList pathSourceToDerivedColumn(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping,
            ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        String srcComponentRefId = PARENT_TAG + sourceDbType + " Source - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + sourceDbType + " Source - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";
        String destComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "Derived Column - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(41));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\""
                + "OLE DB Source - " + srcEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),
                "_") + " Output" + "\" description=\"Source To Dervied Column\" " + "startId=\""
                + srcComponentOutputRefId + "\" endId=\"" + destComponentIntputRefId + "\"/>");
        return alRet;
    }
}
