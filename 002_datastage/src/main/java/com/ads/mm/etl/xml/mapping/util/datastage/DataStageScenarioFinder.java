/*
 * Picks which DataStage XML builder to run for a mapping by counting its distinct source and
 * target tables and classifying its transformations. redirectToMappingType reloads the mapping by
 * id and calls getEnvironmentNames twice, once for the source systems and once for the target
 * systems. It then calls retrieveType, which uses the label from redirectToScenario to size a
 * component count and delegates to one of four DatastageUtil builders. getEnvironmentNames writes
 * into the static dbTypes and tableNames sets, so the caller must read them between its two calls.
 * These static fields are shared by every instance, and only calls through the synchronized entry
 * point are serialized.
 */
package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.ads.mm.etl.xml.mapping.MMSystemMap;
import com.icc.util.ApplicationUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataStageScenarioFinder {

    /**
     * Each getEnvironmentNames call replaces this with a fresh set, so a reference taken earlier
     * keeps the earlier contents.
     */
    static Set<String> dbTypes = new HashSet();
    static Set<String> srcDbType = new HashSet();
    static Set<String> tgtDbType = new HashSet();
    static Set<String> tableNames = new HashSet();
    /**
     * These are passed through to the builders. redirectToMappingType fills them in, and they stay
     * empty if retrieveType is called directly on a new instance.
     */
    String exportType = "";
    String srcType = "";
    String trType = "";
    static HashMap<String, String> keyvalueUtilMap = new HashMap<>();

    /**
     * Reloads the mapping, counts its source and target tables and builds the
     * DataStage export for the matching scenario.
     *
     * @return String DataStage XML, "Nothing" or an error message
     */
    public static synchronized String redirectToMappingType(MMMapping mapping, String exportType, String srcType, String trType, HashMap globalMap) {
        // Each value is read from globalMap by key; a missing key yields null, which is passed on
        // unchanged.
        HashMap<String, String> _hmDataTypeConversionMap = (HashMap<String, String>) globalMap.get("_hmDataTypeConversionMap");
        Set<String> aMMDatatype = (Set<String>) globalMap.get("aMMDatatype");
        keyvalueUtilMap = (HashMap<String, String>) globalMap.get("keyValueUtil");
        int srcTableSize = 0;
        int tgtTableSize = 0;

        /**
         * set preserves flags, unique id flags and generate guid*
         */
        MMMappingUtil mmmUtil = new MMMappingUtil(ApplicationUtil.APP_PATH);
        mmmUtil.setGenerateUniqueId(true);
        mmmUtil.setGenerateGUID(true);
        MMDBTable.setPreserveCount(120);
        MMDBColumn.setPreserveCount(200);
        MMMappingUtil.setPreserveCount(100);

        try {
            // Reloads the mapping by its id into mmmUtil. On failure the exception message is
            // returned in place of XML and no scenario is chosen.
            mmmUtil.fillMappings(mapping.getMappindId() + "");
        } catch (Exception ex) {
            Logger.getLogger(DataStageScenarioFinder.class.getName()).log(Level.SEVERE, null, ex);
            return ex.getMessage();
        }
        // The reloaded copy replaces the argument, so the source and target systems below come
        // from mmmUtil.
        mapping = mmmUtil.getMapping(mapping.getMappindId() + "");
        DataStageScenarioFinder dataStageScenarioFinder = new DataStageScenarioFinder();
        dataStageScenarioFinder.exportType = exportType;
        dataStageScenarioFinder.srcType = srcType;
        dataStageScenarioFinder.trType = trType;

        dataStageScenarioFinder.getEnvironmentNames(mapping.getMappingUtil().getSourceSystems());

        // This must be captured before the second getEnvironmentNames call, which assigns new
        // sets. srcDbType therefore keeps the source set, and tableNames.size() here is the
        // distinct source-table count.
        srcDbType = dbTypes;

        srcTableSize = tableNames.size();

        dataStageScenarioFinder.getEnvironmentNames(mapping.getMappingUtil().getTargetSystems());

        tgtDbType = dbTypes;
        tgtTableSize = tableNames.size();

        return dataStageScenarioFinder.retrieveType(srcTableSize, tgtTableSize, mapping, _hmDataTypeConversionMap, aMMDatatype);
    }

    /**
     * Chooses the builder from the table counts: 1 and 1 goes to SSST, many sources to one target
     * goes to MSST, one source to many targets goes to SSMT, and many to many goes to MSMT. Any
     * other pair, such as 0 tables on one side, returns "Nothing".
     */
    public String retrieveType(int srcTblSize, int tgtTblSize, MMMapping mapping, HashMap<String, String> dataTypeConversionMap, Set<String> mmDatatypeSet) {

        int noOfComponents = 5;
        String type = redirectToScenario(mapping.getTransformations());
        try {
            if (srcTblSize == 1 && tgtTblSize == 1) {
                return DatastageUtil_SSST.toXML(mapping, exportType, srcType, trType, dataTypeConversionMap, mmDatatypeSet);
            } else if (srcTblSize > tgtTblSize && tgtTblSize == 1) {
                if (type.trim().equals("with Only Business Rule") || type.trim().equals("No Business & No lookUp")) {
                    // For example, three source tables with only a lookup give 3 + 5 = 8
                    // components, and with no rule and no lookup they give 3 + 3 = 6.
                    noOfComponents = srcTblSize + 3;
                } else if (type.trim().equals("with Only LookUp") || type.trim().equals("with businessRule and  LookUp") || type.trim().equals("with Hash")) {
                    noOfComponents = srcTblSize + 5;
                } else {
                    noOfComponents = srcTblSize + 5;
                }
                return DatastageUtil_MSST.toXML(mapping, exportType, srcType, trType, noOfComponents, type, dataTypeConversionMap, mmDatatypeSet);

            } else if (srcTblSize < tgtTblSize && srcTblSize == 1) {
                return DatastageUtil_SSMT.toXML(mapping, exportType, srcType, trType, tgtTblSize, dataTypeConversionMap, mmDatatypeSet);
            } else if (srcTblSize > 1 && tgtTblSize > 1) {

                // The untrimmed strings compared here match redirectToScenario's return values
                // exactly. For example, 2 sources and 3 targets with a business rule only give 2 +
                // 2 + 3 = 7 components.
                if (type.equals(" with Only Business Rule ") || type.trim().equals("No Business & No lookUp")) {
                    noOfComponents = srcTblSize + 2 + tgtTblSize;

                } else if (type.trim().equals("with Only LookUp") || type.trim().equals("with businessRule and  LookUp") || type.equals(" with Hash")) {
                    noOfComponents = srcTblSize + 4 + tgtTblSize;

                } else {
                    noOfComponents = srcTblSize + 5 + tgtTblSize;

                }

                return DatastageUtil_MSMT.toXML(mapping, exportType, srcType, trType, noOfComponents, srcTblSize, tgtTblSize, type, dataTypeConversionMap, mmDatatypeSet);
            } else {
                return "Nothing";
            }
        } catch (Exception e) {
            // Any builder exception is printed and its message returned as the result, so the
            // caller gets a string in every case.
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Scans every transformation, where an empty string means the business rule or lookup
     * condition is absent. The labels keep their leading spaces, so callers compare them either
     * trimmed or as exact text.
     */
    public String redirectToScenario(MMMappingTransformationMap tMap) {
        boolean businessRule = false;
        boolean lookupCondition = false;
        for (MMMappingTransformation tr : tMap) {
            if (!tr.getBussinessRule().equals("")) {
                businessRule = true;
            }

            if (!tr.getTransLookupCondition().equals("")) {
                lookupCondition = true;
            }
            if (businessRule) {
                // A '#' in a business rule returns " with Hash" at once, ahead of the lookup
                // tally, so a mapping with both a hashed rule and lookups is still labelled hash.
                if (tr.getBussinessRule().contains("#")) {
                    return " with Hash";
                }
            }
        }

        if (businessRule == true && lookupCondition == false) {
            return " with Only Business Rule ";
        } else if (businessRule == false && lookupCondition == true) {
            return " with Only LookUp";
        } else if (businessRule == true && lookupCondition == true) {
            return " with businessRule and  LookUp";
        } else {
            return " No Business & No lookUp";
        }
    }

    /**
     * Collects DBMS types and table names across all systems and environments in the map, skipping
     * null entries and environments with a blank name. Names are deduplicated, so a table ORDERS
     * held in two environments counts once.
     */
    public void getEnvironmentNames(MMSystemMap smap) {
        dbTypes = new HashSet<>();
        tableNames = new HashSet<>();

        for (MMDBSystem sys : smap.values()) {
            if (sys != null) {
                for (MMDBEnvironment env : sys.getEnvironmentMap().values()) {
                    if (env != null && env.getEnvironmentName().trim().length() != 0) {
                        dbTypes.add(env.getDBMSType());
                        for (MMDBTable table : env.getTableMap().values()) {
                            if (table != null) {
                                tableNames.add(table.getTableName());
                            }
                        }
                    }
                }
            }
        }
    }
}
