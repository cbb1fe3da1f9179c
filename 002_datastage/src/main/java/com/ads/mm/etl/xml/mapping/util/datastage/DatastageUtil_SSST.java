package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.icc.util.ApplicationUtil;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

// Builds a DataStage XML job export for a mapping.
public class DatastageUtil_SSST {

	public static final String DATATYPE_CONVERSION_MAP_FILE_DIR = "/WEB-INF/classes/com/ads/mm/etl/xml/prop/";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS = "DSTG";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE + 2
		+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	private static Set<String> aMMDatatype = new TreeSet<String>();

	// DataStage Job IDs
	private static final String DSTG_CONTAINER_ID = "VO";
	private static final String DSTG_CONTAINER_LOOKUP_ID = "V1";
	private static String DSTG_JOBTYPE_ID = "3";
	private static final String DSTG_JOBS_DIR = "ANALYTIX";

	//Business Rule
	private static final String BUSINESS_RULE_CONSTRAINT = "#";
	private static final HashMap DSTG_TYPE_MAP = new HashMap();

	static {
		DSTG_TYPE_MAP.put("DEFAULT", "CCustomStage");
		DSTG_TYPE_MAP.put("ERWin", "CCustomStage");
		DSTG_TYPE_MAP.put("SqlServer", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("SqlServerWindows", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("Oracle", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("DB2", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("Sybase", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("Teradata", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("ODBC", "CCustomStage");
		DSTG_TYPE_MAP.put("Netezza", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("CSV", "CCustomStage");
		DSTG_TYPE_MAP.put("ID_PALETTEUNATTACHEDSRC", "ID_PALETTEUNATTACHEDSRC");
		DSTG_TYPE_MAP.put("ID_PALETTEUNATTACHEDDST", "ID_PALETTEUNATTACHEDDST");

		DSTG_TYPE_MAP.put("MS Excel File", "CCustomStage");
		DSTG_TYPE_MAP.put("CWM_XMI_v1.1", "CCustomStage");
		DSTG_TYPE_MAP.put("XSD", "CCustomStage");
		DSTG_TYPE_MAP.put("Pervasive", "CCustomStage");
		DSTG_TYPE_MAP.put("Greenplum", "CCustomStage");
		DSTG_TYPE_MAP.put("Vertica", "CCustomStage");
		DSTG_TYPE_MAP.put("MDB", "CCustomStage");
		DSTG_TYPE_MAP.put("MySQL", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("NeoView", "CCustomStage");
		DSTG_TYPE_MAP.put("Netezza", "CCustomStage");
		DSTG_TYPE_MAP.put("SAP", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("Cloudera", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("Hortonworks", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("MapR", "CCustomStage.DRS");
		DSTG_TYPE_MAP.put("DSV", "CCustomStage");
		DSTG_TYPE_MAP.put("JSON", "CCustomStage");
		DSTG_TYPE_MAP.put("XMI", "CCustomStage");
	}

	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARTNER_LIST = new LinkedHashMap();
	private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
	private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP = new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>();
	private static LinkedHashMap<String, String> BUSINESS_RULE_LIST = new LinkedHashMap<String, String>();
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	private static boolean multiSource = false;

	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	private static String joinStgId = "";
	private static String joinInPins = "";
	private static String jnOutPin = "";

	// Final transformer stage for multisource.
	private static String finalTrStgId = "";

	// Extract SQL taken from the mapping.
	private static String mappingExtractSQL = "";
	private static boolean useExtractSQL = false;

	private static final String APPEND_SOURCE_TEXT = "S";
	private static final String APPEND_TARGET_TEXT = "S";
	private static final String APPEND_TRANSFORMATION_TEXT = "S";
	private static final String CONST_ALPHANUMERIC_REPLACEVALUE = "_";
	private static final String APPEND_TARGET_LINK = "T";
	private static void loadDataTypeConversionMap(String dbType) {
		try {
			Properties prop = new Properties();
			HashMap<String, String> hmProp = null;
			StringTokenizer stk = null;
			String str = null;
			Object obj = null;
			String key = null;

			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "SqlServer" + 2
				+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));

			Iterator itr = prop.keySet().iterator();
			while (itr.hasNext()) {
				obj = (Object) itr.next();
				key = obj != null ? obj.toString() : "";
				obj = prop.getProperty(key);
				_hmDataTypeConversionMap.put("sqlserver." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""),
					(String) obj);
			}

			prop = new Properties();
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "Oracle2" + 2
				+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			Iterator itr1 = prop.keySet().iterator();
			while (itr1.hasNext()) {
				obj = (Object) itr1.next();
				key = obj != null ? obj.toString() : "";
				obj = prop.getProperty(key);
				_hmDataTypeConversionMap.put("oracle." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""),
					(String) obj);
			}

			// loading AMM Datatype
			prop = new Properties();
			prop.load(
				new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "AMMDatatype.properties"));

			Iterator itr2 = prop.keySet().iterator();
			while (itr2.hasNext()) {
				obj = (Object) itr2.next();
				key = obj != null ? obj.toString() : "";
				aMMDatatype.add(ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String toXML(MMMapping mapping, String jobType, String srcType, String trType,
		HashMap<String, String> _DataTypeConversionMap, Set<String> _aMMDatatype) throws Exception {
		StringBuilder sbu = null;
		String strRet = null;
		SeriesHelper seriesHelper = null;

		_hmDataTypeConversionMap = _DataTypeConversionMap;
		aMMDatatype = _aMMDatatype;

		// Reset static state.
		SRC_DSTG_LIST.clear();
		TRG_DSTG_LIST.clear();
		TRANSFRMER_DSTG_LIST.clear();
		LOOKUP_DSTG_LIST.clear();
		LOOKUP_PARENT_LIST.clear();
		LOOKUP_PARTNER_LIST.clear();
		LOOKUP_TABLES_LIST.clear();
		LOOKUP_SRC_COLUMNS_MAP.clear();
		LOOKUP_SRC_COLUMNS_OBJECTS_MAP.clear();
		COMPONENT_LINKS_INFO.clear();
		srcEmpty = true;
		trgEmpty = true;
		multiSource = false;
		joinStgId = "";
		joinInPins = "";
		jnOutPin = "";
		finalTrStgId = "";

		mappingExtractSQL = "";
		useExtractSQL = false;

		BUSINESS_RULE_CONSTRAINT_FLAG = true;

		if (jobType.equalsIgnoreCase("SERVERJOB")) {
			DSTG_JOBTYPE_ID = "0";
		} else {
			DSTG_JOBTYPE_ID = "3";
		}
		// Get the extract SQL; it is used only when not empty.
		mappingExtractSQL = mapping.getMappingInfo().getSourceExtractQuery();
		if (mappingExtractSQL == null || mappingExtractSQL.equalsIgnoreCase("null")) {
			mappingExtractSQL = "";
		}

		if (null != mappingExtractSQL && mappingExtractSQL.trim().length() > 0) {
			mappingExtractSQL = ApplicationUtil
				.replaceBackslashandDoubleQuotes(ApplicationUtil.getPlainTextFromHTML(new String[] { mappingExtractSQL }));
			useExtractSQL = true;
		} else {
			useExtractSQL = false;
		}
		sbu = new StringBuilder();
		sbu.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbu.append("<DSExport>\n");
		sbu.append("    <Header CharacterSet=\"ENGLISH\" ExportingTool=\"Ascential DataStage Export\"  />\n");
		sbu.append("    <Job Identifier=\"" + mapping.getMappingInfo().getMappingName().replaceAll("\\s+", "_") + "\"" + ">\n");
		buildJobDef(sbu, mapping);
		multiSource = isMultiSource(mapping);
		seriesHelper = buildContainerDef(sbu, mapping);
		buildStagesDef(sbu, mapping, "SOURCE", seriesHelper, srcType);
		buildALLLookupStagesDef(sbu, mapping);
		buildALLSrcLookupStagesDef(sbu, mapping);

		if (multiSource) {
			buildJoinStageDef(sbu, mapping);
			buildFinalTransStageDef(sbu, mapping, seriesHelper);
		}
		buildStagesDef(sbu, mapping, "TARGET", seriesHelper, trType);
		if (!multiSource) {
			buildTransformerStageDef(sbu, mapping, seriesHelper);
		}
		sbu.append("    </Job>\n");
		sbu.append("</DSExport>");
		strRet = sbu.toString();

		// Replace the transformer output placeholders with the recorded link and stage ids.
		String transformerOutputLinkname = COMPONENT_LINKS_INFO.get("TransformerOutputLinkname");
		String transformerStgId = COMPONENT_LINKS_INFO.get("TransformerStageId");
		String transformerOutputStgId = COMPONENT_LINKS_INFO.get("TransformerOutputStageId");

		if (transformerOutputLinkname != null && transformerStgId != null && transformerOutputStgId != null) {
			strRet = strRet.replace("TransformerOutputLinkname", transformerOutputLinkname);
			strRet = strRet.replace("TransformerOutputPartner", transformerStgId + "|" + transformerOutputStgId);
		}

		sbu = null;
		return strRet;
	}

	private static void buildJobDef(StringBuilder sbu, MMMapping mapping) {
		sbu.append("        <Record Identifier=\"ROOT\" Type=\"JobDefn\" Readonly=\"0\">\n");
		sbu.append(
			"            <Property Name=\"Name\">" + mapping.getMappingInfo().getMappingName().trim() + "</Property>\n");
		sbu.append("            <Property Name=\"Container\">" + DSTG_CONTAINER_ID + "</Property>\n");
		sbu.append("            <Property Name=\"JobVersion\">56.0.0</Property>\n");
		sbu.append("            <Property Name=\"ControlAfterSubr\">0</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">AdvancedRuntimeOptions</Property>\n");
		sbu.append("                    <Property Name=\"Value\">#DSProjectARTOptions#</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("            <Property Name=\"JobType\">" + DSTG_JOBTYPE_ID + "</Property>\n");
		sbu.append("            <Property Name=\"Category\">" + DSTG_JOBS_DIR + "</Property>\n");
		sbu.append("            <Property Name=\"IsTemplate\">0</Property>\n");
		sbu.append("            <Property Name=\"CenturyBreakYear\">30</Property>\n");
		sbu.append("            <Property Name=\"NextAliasID\">2</Property>\n");
		sbu.append("            <Property Name=\"ParameterFileDDName\">DD00001</Property>\n");
		sbu.append("            <Property Name=\"ReservedWordCheck\">1</Property>\n");
		sbu.append("            <Property Name=\"Uploadable\">0</Property>\n");
		sbu.append("            <Property Name=\"PgmCustomizationFlag\">0</Property>\n");
		sbu.append("            <Property Name=\"JobReportFlag\">0</Property>\n");
		sbu.append("            <Property Name=\"AllowMultipleInvocations\">0</Property>\n");
		sbu.append("            <Property Name=\"Act2ActOverideDefaults\">0</Property>\n");
		sbu.append("            <Property Name=\"Act2ActEnableRowBuffer\">0</Property>\n");
		sbu.append("            <Property Name=\"Act2ActUseIPC\">0</Property>\n");
		sbu.append("            <Property Name=\"EnableCacheSharing\">0</Property>\n");
		sbu.append("            <Property Name=\"RuntimeColumnPropagation\">0</Property>\n");
		sbu.append("            <Property Name=\"RelStagesInJobStatus\">-1</Property>\n");
		sbu.append("            <Property Name=\"WebServiceEnabled\">0</Property>\n");
		sbu.append("            <Property Name=\"CopyLibPrefix\">ARDT</Property>\n");
		sbu.append("        </Record>\n");
	}

	private static SeriesHelper buildContainerDef(StringBuilder sbu, MMMapping mapping) throws Exception {
		SeriesHelper seriesHelper = null;
		sbu.append("        <Record Identifier=\"" + DSTG_CONTAINER_ID + "\" Type=\"ContainerView\" Readonly=\"0\">\n");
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
		sbu.append(
			"            <Property Name=\"ContainerViewSizing\">0029 0029 0832 0461 0000 0001 0000 0000</Property>\n");
		sbu.append("        </Record>\n");

		return seriesHelper;
	}

}
