package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import java.util.ArrayList;

/**
 * Builds SSIS path and component XML fragments that connect source, derived column, copy column,
 * union, multicast and destination components.
 */

public class SSISUtil {
    private static String PARENT_TAG = "Package\\Data Flow Task\\";
    private static String sourceDbType = "OLE DB";

    private static ArrayList pathDerivedColumnToCopyColumn(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String startId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String copyColumnComponentRefId = PARENT_TAG + "Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String endId = copyColumnComponentRefId + ".Inputs[Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(42) + "=>" + mmdbInCol.getParentTable().getPreservedId(70));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Derived Columns\" description=\"Derived Column To Copy Column\" startId=\"" + startId + "\" endId=\"" + endId + "\"/>");

        return(alRet);
    } //pathDerivedColumnToCopyColumn

    private static ArrayList pathCopyColumnToUnion(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(71) + "=>" + mmdbInCol.getParentTable().getPreservedId(50));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Copy Column\" description=\"Copy Coolumn To Union All\" startId=\"" + mmdbInCol.getParentTable().getPreservedId(71) + "\" endId=\"" + mmdbInCol.getParentTable().getPreservedId(50) + "\"/>");
        return(alRet);
    } //pathCopyColumnToUnion


    private static ArrayList pathCopyColumnToMultiCast(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(71) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Copy Column\" description=\"Copy Column To Multicast\" startId=\"" + mmdbInCol.getParentTable().getPreservedId(71) + "\" endId=\"" + mapping.getPreservedId(5) + "\"/>");
        return(alRet);
    } //pathCopyColumnToMultiCast


    private static ArrayList pathCopyColumnToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String copyColumnComponentRefId = PARENT_TAG + "Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String startId = copyColumnComponentRefId + ".Outputs[Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String endId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(71) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Copy Column\" description=\"Copy Column To Target\" startId=\"" + startId + "\" endId=\"" + endId + "\"/>");
        return(alRet);
    } //pathCopyColumnToTarget

    private static StringBuffer addErrorForDerivedColumn(MMDBEnvironment mmdbEnvironment, MMDBTable mmdbTable, MMDBColumn mmdbColumn, String pseudoCode) {
        StringBuffer tt = new StringBuffer();

        tt.append("                                                  <outputColumn refId=\"" + mmdbColumn.getPreservedId(41) + "\" name=\"DEV_" + mmdbColumn.getColumnName() + "\" lineageId=\"" + mmdbColumn.getPreservedId(41) + "\" length=\"" + getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" dataType=\"" + SSISUtil.getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" " +
                   "codePage=\"" + SSISUtil.getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n" );
        tt.append("                                                       <properties>\n");
        tt.append("                                                            <property name=\"Expression\" dataType=\"" + getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA[" + pseudoCode + "]]></property>\n");
        tt.append("                                                            <property name=\"FriendlyExpression\" dataType=\"" + getExpressionDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA[" + pseudoCode + "]]></property>\n" );
        tt.append("                                                       </properties>\n");
        tt.append("                                                  </outputColumn>\n");
        return(tt);
    }


    private static ArrayList pathUnionToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String unionAllComponentRefId = PARENT_TAG + "Union All";
        String unionToTargetStartId = unionAllComponentRefId + ".Outputs[Union All Output]";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String unionToTargetEndId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mapping.getPreservedId(1) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Union All Output\" description=\"Union All To Target\" startId=\"" + unionToTargetStartId + "\" endId=\"" + unionToTargetEndId + "\"/>");
        return(alRet);
    } //pathUnionToTarget


    private static ArrayList pathUnionToMultiCast(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String startId = PARENT_TAG + "Union All.Outputs[Union All Output]";
        String endId = PARENT_TAG + "Multicast.Inputs[Multicast Input]";

        alRet.add(mapping.getPreservedId(1) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Union All Output\" description=\"Union All To Multicast\" startId=\"" + startId + "\" endId=\"" + endId + "\"/>");
        return(alRet);
    } //pathUnionToMultiCast


    private static ArrayList pathMultiCastToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String multicastMulticastToTargetStartId = PARENT_TAG + "Multicast.Outputs[Multicast - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Output]";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String multicastMulticastToTargetEndId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbOutCol.getParentTable().getPreservedId(51) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Multicast Output - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + "\" description=\"Multicast To Target\" startId=\"" + multicastMulticastToTargetStartId + "\" endId=\"" + multicastMulticastToTargetEndId + "\"/>");
        return(alRet);
    } //pathMultiCastToTarget

    private static ArrayList pathSourceToUnion(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String trgEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String componentRefId = PARENT_TAG + sourceDbType + " Source - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String sourceToUnionStartId = componentRefId + ".Outputs[" + sourceDbType + " Source - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String unionAllComponentRefId = PARENT_TAG + "Union All";
        String sourceToUnionEndId = unionAllComponentRefId + " - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + ".Inputs[Union All - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(50));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output\" description=\"Source To Union All\" startId=\"" + sourceToUnionStartId + "\" endId=\"" + sourceToUnionEndId + "\"/>");


        return(alRet);
    } //pathSourceToUnion


    private static ArrayList pathSourceToMultiCast(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String multicastStartId = PARENT_TAG + "OLE DB Source - " + srcEnvStr + mmdbInCol.getParentTable().getTableName() + ".Outputs[OLE DB Source - " + srcEnvStr + mmdbInCol.getParentTable().getTableName() + " Output]";
        String multicastEndId = PARENT_TAG + "Multicast.Inputs[Multicast Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output\" description=\"Source To Multicast\" startId=\"" + multicastStartId + "\" endId=\"" + multicastEndId + "\"/>");

        return(alRet);
    } //pathSourceToMultiCast


    private static ArrayList pathDerivedColumnToMultiCast(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String derivedColumnToMultiCastStartId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String derivedColumnToMultiCastEndId = PARENT_TAG + "Multicast.Inputs[Multicast Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(42) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Derived Columns\" description=\"Dervied Column To Multicast\" startId=\"" + derivedColumnToMultiCastStartId + "\" endId=\"" + derivedColumnToMultiCastEndId + "\"/>");

        return(alRet);
    } //pathDerivedColumnToMultiCast

    private static ArrayList pathDerivedColumnToUnion(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String derivedColumnToUnionStartId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String unionAllComponentRefId = PARENT_TAG + "Union All";
        String derivedColumnToUnionEndId = unionAllComponentRefId + " - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + ".Inputs[Union All - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(42) + "=>" + mmdbInCol.getParentTable().getPreservedId(50));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Derived Columns\" description=\"Derived Column To Union All\" startId=\"" + derivedColumnToUnionStartId + "\" endId=\"" + derivedColumnToUnionEndId + "\"/>");

        return(alRet);
    } //pathDerivedColumnToUnion

    private static ArrayList pathDerivedColumnToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        String scrEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(42) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Derived Columns\" description=\"Derived Column To Target\" startId=\"" + derivedColumnOutputRefId + "\" endId=\"" + destComponentIntputRefId + "\"/>");

        return(alRet);
    } //pathDerivedColumnToTarget

    private static ArrayList pathSourceToCopyColumn(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String startId;
        String scrEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        startId = PARENT_TAG + "OLE DB Source - " + scrEnvStr + mmdbInCol.getParentTable().getTableName() + ".Outputs[OLE DB Source - " + mmdbInCol.getParentTable().getTableName() + " Output]";

        String copyColumnComponentRefId = PARENT_TAG + "Copy Column - " + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String endid = copyColumnComponentRefId + ".Inputs[Copy Column - " + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(70));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " + scrEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output\" description=\"Source To Copy Column\" startId=\"" + startId + "\" endId=\"" + endid + "\"/>");

        return(alRet);
    } //pathSourceToCopyColumn
} //SSISUtil
