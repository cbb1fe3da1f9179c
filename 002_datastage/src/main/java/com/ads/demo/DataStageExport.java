/*
 * Runs one DataStage export from the command line. It sets the shared ApplicationUtil.APP_PATH,
 * fills the mapping with the given id from the app path and prints whatever
 * DataStageScenarioFinder.redirectToMappingType returns. globalMap reads three properties files
 * from the conversion directory under the app path, and it is public so other callers can build
 * the same map.
 */
package com.ads.demo;

import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.ads.mm.etl.xml.mapping.util.datastage.DataStageScenarioFinder;
import com.ads.mm.etl.xml.mapping.util.datastage.DatastageUtil_SSST;
import com.icc.util.ApplicationUtil;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

// The host's part of a DataStage export: loads the mapping, builds the globalMap and prints the job XML.
// Arguments: app path, mapping id, export type, source type, target type, join condition (the last three may be empty).
public class DataStageExport {

    public static void main(String[] args) throws Exception {
        String appPath = args[0];
        String id = args[1];
        String exportType = args[2];
        // Only the first three arguments are required, and any missing later ones become empty
        // strings.
        String srcType = args.length > 3 ? args[3] : "";
        String trType = args.length > 4 ? args[4] : "";
        String joinCondition = args.length > 5 ? args[5] : "";

        // APP_PATH is a static field, set here before the mapping is filled and exported.
        ApplicationUtil.APP_PATH = appPath;
        MMMappingUtil mmmUtil = new MMMappingUtil(appPath);
        mmmUtil.fillMappings(id);
        MMMapping mapping = mmmUtil.getMapping(id);
        System.out.println(DataStageScenarioFinder.redirectToMappingType(mapping, exportType, srcType, trType, globalMap(appPath, joinCondition)));
    }

    // the datatype maps, keyed as DatastageUtil_SSST.loadDataTypeConversionMap keys them, and the join condition when one is given
    public static HashMap<String, Object> globalMap(String appPath, String joinCondition) throws Exception {
        String dir = appPath + DatastageUtil_SSST.DATATYPE_CONVERSION_MAP_FILE_DIR;
        HashMap<String, String> conversionMap = new HashMap<String, String>();
        // Each key is prefixed with its DBMS and stripped of special characters, so a key
        // long_raw() in the Oracle file is stored as oracle.long_raw. When two keys strip to the
        // same name, the last value put is kept.
        for (String[] file : new String[][] { { "sqlserver.", "SqlServer2DSTG.properties" }, { "oracle.", "Oracle22DSTG.properties" } }) {
            Properties prop = load(dir + file[1]);
            for (String key : prop.stringPropertyNames()) {
                conversionMap.put(file[0] + ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""), prop.getProperty(key));
            }
        }
        Set<String> aMMDatatype = new TreeSet<String>();
        for (String key : load(dir + "AMMDatatype.properties").stringPropertyNames()) {
            aMMDatatype.add(ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""));
        }

        HashMap<String, Object> globalMap = new HashMap<String, Object>();
        globalMap.put("_hmDataTypeConversionMap", conversionMap);
        globalMap.put("aMMDatatype", aMMDatatype);
        // A blank or whitespace-only join condition leaves keyValueUtil out of the map.
        if (joinCondition.trim().length() != 0) {
            HashMap<String, String> keyValueUtil = new HashMap<String, String>();
            keyValueUtil.put("JOIN_CONDITION", joinCondition);
            globalMap.put("keyValueUtil", keyValueUtil);
        }
        return globalMap;
    }

    private static Properties load(String file) throws Exception {
        Properties prop = new Properties();
        // The stream is closed even when loading fails, and a missing file throws
        // FileNotFoundException to the caller.
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        return prop;
    }
}
