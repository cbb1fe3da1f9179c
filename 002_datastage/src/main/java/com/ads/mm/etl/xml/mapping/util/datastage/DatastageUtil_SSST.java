/*
 * Builds a DataStage job export (an XML string) from one mapping, laying out its source, lookup,
 * transformer, join and target stages and linking them with named pins. toXML resets the static
 * state and then appends these records in order: the job record, the container view with its stage
 * layout, source stages, lookup stages, lookup-table stages, then join and final transformer
 * (multi-source) and target stages, then per-source transformers (single-source). buildStagesInfo
 * assigns every stage id (VOS<n>, VOL<n>, V1S<n>) and fills static maps that each later builder
 * reads to compute Partner references such as "VOS2|VOS2P1". Pin builders record link names and
 * partners in COMPONENT_LINKS_INFO, which later builders read and which toXML uses to fill marker
 * text after the document is complete. Column SqlType and precision come from a data type
 * conversion map and a set of known types, which the caller passes in or loadDataTypeConversionMap
 * reads from property files.
 */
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
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMColumnMap;
import java.util.ArrayList;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import java.util.Map;

// Builds a DataStage XML job export for a mapping.
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DatastageUtil_SSST {

	// Directory, relative to MMMappingUtil.getAppPath(), that loadDataTypeConversionMap reads its
	// property files from. It is appended straight after the application path, so it must keep its
	// leading and trailing slashes.
	public static final String DATATYPE_CONVERSION_MAP_FILE_DIR = "/WEB-INF/classes/com/ads/mm/etl/xml/prop/";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG = "DSTG";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	// String concatenation turns the int 2 into text, so the full value is
	// "DBTYPE2DSTG.properties".
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE + 2
		+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;
	// Conversion table for column SqlType values. Keys are "<DBMS type in lower case>.<data type
	// without special characters>" and values are the SqlType text written into column subrecords.
	// toXML replaces the whole map with the one the caller passes, so anything loaded earlier is
	// dropped for that run.
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	// Data type names whose columns write their precision as the Precision property. Columns of
	// any other type write their length instead. toXML replaces this set with the caller's set.
	private static Set<String> aMMDatatype = new TreeSet<String>();

	// DataStage Job IDs
	private static final String DSTG_CONTAINER_ID = "VO";
	private static final String DSTG_CONTAINER_LOOKUP_ID = "V1";
	// Not final: toXML sets it to "0" for SERVERJOB and "3" for any other job type. Almost every
	// builder branches on whether it equals "3", so it must be set before any stage is written.
	private static String DSTG_JOBTYPE_ID = "3";
	// Written as the job's Category property in buildJobDef.
	private static final String DSTG_JOBS_DIR = "ANALYTIX";

	//Business Rule
	private static final String BUSINESS_RULE_CONSTRAINT = "#";
	// Maps an environment's DBMS type to a stage class name. Lookups use the exact key case, and
	// unknown types fall back to the DEFAULT entry through getOrDefault. buildStagesInfo uses the
	// result only for the StageTypes layout list. buildStagesDef uses it to choose which component
	// builder writes the stage.
	private static final HashMap DSTG_TYPE_MAP = new HashMap();

	static {
		// Entries ending in ".DRS" are always written by buildDRSComponent. Plain CCustomStage
		// entries become file components for file-like DBMS types. Other CCustomStage entries
		// become ODBC stages on job type 3 and DRS stages on other job types.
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
		// These two keys map to themselves so that the EMPTY tables created in buildStagesInfo
		// resolve, through buildStagesDef, to the unattached source or destination builders.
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

	// Source stage id ("VOS" plus a number) to its MMDBTable, in insertion order. buildStagesDef
	// walks it in this order, and its 1-based position becomes the stageCount that pin builders
	// use to work out transformer numbers.
	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	// Target stage id to target MMDBTable. Ids continue the numbering after the source tables, for
	// example VOS1 when there is one source.
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	// Transformer stage id to the source table it reads. Entries are made in source-table order,
	// so the n-th transformer pairs with source stage VOS<n> through the transCount counters used
	// in the transformer builders.
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	// lookup stage id -> map of source stage id to source count
	private static LinkedHashMap LOOKUP_DSTG_LIST = new LinkedHashMap();
	// Source stage id to the id of its lookup stage, for example "VOS0" to "VOL0". Partner strings
	// are built from these values by adding pin suffixes such as P1, P2 or P3.
	private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
	// Reverse of LOOKUP_PARENT_LIST: lookup stage id to the source stage id it reads from.
	private static LinkedHashMap LOOKUP_PARTNER_LIST = new LinkedHashMap();
	// Source stage id to a LinkedHashMap of lookup-table stage ids (V1S<n>) and the MMDBTable
	// objects that findALLLookupsPERTable builds for them.
	private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
	// Key is "<source table>.<column>" for a source column whose transformation has a lookup
	// condition. Value is that transformation's lookup column name. findALLLookupsPERTable fills
	// it.
	private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP = new LinkedHashMap<String, String>();
	// Scratch registry of the most recent link names, partners and stage ids written by each kind
	// of pin. Every put overwrites the previous value, so a reader sees the last pin of that kind
	// built so far. This is why the order of calls in toXML matters.
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
	// Same keys as LOOKUP_SRC_COLUMNS_MAP, mapped to the column objects of the lookup table that
	// findALLLookupsPERTable builds. Derivations use them to name the lookup column.
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>();
	// Function-name-to-text table read by rebuildpseudoCode only when it is non-empty. Keys are
	// compared with the upper-cased function name.
	private static LinkedHashMap<String, String> BUSINESS_RULE_LIST = new LinkedHashMap<String, String>();
	// Both start true for each run and become false in buildStagesInfo once a non-null source or
	// target table is found. Pin builders use the two flags to choose partners and to decide
	// whether to write a Partner property at all.
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	// True when the mapping has more than one source table. toXML sets it through isMultiSource
	// before building the layout, and buildStagesInfo recomputes it after the source walk.
	private static boolean multiSource = false;

	// Boolean to identify business rule has constraint or not
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	// Join stage id, set by buildStagesInfo in multi-source mode to "VOS" followed by (stage count
	// + number of transformer entries).
	private static String joinStgId = "";
	// Pipe-separated list of transformer output pins ("VOS<n>P2"). buildTransformerStageDef
	// extends it in its multi-source branch.
	private static String joinInPins = "";
	// Join output pin id, set by buildJoinStageDef to joinStgId + "P" + (number of transformer
	// entries + 1).
	private static String jnOutPin = "";

	// Final transformer stage for multisource.
	private static String finalTrStgId = "";

	// Extract SQL taken from the mapping.
	private static String mappingExtractSQL = "";
	// True when the mapping's extract query is non-blank after the null normalisation in toXML. It
	// makes DRS output pins list the columns of every source table, and in multi-source mode it
	// switches stage and link names to MULTI_TABLES_DATASET forms.
	private static boolean useExtractSQL = false;

	private static final String APPEND_SOURCE_TEXT = "S";
	private static final String APPEND_TARGET_TEXT = "S";
	private static final String APPEND_TRANSFORMATION_TEXT = "S";
	private static final String CONST_ALPHANUMERIC_REPLACEVALUE = "_";
	private static final String APPEND_TARGET_LINK = "T";
	// Fills the static conversion map and type set from three property files under the application
	// path: a SqlServer file, an Oracle file and AMMDatatype.properties. The dbType argument does
	// not affect which files are read. Any failure, such as a missing file, is printed and
	// swallowed, and entries loaded before the failure stay in the maps.
	private static void loadDataTypeConversionMap(String dbType) {
		try {
			Properties prop = new Properties();
			HashMap<String, String> hmProp = null;
			StringTokenizer stk = null;
			String str = null;
			Object obj = null;
			String key = null;

			// The path is built by plain concatenation, so for the first file the name ends in
			// "SqlServer2DSTG.properties".
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "SqlServer" + 2
				+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));

			Iterator itr = prop.keySet().iterator();
			while (itr.hasNext()) {
				obj = itr.next();
				// A null key becomes "" so that getProperty and the key normalisation still
				// receive a string.
				key = obj != null ? obj.toString() : "";
				obj = prop.getProperty(key);
				// Keys become "sqlserver.<type without special characters>". The file key is not
				// lower-cased here, while readers lower-case the column data type before the
				// lookup, so only keys written in lower case in the file can match.
				_hmDataTypeConversionMap.put("sqlserver." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""),
					(String) obj);
			}

			prop = new Properties();
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "Oracle2" + 2
				+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			Iterator itr1 = prop.keySet().iterator();
			while (itr1.hasNext()) {
				obj = itr1.next();
				key = obj != null ? obj.toString() : "";
				obj = prop.getProperty(key);
				// Same normalisation as above, with the "oracle." prefix. Readers build the prefix
				// from the environment's DBMS type in lower case, so only environments whose type
				// lower-cases to "oracle" match these entries.
				_hmDataTypeConversionMap.put("oracle." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""),
					(String) obj);
			}

			// loading AMM Datatype
			prop = new Properties();
			prop.load(
				new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "AMMDatatype.properties"));

			Iterator itr2 = prop.keySet().iterator();
			while (itr2.hasNext()) {
				obj = itr2.next();
				key = obj != null ? obj.toString() : "";
				// Only the keys are used, with special characters removed. Readers test membership
				// with the trimmed, lower-cased data type, so a type whose text contains special
				// characters matches only if its stored key still equals that text.
				aMMDatatype.add(ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Entry point: returns the complete export for one mapping. jobType "SERVERJOB" (any case)
	// selects job type "0"; anything else selects "3". A non-empty srcType or trType overrides the
	// stage type for all source or all target stages. The two collections replace the static
	// conversion data for this run. It throws when a source or target environment has no DBMS
	// type, or when lookup tables cannot be built.
	public static String toXML(MMMapping mapping, String jobType, String srcType, String trType,
		HashMap<String, String> dataTypeConversionMap, Set<String> mmDatatypeSet) throws Exception {
		StringBuilder sbu = null;
		String strRet = null;
		SeriesHelper seriesHelper = null;

		// The caller's objects are used directly, not copied, for the whole run.
		_hmDataTypeConversionMap = dataTypeConversionMap;
		aMMDatatype = mmDatatypeSet;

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
		// The empty flags go back to true so that buildStagesInfo has to see real tables again
		// before treating either side as present.
		srcEmpty = true;
		trgEmpty = true;
		multiSource = false;
		joinStgId = "";
		joinInPins = "";
		jnOutPin = "";
		finalTrStgId = "";

		mappingExtractSQL = "";
		useExtractSQL = false;

		// The constraint flag is reset here. BUSINESS_RULE_LIST is not reset.
		BUSINESS_RULE_CONSTRAINT_FLAG = true;

		// jobType must not be null, or equalsIgnoreCase throws. For example "serverjob" gives "0"
		// and "parallel" gives "3".
		if (jobType.equalsIgnoreCase("SERVERJOB")) {
			DSTG_JOBTYPE_ID = "0";
		} else {
			DSTG_JOBTYPE_ID = "3";
		}
		// Get the extract SQL; it is used only when not empty.
		mappingExtractSQL = mapping.getMappingInfo().getSourceExtractQuery();
		// Both a null query and the literal text "null" in any case count as "no extract SQL".
		if (mappingExtractSQL == null || mappingExtractSQL.equalsIgnoreCase("null")) {
			mappingExtractSQL = "";
		}

		// A query made only of whitespace counts as empty. A real query has its HTML markup
		// stripped, and backslashes and double quotes are handled by ApplicationUtil, before it is
		// written into USERSQL properties.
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
		// The job identifier turns each run of whitespace into one underscore and escapes &, < and
		// >. For example "Load A&B" becomes "Load_A&amp;B". A null mapping name throws here.
		sbu.append("    <Job Identifier=\"" + mapping.getMappingInfo().getMappingName().replaceAll("\\s+", "_").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "\"" + ">\n");
		// multiSource is computed after the job record and before the container view, because
		// buildStagesInfo reads it when deciding whether to call clubSourceSystemsForDataStage.
		buildJobDef(sbu, mapping);
		multiSource = isMultiSource(mapping);
		// buildContainerDef runs buildStagesInfo, which fills every stage list and the
		// SeriesHelper counters. All later builders depend on that state, so it must come first.
		seriesHelper = buildContainerDef(sbu, mapping);
		// Source stages are built before any stage that names them. They also record the DRS
		// output values in COMPONENT_LINKS_INFO and may clear BUSINESS_RULE_CONSTRAINT_FLAG, which
		// the transformer and target builders read.
		buildStagesDef(sbu, mapping, "SOURCE", seriesHelper, srcType);
		// Lookup stages are written next, followed by one stage per lookup table. The lookup
		// output pin records LookupOutputLinkname, which DRS target input pins read when the
		// constraint flag is false.
		buildALLLookupStagesDef(sbu, mapping);
		buildALLSrcLookupStagesDef(sbu, mapping);

		// In multi-source mode the join and the final transformer come before the targets.
		// buildFinalTransStageDef stores the output pin map in seriesHelper, and file target input
		// pins need that map to resolve their partner.
		if (multiSource) {
			buildJoinStageDef(sbu, mapping);
			buildFinalTransStageDef(sbu, mapping, seriesHelper);
		}
		buildStagesDef(sbu, mapping, "TARGET", seriesHelper, trType);
		// Per-source transformer stages are written only for single-source mappings. In
		// multi-source mode only the join and the final transformer are written, although
		// buildStagesInfo still lists the transformer ids in StageList.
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

		// The swap happens only when all three values were recorded, that is when
		// buildTransformerInputPin and buildTransformerOutputPin have run. Otherwise the marker
		// text stays in the output as it is. String.replace changes every occurrence, so with
		// several transformers every marker gets the values of the last one built. For example,
		// stage VOS2 with output VOS2P2 gives "VOS2|VOS2P2".
		if (transformerOutputLinkname != null && transformerStgId != null && transformerOutputStgId != null) {
			strRet = strRet.replace("TransformerOutputLinkname", transformerOutputLinkname);
			strRet = strRet.replace("TransformerOutputPartner", transformerStgId + "|" + transformerOutputStgId);
		}

		sbu = null;
		return strRet;
	}

	// Writes the ROOT JobDefn record. The Name is trimmed and XML-escaped but keeps its inner
	// whitespace, unlike the Job Identifier. JobType comes from DSTG_JOBTYPE_ID, so toXML must set
	// that field first.
	private static void buildJobDef(StringBuilder sbu, MMMapping mapping) {
		sbu.append("        <Record Identifier=\"ROOT\" Type=\"JobDefn\" Readonly=\"0\">\n");
		sbu.append(
			"            <Property Name=\"Name\">" + mapping.getMappingInfo().getMappingName().trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Property>\n");
		// The Container property refers to the ContainerView record that buildContainerDef writes
		// next under the same identifier.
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

	// Writes the ContainerView record. The StageList, StageXPos, StageYPos, StageTypes and
	// NextStageID properties are appended by buildStagesInfo in the middle of the record. The
	// SeriesHelper it returns carries the stage numbering to every later builder.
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

		// Assigns every stage id and writes the layout properties. Sources and targets share one
		// counter, dstgsCount, so ids run VOS0, VOS1 and so on across both. Transformer ids
		// continue from the target counter. Four pipe-separated lists (ids, X positions, Y
		// positions, types) are extended together and must stay aligned entry by entry. Example
		// with one source, one target and no lookup: StageList "VOS0|VOS1|VOS2", X "50|850|300", Y
		// "150|150|100", NextStageID 4.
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

			// The call is made before the source walk, so the walk and the later isMultiSource
			// calls see the mapping as it is after clubSourceSystemsForDataStage.
			if(DSTG_JOBTYPE_ID.equals("3") && multiSource){
				//clubb all source systems into one 
				mapping.clubSourceSystemsForDataStage(true);
			}
            
			// Nothing is written unless source systems, target systems and transformations are all
			// non-empty. In that case the stage lists stay empty, so buildStagesDef later writes
			// no stages, and the SeriesHelper counters are all zero.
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
							// Environments that are null or have a blank name are skipped together
							// with all their tables. The same filter appears in every other walk
							// over systems in this class, so the counts agree with one another.
							if (mmdbEnvironment != null
									&& mmdbEnvironment.getEnvironmentName().trim().length() != 0) {

								final Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = (MMDBTable) itrTab.next();
									if (mmdbTable != null) {

										// A missing DBMS type stops the whole export. The
										// exception passes out of toXML unchanged.
										if (mmdbEnvironment.getDBMSType() == null)
											throw new Exception("Environment not found in source system ");

										srcEmpty = false;

										// The first stage overall gets no leading "|", and every
										// later entry is prefixed with one. This branch runs for
										// the first source table whether or not extract SQL is in
										// use.
										if (dstgsCount == 0) {

											stageList =  stageList + "VOS" + dstgsCount;
											stageXPosStr = stageXPosStr + stageXPos;
											stageYPosStr = stageYPosStr + stageYPos;

											// Stage type for the layout list. Without extract SQL,
											// job type 3 uses the map entry for the DBMS type
											// (DEFAULT if unknown), and other job types use
											// CSeqFileStage for CSV and DEFAULT for everything
											// else. With extract SQL, CSV keeps its own type, and
											// other DBMS types take the SqlServer entry on job 3
											// or DEFAULT otherwise. For example, an Oracle source
											// on job 3 without extract SQL gives CCustomStage.DRS.
											if (!useExtractSQL) {
												if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
													stageTypeList = stageTypeList
															+ DSTG_TYPE_MAP.getOrDefault(mmdbEnvironment
																	.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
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

											// The table is registered under the same id just added
											// to StageList, which is how buildStagesDef later
											// finds it.
											SRC_DSTG_LIST.put("VOS" + dstgsCount, mmdbTable);
											
											// A source table that uses lookups gets its lookup
											// stage VOL<n> at (150, 75). The source, lookup and
											// lookup-table stages are linked through the lookup
											// maps, and then one entry per lookup table is added
											// at (150, 0).
											if (checkLookup(mmdbTable)) {

												stageList = stageList + "|VOL" + dstgsCount;
												stageXPosStr = stageXPosStr + "|" + lkstageXPos;
												stageYPosStr = stageYPosStr + "|" + lkstageYPos;
												stageTypeList = stageTypeList + "|"
												+ DSTG_TYPE_MAP.get("DEFAULT");
												
												final HashMap whichSrc = new HashMap();
												// Holds one source id and its stage number.
												// buildLookupStageDef reads the first entry of this
												// map to find the source and its number.
												whichSrc.put("VOS" + dstgsCount, new Integer(dstgsCount));
												LOOKUP_DSTG_LIST.put("VOL" + dstgsCount, whichSrc);
												LOOKUP_PARENT_LIST.put("VOS" + dstgsCount, "VOL" + dstgsCount);
												LOOKUP_PARTNER_LIST.put(
														"VOL" + dstgsCount,
														"VOS" + dstgsCount);
												// This can throw, aborting the export, when the
												// lookup conditions cannot be turned into a table.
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
												
													// On job 3 each lookup-table stage type comes from
													// the source environment's DBMS type, with no
													// DEFAULT fallback. Other job types always use
													// DEFAULT.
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

											// With extract SQL, source tables after the first add
											// no stage. dstgsCount still advances for them, so
											// target ids start after the count of all source
											// tables: two sources give a first target of VOS2.
											if (!useExtractSQL) {
												stageList = stageList + "|VOS"
														+ dstgsCount;
												stageXPosStr = stageXPosStr + "|"
														+ stageXPos;
												// Each later source sits 150 below the previous one
												// at x=50. For example, the second source is at
												// y=300 and the third at y=450.
												stageYPos = stageYPos + 150;
												stageYPosStr = stageYPosStr + "|"
														+ stageYPos;

												if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
													stageTypeList = stageTypeList + "|"
															+ DSTG_TYPE_MAP.getOrDefault(mmdbEnvironment
																	.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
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

													stageList = stageList + "|VOL" + dstgsCount;
													// Unlike the first table's branch, later lookup
													// stages step down by 150 and their lookup tables by
													// 100, so they do not overlap earlier ones.
													lkstageYPos = lkstageYPos + 150;
													stageXPosStr = stageXPosStr + "|" + lkstageXPos;
													stageYPosStr = stageYPosStr + "|" + lkstageYPos;
													stageTypeList = stageTypeList + "|"
													+ DSTG_TYPE_MAP.get("DEFAULT");
													final HashMap whichSrc = new HashMap();
													whichSrc.put("VOS" + dstgsCount, new Integer(dstgsCount));
													LOOKUP_DSTG_LIST.put("VOL" + dstgsCount, whichSrc);
													LOOKUP_PARENT_LIST
															.put("VOS" + dstgsCount, "VOL" + dstgsCount);
													LOOKUP_PARTNER_LIST.put(
															"VOL" + dstgsCount,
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

										// The counter advances once per non-null table, so stage
										// numbers follow table order across systems and
										// environments.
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
										// This branch runs only when no source table was counted,
										// so the first target then takes VOS0 with no leading "|".
										if (dstgsCount == 0) {

											stageList =  stageList + "VOS" + dstgsCount;
											stageXPosStr = stageXPosStr + stageXPos;
											stageYPosStr = stageYPosStr + stageYPos;
											if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {

												if (mmdbEnvironment.getDBMSType() == null)
													throw new Exception("Environment not found in target system ");

												stageTypeList = stageTypeList + DSTG_TYPE_MAP.getOrDefault(mmdbEnvironment
																.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
											} else 	if(mmdbEnvironment.getDBMSType().equalsIgnoreCase("CSV")) {
												stageTypeList = stageTypeList + "CSeqFileStage";
											} else {
												stageTypeList = stageTypeList + DSTG_TYPE_MAP.get("DEFAULT");
											}
											TRG_DSTG_LIST.put("VOS" + dstgsCount, mmdbTable);

										} else {

											// trgCnt equals dstgsCount at this point because both
											// advance together, so this id continues the shared
											// numbering.
											stageList = stageList + "|VOS" + trgCnt;
											stageXPosStr = stageXPosStr + "|"
													+ stageXPos;
											// Y advances before use. With one source, the first
											// target is at y=150 and the second at y=250.
											stageYPos = stageYPos + 100;
											stageYPosStr = stageYPosStr + "|"
													+ stageYPos;
											// On job 3 the target type comes from the map with a
											// DEFAULT fallback. Other job types use CSeqFileStage
											// for CSV and DEFAULT otherwise.
											if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){

												if (mmdbEnvironment.getDBMSType() == null)
													throw new Exception("Environment not found in target system ");

												stageTypeList = stageTypeList + "|"
														+ DSTG_TYPE_MAP.getOrDefault(mmdbEnvironment
																.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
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

			// Sources were found but no target table was, which can happen when the target systems
			// hold only blank-named environments or null tables. An unattached destination stage
			// is added at x=950 with an EMPTY table. Its DBMS type makes buildStagesDef route it
			// to buildDSTEmptyComponent.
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

			// This is the mirror case: an unattached source stage with an EMPTY table is added to
			// SRC_DSTG_LIST, and buildStagesDef routes it to buildSRCEmptyComponent. The id reuses
			// dstgsCount without advancing it.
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
										// With extract SQL on a multi-source mapping, the labeled
										// breaks leave all three loops after the first table. Only
										// one transformer is listed, and trCount is not advanced
										// for it. For example, two sources and one target with
										// extract SQL give one transformer and trCount equal to
										// its start number, 2.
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
			// multiSource is recomputed here from the source systems as they are after any
			// clubbing. toXML keeps this value for the rest of the run.
			if (isMultiSource(mapping)) {
				multiSource = true;
			} else {
				multiSource = false;
			}
			// The final transformer takes the next number after sources and targets, and the join
			// takes the number after the transformer entries. For example, 3 sources and targets
			// and 2 transformer entries give a join id of VOS5.
			if (multiSource) {
				finalTrStgId = "VOS" + dstgsCount;
				joinStgId = "VOS" + (dstgsCount + TRANSFRMER_DSTG_LIST.size());
			}

			// NextStageID is the shared counter plus 2. For example, one source and one target
			// give 4.
			nextIdCount = dstgsCount + 2;

			// The four layout lists are written together. A stage added to one list without the
			// others would misplace or mistype every stage after it.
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

			// The counters are stored even when basicCheck failed, in which case they are all
			// zero. TransformationCounter is one past the last transformer number, and builders
			// derive the transformer count as counter - start + 1.
			seriesHelper.setSourceCounter(dstgsCount);
			seriesHelper.setTargetCounter(trgCnt);			
			seriesHelper.setTargetStartNumber(targetSeriesStartNum);
			seriesHelper.setTransformationCounter(trCount);
			seriesHelper.setTransformationStartNumber(transformationSeriesStartNum);
			
			return seriesHelper;
		}

	/**
	 * This method is used to build the stage definitions of the .dsx file.
	 * 
	 * */
	private static void buildStagesDef(StringBuilder sbu, MMMapping mapping,
			String type, SeriesHelper seriesHelper, String optionalStgType) {
		// Check for List
		if (SRC_DSTG_LIST.size() != 0) {
			// Stage records are written only when the layout produced at least one source stage.
			// This test also covers TARGET calls. For each stage id in insertion order, the stage
			// type is chosen and the matching component builder is called with a 1-based
			// stageCount.
			MMDBEnvironment envObj = null;
			MMDBTable mmdbTable = null;
			Iterator stageIds = null;
			if (type.equalsIgnoreCase("SOURCE")) {
				stageIds = SRC_DSTG_LIST.keySet().iterator();
			} else {
				stageIds =  TRG_DSTG_LIST.keySet().iterator();
			}
			int stageCount = 1;
			String stgType = "";
			while (stageIds.hasNext()) {
				String stgId = (String) stageIds.next();
				if (type.equalsIgnoreCase("SOURCE")) {
					mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(stgId);
				} else {
					mmdbTable = (MMDBTable)TRG_DSTG_LIST.get(stgId);
				}
				envObj = mmdbTable.getParentEnvironment();
				// A non-empty override from toXML (srcType or trType) replaces the per-environment
				// type for every stage of this side.
				if (optionalStgType != null && !optionalStgType.equals("")) {
					stgType = optionalStgType;
				} else {
					// Get source and target stage type for File and DB.
					stgType = (String) DSTG_TYPE_MAP.getOrDefault(envObj.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
				}
				// Dispatch rules. CSeqFileStage becomes a file component. CCustomStage becomes a
				// file component for CSV, MDB, XSD, CWM_XMI_v1.1, ERWin, DSV and JSON, and
				// otherwise an ODBC stage on job 3 or a DRS stage on other job types.
				// CCustomStage.DRS becomes a DRS stage. Any other type writes nothing. The DBMS
				// test ignores case, but the map key does not, so "oracle" in lower case falls
				// back to DEFAULT and becomes an ODBC or DRS stage.
				if (stgType.equalsIgnoreCase("CSeqFileStage")) {
					buildFileComponent(sbu, mapping, stgId, mmdbTable,
							type, stageCount, seriesHelper);
				} else if (stgType.equalsIgnoreCase("CCustomStage")) {
						// File based environments are built as file components
						if(envObj.getDBMSType().equalsIgnoreCase("CSV") || envObj.getDBMSType().equalsIgnoreCase("MDB") || 
								envObj.getDBMSType().equalsIgnoreCase("XSD") || envObj.getDBMSType().equalsIgnoreCase("CWM_XMI_v1.1") || 
								envObj.getDBMSType().equalsIgnoreCase("ERWin") || envObj.getDBMSType().equalsIgnoreCase("DSV") || 
								envObj.getDBMSType().equalsIgnoreCase("JSON")) {
							buildFileComponent(sbu, mapping, stgId, mmdbTable,
									type, stageCount, seriesHelper);
						} else {
							if (DSTG_JOBTYPE_ID
									.equalsIgnoreCase("3")) {
								buildODBCComponent(sbu, stgId, mmdbTable, type);
							}
							else {
							buildDRSComponent(sbu, mapping, stgId, mmdbTable,
									type, stageCount, seriesHelper);
							}
						}
				} else if (stgType.equalsIgnoreCase("CCustomStage.DRS")) {
					buildDRSComponent(sbu, mapping, stgId, mmdbTable, type,
							stageCount, seriesHelper);
				} else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDSRC")) {
					// The two unattached types come only from the EMPTY tables that
					// buildStagesInfo adds when one side has no tables.
					buildSRCEmptyComponent(sbu, stgId);
				} else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDDST")) {
					buildDSTEmptyComponent(sbu, stgId);
				}
				// stageCount advances for every stage in the list, including unattached ones, so
				// it matches the stage's position in SRC_DSTG_LIST or TRG_DSTG_LIST.
				stageCount++;
			}
		}
	}

	

	/**
	 * This method builds the DRS stage record
	 * 
	 * for SOURCE/TARGET
	 * 
	 * */
	private static void buildDRSComponent(StringBuilder sbu, MMMapping mapping,
			String stgId, MMDBTable mmdbTable, String type, int cnt,
			SeriesHelper seriesHelper) {
		// Writes a DRS CustomStage record for one source or target table, with connection
		// properties, and then its output pin (SOURCE) or input pin (TARGET). Before writing the
		// pin, it scans the table's columns for a business rule containing "#". Such a rule clears
		// the shared constraint flag, which changes how this and all later pins are named and
		// linked.
		sbu
				.append("        <Record Identifier=\"" + stgId
						+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		// A multi-source mapping with extract SQL names its single source stage
		// MULTI_TABLES_DATASET. Every other stage is named environment + "_" + table, with
		// non-alphanumerics replaced by "_".
		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET" + "</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil.replaceNonAlphaNumericWith(
								mmdbTable.getParentEnvironment().getEnvironmentName()+"_"+mmdbTable.getTableName(), "_")
								+ "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		// The pin id is the stage id + "P1", for example VOS0P1. This matches the Identifier that
		// the pin builder writes for the pin record.
		if (type.equalsIgnoreCase("SOURCE")) {
			sbu.append("         <Property Name=\"OutputPins\">" + stgId
					+ "P1</Property>\n");
		} else if (type.equalsIgnoreCase("TARGET")) {
			sbu.append("         <Property Name=\"InputPins\">" + stgId
					+ "P1</Property>\n");
		}
		// Job type 3 uses the DRSPX stage type; other job types use DRS.
		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		} else {
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		}
		sbu
				.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		// RDBMS
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		// The connection subrecords (RDBMS, DATABASE as host|port|database name, then user and
		// password) are copied from the table's parent environment without escaping.
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDBMSType()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// DATABASE
		sbu.append("               <SubRecord>\n");
		sbu
				.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getHostAddress() + "|"
				+ mmdbTable.getParentEnvironment().getHostPort() + "|"
				+ mmdbTable.getParentEnvironment().getDBMSName()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// USERID
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDbUserName()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// PASSWORD
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"
				+ mmdbTable.getParentEnvironment().getDbPassword()
				+ "</Property>\n");
		sbu.append("               </SubRecord>\n");
		// CHARSET
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CHARSET</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("            </Collection>\n");

		// MetaBag
		sbu
				.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		// Execmode
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Execmode</Property>\n");
		sbu.append("                </SubRecord>\n");
		// Preserve
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Preserve</Property>\n");
		sbu.append("                </SubRecord>\n");
		// Constraint
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu
				.append("                    <Property Name=\"Name\">Constraint</Property>\n");
		sbu.append("                </SubRecord>\n");

		sbu.append("            </Collection>\n");

		sbu.append("        </Record>\n");
		
		//	Check if Business Rule Exists
		String lookUpTableName = "";
		// Scans this table's columns for the first business rule that contains "#" after
		// replaceBusinessRule, and only while a lookup stage exists. The transformation is looked
		// up by the mapping id and must exist for every non-null column.
		for (MMDBColumn column : mmdbTable.getColumnMap().values()) {
			if(column == null) continue;
			MMMappingTransformation transformation = column.getTransformation(mapping.getMappindId());
			String businessRule = replaceBusinessRule(transformation.getBussinessRule());
			if(businessRule != null && businessRule.contains("#") && LOOKUP_DSTG_LIST.size() > 0){
				// The flag is static, so once it is cleared, source stages built later in the same
				// run also see false.
				BUSINESS_RULE_CONSTRAINT_FLAG = false;
				if(!transformation.getTransLookupCondition().equals("")){
					// The lookup table name is the token after FROM in the lookup condition, with
					// any schema prefix removed. For example, "SELECT NAME FROM sales.CUSTOMER
					// WHERE ..." gives "CUSTOMER".
					lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
					if(lookUpTableName.contains(".")){
						lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".") + 1);
					}
				}
				break;
			}
		}
		
		// Source stages pass the current flag to the output pin builder. Target stages also pass
		// lookUpTableName, which stays "" unless this table's own scan found a "#" rule.
		if (type.equalsIgnoreCase("SOURCE") && BUSINESS_RULE_CONSTRAINT_FLAG) {
			buildDRSComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable,
					cnt, stgId, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG);
		} else if (type.equalsIgnoreCase("SOURCE") && !BUSINESS_RULE_CONSTRAINT_FLAG) {
			buildDRSComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable,
					cnt, stgId, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG);
		} else if (type.equalsIgnoreCase("TARGET")) {
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt, seriesHelper, BUSINESS_RULE_CONSTRAINT_FLAG, lookUpTableName);
		}
	}
	
	/**
	 * THis method is used to replace Business Rule #%3 to #
	 * @param businessRule 
	 * @return String
	 */
	public static String replaceBusinessRule(String businessRule) {
		// Only rules that contain "%" are changed. All parentheses and commas are removed, then
		// each "%" followed by one digit. For example, "LOOKUP(%1,#%3)" becomes "LOOKUP#", which
		// is how a "#" marker survives for the constraint checks. A null rule is returned
		// unchanged.
		if(businessRule != null && businessRule.contains("%")){
			 businessRule = businessRule.replace("(", "").replace(")", "").replace(",", "").replaceAll("%[0-9]", "");
		}
		return businessRule;
	}

	//Single Source to Single Target
	private static void buildDRSComponentOutputPin(StringBuilder sbu,MMMapping mapping, String stageID, MMDBTable mmdbTable, int stageNumber,String parentStageId,SeriesHelper seriesHelper,boolean businessRuleConstraintFlag)
	{
		// Writes the CustomOutput pin of a DRS source stage. The link name is
		// MULTI_TABLES_DATASET_Link for a multi-source mapping with extract SQL. Otherwise it is
		// "S_" + table + "_Link", with no character replacement, which the transformer input pin
		// and the derivations refer back to.
		String sourceLinkName = "";
		String partner= "";
		
		if(useExtractSQL && DatastageUtil_SSST.isMultiSource(mapping)){
			sourceLinkName = "MULTI_TABLES_DATASET_Link";
		}else{
		   sourceLinkName = "S_" + mmdbTable.getTableName() + "_Link";
		}
		// Partner rules. With no source tables the partner is VOS1. With both sides present, a
		// lookup table under a true flag feeds its lookup stage, for example "VOL0|VOL0P1". Every
		// other case feeds transformer stageNumber + start - 1; for example, stage 1 with start 2
		// gives "VOS2|VOS2P1". With sources but no targets, the partner stays "".
		if(srcEmpty)
		   partner = "VOS1";   //Default Value
		if((!(srcEmpty)) && (!(trgEmpty))){
		    if(DatastageUtil_SSST.checkLookup(mmdbTable)&&businessRuleConstraintFlag)
		       partner = LOOKUP_PARENT_LIST.get(parentStageId) + "|" + LOOKUP_PARENT_LIST.get(parentStageId) + "P1";
		    else if(DatastageUtil_SSST.checkLookup(mmdbTable)&&(!businessRuleConstraintFlag))
		       partner = "VOS"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"|"+"VO"+"S"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"P1";
		    else if(DSTG_JOBTYPE_ID.equals("3") && isMultiSource(mapping))
		       partner = "VOS"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"|"+"VO"+"S"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"P1";
		    else
		       partner = "VOS"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"|"+"VO"+"S"+(stageNumber+seriesHelper.getTransformationStartNumber()-1)+"P1";
		}
	    // These values are read later. buildTransformerInputPin reads DrsStageOutputId and
	    // buildTransformerOutputPin reads DrsOutputLinkname. Each source stage overwrites them, so
	    // the last source built wins.
	    COMPONENT_LINKS_INFO.put("DrsOutputPartner", partner);
	    COMPONENT_LINKS_INFO.put("DrsOutputLinkname", sourceLinkName);
	    COMPONENT_LINKS_INFO.put("DrsStageOutputId", stageID);
	    sbu.append("        <Record Identifier=\"" + stageID + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
	    sbu.append("            <Property Name=\"Name\">" + sourceLinkName + "</Property>\n");
	    sbu.append("          <Property Name=\"Partner\">" + partner + "</Property>\n");
	    sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
	    sbu.append("               <SubRecord>\n");
	    String tableName="";
	    // Any DBMS type other than Oracle (compared ignoring case) gets a bracket-quoted
	    // "[schema].[table]", for example "[dbo].[ORDERS]". Oracle gets the bare table name.
	    if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle"))
	       tableName = "[" + mmdbTable.getSchemaName() + "].[" + mmdbTable.getTableName() + "]";
	    else
	       tableName = mmdbTable.getTableName();
	    sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">" + tableName + "</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">No</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
	    // This test reads the mapping's own isUseSQLExtractQuery flag, not useExtractSQL. When the
	    // flag is set, the extract query is written as USERSQL and GENSQL is No. Otherwise USERSQL
	    // is "SELECT * FROM " + table and GENSQL is Yes.
	    if (mapping.isUseSQLExtractQuery()) {
	        sbu.append("                   <Property Name=\"Value\">No</Property>\n");
	    } else {
	        sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
	    }
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
	    if (mapping.isUseSQLExtractQuery()) {
	        sbu.append("                   <Property Name=\"Value\">" + mappingExtractSQL + "</Property>\n");
	    } else {
	        sbu.append("                   <Property Name=\"Value\">SELECT * FROM " + mmdbTable.getTableName() + "</Property>\n");
	    }
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">FULLYGENSQL</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">ARRAYSIZE</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">1</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">WHERE_CLAUSE</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">OTHER_CLAUSES</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">TX_ISO_LEVEL</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">Read Committed</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">BEFORESQL</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">CONTBEFORESQL</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">AFTERSQL</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">CONTAFTERSQL</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">DISABLEWARNS</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
	    
	    // The duplicate list is local to this pin. isNewColumn compares keys ignoring case, and
	    // the caller has to add each key itself after a true result.
	    ArrayList<String> listForDuplicates = new ArrayList();
		boolean newColumn=false;
		
	    // Without extract SQL, only this table's own columns are listed, each keyed by complete
	    // table name + "." + column.
	    if (!useExtractSQL) {
	        MMColumnMap colMap = mmdbTable.getColumnMap();

	        MMDBColumn mmdbColumn = null;
	        Iterator<MMDBColumn> itrCol = colMap.values().iterator();
	        while (itrCol.hasNext()) {
	            mmdbColumn = itrCol.next();
	            if (mmdbColumn != null) {
	            	
	            	newColumn = DatastageUtil_SSST.isNewColumn(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName()));	
	              	if(newColumn)
 		            {
	            		listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
	            	
		                sbu.append("               <SubRecord>\n");
		                sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
		                 if (mmdbColumn.getDataType() != null) {
		                    // The SqlType key is the environment's DBMS type and the column data
		                    // type, both lower-cased, with special characters removed from the
		                    // type, for example "oracle.varchar2". With no entry, the value is 12.
		                    // A column with a null data type gets no SqlType property.
		                    if (_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn
		                            .getDataType().toLowerCase(), ""))
		                            != null) {
		                        sbu.append("                   <Property Name=\"SqlType\">"
		                                + _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "."
		                                        + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "").toLowerCase())
		                                + "</Property>\n");
		                    } else {
		                        sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
		                    }
		                }
		                String tempPrecision="";
		                // The known-type test trims and lower-cases the type but does not remove
		                // special characters, so it can disagree with the conversion lookup for
		                // types such as "varchar(50)". A known type writes its precision; anything
		                // else, including a null type, writes its length.
		                if(mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
		                	tempPrecision = mmdbColumn.getPrecision();
		                else 
		                	tempPrecision = mmdbColumn.getLength();
		                sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
		                sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
		                // Only "Y" in any case counts. A null flag gives 0 without an exception
		                // because the constant is the receiver of equalsIgnoreCase.
		                if ("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag())) {
		                    sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
		                } else {
		                    sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
		                }
		                if ("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())) {
		                    sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
		                } else {
		                    sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
		                }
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
		                sbu.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
		                sbu.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
		                sbu.append("                   <Property Name=\"PadChar\"/>\n");
		                sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
		                sbu.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
		                sbu.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
		                sbu.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
		                sbu.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
		                sbu.append("               </SubRecord>\n");
	            	}
	            }
	        }
	    } else {
	        // Extract SQL in use: the columns of every source table are written
	        if (!mapping.getSourceSystems().isEmpty()) {
	            // With extract SQL, the columns of every source table in every source system are
	            // listed, not just this table's. The duplicate key repeats the complete table name
	            // before the column, so same-named columns of different tables stay distinct.
	            MMDBSystem mmdbSystem = null;
	            MMDBEnvironment mmdbEnvironment = null;
	            MMDBTable dbTable = null;
	            Iterator<MMDBSystem> itrSys = mapping.getSourceSystems().values().iterator();
	            while (itrSys.hasNext()) {
	                mmdbSystem = itrSys.next();
	                if (mmdbSystem != null) {

	                    Iterator<MMDBEnvironment> itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
	                    while (itrEnv.hasNext()) {
	                        mmdbEnvironment = itrEnv.next();
	                        if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
	                            Iterator<MMDBTable> itrTab = mmdbEnvironment.getTableMap().values().iterator();
	                            while (itrTab.hasNext()) {
	                                dbTable = itrTab.next();
	                                if (dbTable != null) {
	                                    MMColumnMap colMap = dbTable.getColumnMap();
	                                    MMDBColumn mmdbColumn = null;
	                                    Iterator<MMDBColumn> itrCol = colMap.values().iterator();
	                                    while (itrCol.hasNext()) {
	                                        mmdbColumn = itrCol.next();
	                                        if (mmdbColumn != null) {
	                                        	
	                                        	newColumn = DatastageUtil_SSST.isNewColumn(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName()));	
	        	     			              	 if(newColumn)
	      			        		            {
	        	     			            		listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
       	     			            		
	                                            // A column with an empty name is still recorded as
	                                            // seen but writes no subrecord.
	                                            if (!mmdbColumn.getColumnName().equals("")) {
	                                                sbu.append("               <SubRecord>\n");
	                                                sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
	                                                // The SqlType lookup uses this pin's table
	                                                // environment rather than each column's own. The
	                                                // data type and the nullable flag are dereferenced
	                                                // with no null checks here, so both must be set on
	                                                // every source column.
	                                                if (_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "."
	                                                        + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) != null) {
	                                                    sbu.append("                   <Property Name=\"SqlType\">"
	                                                            + _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "."
	                                                                    + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))
	                                                            + "</Property>\n");
	                                                } else {
	                                                    sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
	                                                }
	                                                String tempPrecision="";
	                                                if(aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
	                                                	tempPrecision = mmdbColumn.getPrecision();
	                                                else 
	                                                	tempPrecision = mmdbColumn.getLength();
	                                                sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
	                                                sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
	                                                if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
	                                                    sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
	                                                } else {
	                                                    sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
	                                                }
	                                                // The Derivation is "<table>.<column>", both
	                                                // trimmed, which tells the extract query's result
	                                                // set which table each column came from.
	                                                sbu.append("                   <Property Name=\"Derivation\">" + dbTable.getTableName().trim() + "." + mmdbColumn.getColumnName().trim() + "</Property>\n");
	                                                if ("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())) {
	                                                    sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
	                                                } else {
	                                                    sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
	                                                }
	                                                sbu.append("                   <Property Name=\"PadChar\"/>\n");
	                                                sbu.append("               </SubRecord>\n");
	                                            }
	                                        }
	        	     			            }
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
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
	}

	// Writes the CustomInput pin of a DRS target. Under a true flag the link name is "T_" + table
	// + stage id + "_Link", for example "T_ORDERSVOS1_Link", which is the name
	// buildTransformerOutputPin gives the link that feeds it. Under a false flag it reuses the
	// lookup output link name. That value is null if no lookup stage was built.
	private static void buildDRSComponentInputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, int cnt,
			SeriesHelper seriesHelper, boolean businessRuleConstraintFlag, String lookupTableName) {

		String drsInputLinkname = "";
		String drsInputPartner = "";
		if (businessRuleConstraintFlag) {
			drsInputLinkname = "T_" + mmdbTable.getTableName() + stgId + "_Link";
		} else {
			drsInputLinkname = COMPONENT_LINKS_INFO.get("LookupOutputLinkname");
		}

		// With no target tables the partner is the fixed text "VOSO".
		if (trgEmpty) {
			drsInputPartner = "VOSO";

		}
		// The partner pin depends on how many transformation stages precede this input
		if (!srcEmpty && !trgEmpty) {
			// Multi-source targets read from the final transformer's first pin, for example
			// "VOS3|VOS3P1".
			if (multiSource) {
				drsInputPartner = finalTrStgId + "|" + finalTrStgId + "P1";
			} else {
				// n counts the transformer stages. For example, counter 3 and start 2 give n = 2,
				// so a single transformer takes the else branch.
				int stageNumber = seriesHelper.getTransformationCounter() - seriesHelper.getTransformationStartNumber()
						+ 1;
				if (stageNumber > 2) {
					drsInputPartner = stgId + "|" + stgId;
				} else {
					if (businessRuleConstraintFlag) {
						// The first transformer's P2 is its first output pin in
						// buildTransformerStageDef. For example, start 2 gives "VOS2|VOS2P2".
						drsInputPartner = "VOS" + seriesHelper.getTransformationStartNumber() + "|" + "VO" + "S"
								+ seriesHelper.getTransformationStartNumber() + "P2";
					} else {
						// Under a false flag the target is fed from VOS0's lookup stage output P3,
						// for example "VOL0|VOL0P3". This requires VOS0 to have a lookup stage.
						drsInputPartner = LOOKUP_PARENT_LIST.get("VOS0").toString();
						drsInputPartner = drsInputPartner + "|" + drsInputPartner + "P3";
					}
				}
			}
		}
		// The pin id is the stage id + "P1". DrsStageInputId gets the stage id back by dropping
		// the last two characters, for example "VOS1P1" to "VOS1".
		stgId = stgId + "P1";
		COMPONENT_LINKS_INFO.put("DrsInputPartner", drsInputPartner);
		COMPONENT_LINKS_INFO.put("DrsInputLinkname", drsInputLinkname);
		COMPONENT_LINKS_INFO.put("DrsInputStageId", stgId);
		COMPONENT_LINKS_INFO.put("DrsStageInputId", stgId.substring(0, stgId.length() - 2));

		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + drsInputLinkname + "</Property>\n");
		sbu.append("          <Property Name=\"Partner\">" + drsInputPartner + "</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String TableName = "";
		// Non-Oracle databases get a bracket-quoted schema and table name
		if (!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")) {
			TableName = "[" + mmdbTable.getSchemaName() + "]" + ".[" + mmdbTable.getTableName() + "]";
		} else
			TableName = mmdbTable.getTableName();
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + TableName + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
		// USERSQL is built from the table name alone. The CREATE and DROP DDL values that follow
		// are fixed text, not derived from the table.
		sbu.append(
				"                   <Property Name=\"Value\">" + "INSERT INTO (" + mmdbTable.getTableName() + ") "
						+ "VALUES " + "(?)" + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ARRAYSIZE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">1</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TRANSSIZE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">0</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CREATETABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENCREATEDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERCREATEDDL</Property>\n");
		sbu.append(
				"                   <Property Name=\"Value\" PreFormatted=\"1\">CREATE TABLE TEST ( userId INTEGER NOT NULL )</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DROPTABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENDROPDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERDROPDDL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">DROP TABLE TEST</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">STORAGERULE</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DODELETE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DOUPDATE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Insert rows</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TREATWARNASFATAL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">NO</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TX_ISO_LEVEL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Read Committed</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">BEFORESQL</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CONTBEFORESQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">AFTERSQL</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CONTAFTERSQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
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

	// Writes a sequential file stage for one source or target table, then its pin. Job type 3 uses
	// the CustomStage record with stage type PxSequentialFile; other job types use SeqFileStage
	// with CSeqFileStage. The naming rules are the same as for DRS stages.
	private static void buildFileComponent(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable,
			String stageType, int cnt, SeriesHelper seriesHelper) {

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		} else {
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqFileStage\" Readonly=\"0\">\n");
		}
		if (useExtractSQL && isMultiSource(mapping) && stageType.equalsIgnoreCase("SOURCE")) {
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Name\">"
					+ ApplicationUtil.replaceNonAlphaNumericWith(
							mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_")
					+ "</Property>\n");
		}
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		if (stageType.equalsIgnoreCase("SOURCE")) {

			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		} else if (stageType.equalsIgnoreCase("TARGET")) {
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		}

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
			sbu.append("            <Property Name=\"StageType\">PxSequentialFile</Property>\n");
		} else {
			sbu.append("            <Property Name=\"StageType\">CSeqFileStage</Property>\n");
		}

		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3")) {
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
		} else {
			sbu.append("            <Property Name=\"UnixFormat\">2</Property>\n");
			sbu.append("            <Property Name=\"PipeStage\">0</Property>\n");
			sbu.append("            <Property Name=\"UnicodeBOM\">1</Property>\n");
			sbu.append("            <Property Name=\"UnicodeSwapped\">1</Property>\n");
			sbu.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");
			sbu.append("            <Property Name=\"WithFilter\">0</Property>\n");
		}
		sbu.append("        </Record>\n");
		if (stageType.equalsIgnoreCase("SOURCE")) {
			buildFileComponentOutputPin(sbu, mapping, stgId + "P1", mmdbTable, cnt, stgId, seriesHelper);
		} else if (stageType.equalsIgnoreCase("TARGET")) {
			// The target input pin reads the stage id back from seriesHelper, so it must be stored
			// before buildFileComponentInputPin runs. The pin number passed is always 1.
			seriesHelper.setTargetInputPin(stgId);
			buildFileComponentInputPin(sbu, stgId, mmdbTable, 1, seriesHelper);
		}
	}

	// Writes the output pin of a file source stage. The link name has non-alphanumerics replaced,
	// unlike the DRS output pin. Partner: VOS1 when there are no source tables but there are
	// targets. When both are present, a lookup table feeds its lookup stage P1 whatever the
	// constraint flag is, and any other table feeds transformer cnt + start - 1. With sources but
	// no targets, no Partner property is written.
	private static void buildFileComponentOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int cnt,String parentStgId,SeriesHelper seriesHelper) {

		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		else sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqOutput\" Readonly=\"0\">\n");
		if(useExtractSQL && isMultiSource(mapping)){
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
		}else{
		sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith("S_"+mmdbTable.getTableName()+"_Link", "_") + "</Property>\n");
		}
		if(srcEmpty && !trgEmpty){
			sbu.append("          <Property Name=\"Partner\">VOS1</Property>\n");
		}
		if(!srcEmpty && !trgEmpty){
			if(checkLookup(mmdbTable)) {
				sbu.append("          <Property Name=\"Partner\">" + LOOKUP_PARENT_LIST.get(parentStgId) + "|" + LOOKUP_PARENT_LIST.get(parentStgId) + "P1" + "</Property>\n");
			} else{
			sbu.append(("          <Property Name=\"Partner\">VOS"+((cnt+seriesHelper.getTransformationStartNumber())-1)+"|"+"VO"+"S"+(cnt+seriesHelper.getTransformationStartNumber()-1)+"P1"+"</Property>\n"));}
		}
		// Job type 3 writes custom properties, including the file name built from the table name
		// and the first-line-column-names setting. Other job types write plain properties with a
		// comma delimiter and a double-quote quote character.
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">schema</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">selection</Property>\n");
			sbu.append("                   <Property Name=\"Value\">file</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">file\\(20)</Property>\n");
			sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file \\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "\\(2)0" + "</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">keepPartitions</Property>\n");
			sbu.append("                   <Property Name=\"Value\">False</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">missingFile</Property>\n");
			sbu.append("                   <Property Name=\"Value\">0</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">rejects</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">reportProgress</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">firstLineColumnNames</Property>\n");
			sbu.append("                   <Property Name=\"Value\">True</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("            </Collection>\n");
		}else{
		sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("          <Property Name=\"ColDelim\">"+","+"</Property>\n");
		sbu.append("          <Property Name=\"QuoteChar\">&quot;</Property>\n");
		sbu.append("          <Property Name=\"ColHeaders\">0</Property>\n");
		sbu.append("          <Property Name=\"FixedWidth\">0</Property>\n");
		sbu.append("          <Property Name=\"ColSpace\">0</Property>\n");
		sbu.append("          <Property Name=\"EnforceMetaData\">0</Property>\n");
		sbu.append("          <Property Name=\"Readtimeout\">0</Property>\n");
		}
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");


		MMColumnMap colMap = mmdbTable.getColumnMap();
		MMDBColumn mmdbColumn = null;
		ArrayList<String> listForDuplicates= new ArrayList<String>();
		boolean newColumn=false;
		for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
		{
			mmdbColumn = itrCol.next();
			if (mmdbColumn != null)
			{
				// each column of a parent table is written only once
				newColumn= isNewColumn(listForDuplicates,mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
				if(newColumn){
					listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+mmdbColumn.getColumnName());
					sbu.append("               <SubRecord>\n");
					sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if(mmdbColumn.getDataType() != null)
					{
						if(_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + (ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) != null)
							sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + (ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
						else
						{
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n"); // 12 = Varchar
						}
					}
					
					
					String tempPrecision = "";
					if(mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
						tempPrecision = mmdbColumn.getPrecision();
					else
						tempPrecision = mmdbColumn.getLength();
					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					
					sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
					if("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag()))
						sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					else
						sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					// Job type 3 writes the trimmed column name as Derivation; other job types
					// write it untrimmed as ColumnReference.
					if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("                   <Property Name=\"Derivation\">" + mmdbColumn.getColumnName().trim() + "</Property>\n");
					else sbu.append("                   <Property Name=\"ColumnReference\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag()))
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					else
						sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
					sbu.append("                   <Property Name=\"PadChar\"/>\n");
					sbu.append("               </SubRecord>\n");}
			}
		}
		sbu.append("            </Collection>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">SchemaFormat</Property>\n");
		sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=','"+", quote=double"+"</Property>\n");
		sbu.append("                </SubRecord>\n");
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
	}

	// Writes the input pin of a file target stage. Both pin id forms resolve to the same text
	// because buildFileComponent stores stgId as the target input pin first, for example "VOS1P1".
	// The link name is "T_" + table + stage id + "_Link".
	private static void buildFileComponentInputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, int cnt,SeriesHelper seriesHelper) {
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))sbu.append("        <Record Identifier=\"" + stgId + "P" + cnt + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		else sbu.append("        <Record Identifier=\"" + seriesHelper.getTargetInputPin() + "P" + cnt + "\" Type=\"SeqInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + "T_" +
				            mmdbTable.getTableName() + seriesHelper.getTargetInputPin() + "_Link"+ "</Property>\n");
		// With no target tables but some source tables, the partner is the fixed text "VOSO".
		if(trgEmpty && !srcEmpty){
			sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		}
		if(!srcEmpty && !trgEmpty){
			if(multiSource) {

			// In multi-source mode the partner pin comes from the output map that
			// buildFinalTransStageDef stores, keyed by this pin's id. For example, with target
			// start 2 the first target's key "VOS2P1" gives the final transformer's P2 pin, so the
			// target reads "VOS<final>|VOS<final>P2".
			sbu.append(("          <Property Name=\"Partner\">"+finalTrStgId+"|"+seriesHelper.getTrOutputMap().get(seriesHelper.getTargetInputPin()+"P"+cnt)+"</Property>\n"));}
			else {
				// Single source: with more than two transformer stages the pin points at its own
				// stage's P2; otherwise it points at the first transformer's P2, for example
				// "VOS2|VOS2P2".
				int  j = ((seriesHelper.getTransformationCounter()-seriesHelper.getTransformationStartNumber())+1);
				if(j>2)	sbu.append("          <Property Name=\"Partner\">"+stgId+"|"+stgId+"P2"+"</Property>\n");
				else sbu.append(("          <Property Name=\"Partner\">VOS"+(seriesHelper.getTransformationStartNumber())+"|"+"VO"+"S"+(seriesHelper.getTransformationStartNumber())+"P2"+"</Property>\n"));
			}
		}
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
			sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
			sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
			sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">schema</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">file</Property>\n");
			sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file\\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "\\(2)0" + "</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">append\\overwrite</Property>\n");
			sbu.append("                   <Property Name=\"Value\">overwrite</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">nocleanup</Property>\n");
			sbu.append("                   <Property Name=\"Value\">False</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">rejects</Property>\n");
			sbu.append("                   <Property Name=\"Value\">continue</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">firstLineColumnNames</Property>\n");
			sbu.append("                   <Property Name=\"Value\">True</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("            </Collection>\n");
		}else{
		sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("          <Property Name=\"Delimiter\">"+","+"</Property>\n");
		sbu.append("          <Property Name=\"QuoteChar\">&quot;</Property>\n");
		sbu.append("          <Property Name=\"ColHeaders\">0</Property>\n");
		sbu.append("          <Property Name=\"FixedWidth\">0</Property>\n");
		sbu.append("          <Property Name=\"ColSpace\">0</Property>\n");
		sbu.append("          <Property Name=\"EnforceMetaData\">0</Property>\n");
		sbu.append("          <Property Name=\"Writetime\">0</Property>\n");
		sbu.append("          <Property Name=\"Append\">0</Property>\n");
		sbu.append("          <Property Name=\"Backup\">0</Property>\n");
		}
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">SchemaFormat</Property>\n");
		sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=','"+", quote=double"+"</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
		sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
		sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");}
		sbu.append("        </Record>\n");
	}

	// Writes an UnattachedSrc stage and its single StdPin P1, with the fixed link name DSLink1 and
	// the fixed partner "VOSO". This is reached only for the EMPTY source table added when there
	// are no source tables.
	private static void buildSRCEmptyComponent(StringBuilder sbu, String stgId)
	{
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedSrc\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink"+"1"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}
	
	// Mirror of the unattached source: an UnattachedDst stage whose P1 is an input pin.
	private static void buildDSTEmptyComponent(StringBuilder sbu, String stgId)
	{
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedDst\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink"+"1"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}

	// Writes one TransformerStage per entry in TRANSFRMER_DSTG_LIST, then its input pin and output
	// pins. In single-source mode each target table gets an output pin P2, P3 and so on in target
	// walk order, for example "VOS2P2|VOS2P3" for two targets. transCount starts at 0 and is
	// passed as the source number, so transformer n is assumed to read source stage VOS<n>.
	private static void buildTransformerStageDef(StringBuilder sbu,
			MMMapping mapping, SeriesHelper seriesHelper) {
		String stgId = "";
		int transCount = 0;
		// Transformer Stage definition
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();

		while (keyIt.hasNext()) {
			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId
					+ "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Transformer_"
					+ stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");
			sbu.append("            <Property Name=\"InputPins\">" + stgId
					+ "P1" + "</Property>\n");
			// Output pin id mapped to the target table it feeds, filled while OutputPins is built
			// so that the two stay in the same order.
			LinkedHashMap troutList = new LinkedHashMap();

			if (!multiSource) {
				int troutpin = 2;
				String troutpins = "";
				if (!mapping.getTargetSystems().isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator<MMDBSystem> itrSys = mapping.getTargetSystems()
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv.next();
								if (mmdbEnvironment != null
										&& mmdbEnvironment.getEnvironmentName()
												.trim().length() != 0) {
									Iterator<MMDBTable> itrTab = mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = itrTab.next();
										if (mmdbTable != null) {
											// Pin numbering starts at 2 because P1 is the input
											// pin. Only the first pin has no leading "|".
											if (troutpin == 2) {
												troutpins += stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											} else {
												troutpins += "|" + stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											}
											troutpin++;
										}
									}
								}
							}
						}
					}
				}
				sbu.append("            <Property Name=\"OutputPins\">"
						+ troutpins + "</Property>\n");
			} else {
				
				// Multi-source branch: each transformer has one output P2, which is also collected
				// into joinInPins.
				if (joinInPins.equalsIgnoreCase("")) {
					joinInPins += stgId + "P2";
				} else {
					joinInPins += "|" + stgId + "P2";
				}

				sbu.append("            <Property Name=\"OutputPins\">" + stgId
						+ "P2" + "</Property>\n");
			}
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
			sbu.append("                    <Property Name=\"Name\">TrxClassName</Property>\n");
			// TrxClassName is a fixed value, the same for every transformer stage written.
			sbu.append("                    <Property Name=\"Value\">V0S5_repos_Transformer_5</Property>\n");
			sbu.append("                </SubRecord>\n");
			sbu.append("            </Collection>\n");
			sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
			sbu.append("        </Record>\n");

			// Transformer Input definition
			buildTransformerInputPin(sbu, mapping, stgId + "P1",
					(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);

			// Transformer output information
			if (!multiSource) {
				Iterator trgOutIt = troutList.keySet().iterator();
				int outCount = 1;
				String troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildTransformerOutputPin(sbu, mapping, troutStgId,
							(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount,
							transCount, seriesHelper);
					// outCount is 1-based and becomes linkCnt, which buildTransformerOutputPin
					// turns into the target number linkCnt + targetStartNumber - 1.
					outCount++;
				}
			} else {
				buildTransformerOutputPin(sbu, mapping, stgId + "P2",
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), 1,
						transCount, seriesHelper);
			}
			transCount++;
		}
	}

	// Hashed-file counterpart of buildTransformerStageDef. It writes HashedFileStage records with
	// the same output pin numbering, and the MetaBag only in single-source mode. In multi-source
	// mode the pin number passed to each output goes 1, 3, 4, 5 and so on, because the value 2 is
	// changed to 3 before it is used.
	private static void buildHashedFileStageDef(StringBuilder sbu,
			MMMapping mapping, SeriesHelper seriesHelper) {
		String stgId = "";
		int transCount = 0;
		int inPutPinId = 1;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		while (keyIt.hasNext()) {
			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId
					+ "\" Type=\"HashedFileStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Hashed_File_"
					+ stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");
			sbu.append("            <Property Name=\"InputPins\">" + stgId
					+ "P1" + "</Property>\n");
			LinkedHashMap troutList = new LinkedHashMap();

			if (!multiSource) {
				int troutpin = 2;
				String troutpins = "";
				if (!mapping.getTargetSystems().isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator<MMDBSystem> itrSys = mapping.getTargetSystems()
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv.next();
								if (mmdbEnvironment != null
										&& mmdbEnvironment.getEnvironmentName()
												.trim().length() != 0) {
									Iterator<MMDBTable> itrTab = mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = itrTab.next();
										if (mmdbTable != null) {
											if (troutpin == 2) {
												troutpins += stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											} else {
												troutpins += "|" + stgId + "P"
														+ troutpin;
												troutList.put(stgId + "P"
														+ troutpin, mmdbTable);
											}
											troutpin++;
										}
									}
								}
							}
						}
					}
				}
				sbu.append("            <Property Name=\"OutputPins\">"
						+ troutpins + "</Property>\n");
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
				sbu.append("                    <Property Name=\"Name\">TrxClassName</Property>\n");
				sbu.append("                    <Property Name=\"Name\">V0S5_repos_Transformer_5</Property>\n");
				sbu.append("                </SubRecord>\n");
				sbu.append("            </Collection>\n");
			} else {
				sbu.append("            <Property Name=\"OutputPins\">" + stgId
						+ "P2" + "</Property>\n");
			}
			sbu.append("            <Property Name=\"StageType\">CHashedFileStage</Property>\n");
			sbu.append("        </Record>\n");

			// Hashed file Input information
			buildHashedFileInputPin(sbu, mapping, stgId + "P1",
					(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);
			// Hashed file output information
			if (!multiSource) {
				Iterator trgOutIt = troutList.keySet().iterator();
				int outCount = 1;
				String troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildHashedFileOutputPin(sbu, mapping, troutStgId,
							(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount,
							transCount, seriesHelper);
					outCount++;
				}
			} else {
				if (inPutPinId == 2) {
					inPutPinId = 3;
				}
				buildHashedFileOutputPin(sbu, mapping, stgId + "P2",
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						inPutPinId, transCount, seriesHelper);
				inPutPinId++;
			}
			transCount++;
		}
	}

	// Writes a HashedInput pin. For a lookup table, the partner is only the lookup stage id taken
	// from LOOKUP_PARENT_LIST for source "VOS" + transCount, with no pin suffix. For any other
	// table it is "VOS<n>|VOS<n>P1".
	private static void buildHashedFileInputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"HashedInput\" Readonly=\"0\">\n");
		if (checkLookup(mmdbTable)) {
			if (useExtractSQL && isMultiSource(mapping)) {
				sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link_Lookup</Property>\n");
			} else {
				sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil
								.replaceNonAlphaNumericWith("S_"
										+ mmdbTable.getTableName()
										+ "_Link_Lookup", "_") + "</Property>\n");
			}
		} else {
			if (useExtractSQL && isMultiSource(mapping)) {
				sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
			} else {
				sbu.append("            <Property Name=\"Name\">"
						+ ApplicationUtil.replaceNonAlphaNumericWith("S_"
								+ mmdbTable.getTableName() + "_Link", "_")
						+ "</Property>\n");
			}
		}
		if (checkLookup(mmdbTable)) {
			sbu.append("            <Property Name=\"Partner\">"
					+ LOOKUP_PARENT_LIST.get("VOS" + transCount)
					+ "</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Partner\">VOS"
					+ transCount + "|" + "VOS" + transCount + "P1"
					+ "</Property>\n");
		}
		sbu.append("        </Record>\n");
	}

	// Writes a transformer's TrxInput pin. The link name must match the link name of the pin that
	// feeds it. That is MULTI_TABLES_DATASET forms for a multi-source mapping with extract SQL,
	// "_Link_Lookup" for lookup tables under a true flag, and "S_" + table + "_Link" otherwise,
	// with non-alphanumerics replaced.
	private static void buildTransformerInputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {
		String linkName = "";
		String partner = "";
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"TrxInput\" Readonly=\"0\">\n");
		if (checkLookup(mmdbTable)) {
			if (useExtractSQL && isMultiSource(mapping)) {
				linkName = "MULTI_TABLES_DATASET_Link_Lookup";
			} else {
				if (BUSINESS_RULE_CONSTRAINT_FLAG) {
					linkName = ApplicationUtil.replaceNonAlphaNumericWith(
							"S_" + mmdbTable.getTableName() + "_Link_Lookup",
							"_");
				} else {
					linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_"
							+ mmdbTable.getTableName() + "_Link", "_");
				}
			}
		} else {
			if (useExtractSQL && isMultiSource(mapping)) {
				linkName = "MULTI_TABLES_DATASET_Link";
			} else {
				linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_"
						+ mmdbTable.getTableName() + "_Link", "_");
			}
		}
		// Partner rules. Under a true flag a lookup table reads its lookup stage's output P3, for
		// example "VOL0|VOL0P3". Under a false flag it reads the last DRS source output recorded,
		// for example "VOS0P1" gives "VOS0|VOS0P1", and stays "" if none was recorded. Any other
		// table reads source stage transCount, for example "VOS0|VOS0P1".
		if (checkLookup(mmdbTable)) {
			if (BUSINESS_RULE_CONSTRAINT_FLAG) {
				partner = LOOKUP_PARENT_LIST.get("VOS" + transCount).toString();
				partner = partner + "|" + partner + "P3";
			} else {
				String value = COMPONENT_LINKS_INFO.get("DrsStageOutputId");
				if (value != null) {
					partner = value.substring(0, value.length() - 2) + "|"
							+ value;
				}
			}
		} else {
			partner = "VOS" + transCount + "|" + "VOS" + transCount + "P1";
		}

		COMPONENT_LINKS_INFO.put("TransformerInputPartner", partner);
		COMPONENT_LINKS_INFO.put("TransformerInputLinkname", linkName);
		COMPONENT_LINKS_INFO.put("TransformerInputStageId", stgId);
		// The transformer stage id is found by dropping "P1" from the pin id. toXML uses it to
		// fill the TransformerOutputPartner marker.
		COMPONENT_LINKS_INFO.put("TransformerStageId",
				stgId.substring(0, stgId.length() - 2));
		sbu.append("            <Property Name=\"Name\">" + linkName
				+ "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner
				+ "</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");
	}

	
	
	
	// Writes one TrxOutput pin with a column subrecord for each distinct column of trgmmdbTable
	// that a transformation produces. Link name: "T_" + target + "_Join_Link" in multi-source
	// mode; otherwise "T_" + target + "VOS" + n + "_Link" with n = linkCnt + targetStartNumber -
	// 1. For example, ORDERS with linkCnt 1 and start 1 gives "T_ORDERSVOS1_Link", which the DRS
	// target input pin uses under a true flag.
	private static void buildTransformerOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable srcmmdbTable, MMDBTable trgmmdbTable, int linkCnt, int transCount,SeriesHelper seriesHelper){
		String linkName="";
		String partner="";
		String sourceLinkName="";
		sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"TrxOutput\" Readonly=\"0\">\n");
		if(multiSource){
			linkName="T_"+trgmmdbTable.getTableName()+"_Join"+"_Link";
		}else{
			linkName="T_"+trgmmdbTable.getTableName()+"VO"+"S"+(linkCnt + seriesHelper.getTargetStartNumber() - 1)+"_Link";
		}
		// Partner: the join stage id in multi-source mode. Under a true flag it is the target's
		// input pin, for example "VOS1|VOS1P1". Otherwise it is the lookup stage output of source
		// transCount, and the source link name comes from the last DRS output pin recorded.
		if(multiSource){
			partner = joinStgId;
		}
		else if(BUSINESS_RULE_CONSTRAINT_FLAG)
			partner = "VOS"+(linkCnt + seriesHelper.getTargetStartNumber() - 1)+"|"+"VO"+"S"+(linkCnt + seriesHelper.getTargetStartNumber() - 1) +"P1";
		else {
			partner = LOOKUP_PARENT_LIST.get("VOS" + transCount) + "|" + LOOKUP_PARENT_LIST.get("VOS" + transCount) + "P1";
			sourceLinkName=COMPONENT_LINKS_INFO.get("DrsOutputLinkname");
		}
		// These entries are read by toXML to fill the marker text. Each output pin overwrites
		// them, so the last pin written wins.
		COMPONENT_LINKS_INFO.put("TransformerOutputPartner",partner);
		COMPONENT_LINKS_INFO.put("TransformerOutputLinkname",linkName);
		COMPONENT_LINKS_INFO.put("TransformerOutputStageId",stgId);
		sbu.append("            <Property Name=\"Name\">"+linkName+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
		MMMappingTransformationMap trnsMap=mapping.getTransformations();
		MMMappingTransformation mmdbTrans=null;
		MMDBColumn srcCol=null;
		MMDBColumn trgCol=null;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false;
		for (Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator(); itrTrans.hasNext();) {
			mmdbTrans=itrTrans.next();
        	if(mmdbTrans!=null){
        		// Uses the first valid input column. In multi-source mode the source column is
        		// also treated as the target column, so the join carries source columns through.
        		srcCol=MMDBColumn.findFirstValidColumn(mmdbTrans.getInputColumns());
        		if (multiSource)
        		{
        			trgCol=srcCol;
        		}
        		else {
        		 trgCol=MMDBColumn.findFirstValidColumn(mmdbTrans.getOutputColumns());
        		}
    			// Guards against emitting the same target column more than once
        		if(trgCol!=null&&trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())){   				
        	    // The duplicate test runs only for columns of this pin's target table, matched by
        	    // table name ignoring case. Otherwise newColumn keeps its previous value, and the
        	    // table check below then stops anything from being written.
        	    newColumn = isNewColumn(listForDuplicates,trgCol.getParentTable().getTableName()+"."+trgCol.getColumnName());
        		}
        		if(newColumn){
        			if (trgCol!=null)
        			{
        			listForDuplicates.add(trgCol.getParentTable().getTableName()+"."+ trgCol.getColumnName());	
        			}
        			if(trgCol!=null&&trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())){
        			// A null data type is replaced with "" on the model column object itself, so
        			// later builders that read the same column see "" instead of null.
        			trgCol.setDataType(trgCol.getDataType()==null?"":trgCol.getDataType());    
	                    // A column with an empty name writes no subrecord, even though its key was
	                    // already added to the duplicate list.
	                    if(!trgCol.getColumnName().equals("") && (trgCol!=null || (mmdbTrans.getLookupColumn()!=null && !mmdbTrans.getLookupColumn().equals("")))){
	            			sbu.append("               <SubRecord>\n");
	                    	    String targetColumnName= trgCol.getColumnName();
	                    	    sbu.append("                   <Property Name=\"Name\">"+targetColumnName+"</Property>\n");
	                	      // The SqlType key here uses the target column's own environment DBMS
	                	      // type, unlike the source pins, which use the pin's table.
	                	      if(_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),""))!=null){
	                	     sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),"")) + "</Property>\n");
                            	    }
	                    else{
	            	               sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
	                              }
	                  // Known datatypes take their precision, all others take their length
	                  String tempPrecision ="";
	                  if(aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase())){
	                   tempPrecision = trgCol.getPrecision();
	                  }else{
	                   tempPrecision = trgCol.getLength();
	                  }
	             sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");  
	          	    		    sbu.append("                   <Property Name=\"Scale\">"+trgCol.getScale()+"</Property>\n");
	        	     			  // The nullable flag is dereferenced directly, so it must be set
	        	     			  // on every target column reaching this point.
	        	     			  if(trgCol.getNullableFlag().equalsIgnoreCase("Y")){
	 		    		    	sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
	 		    		    }else{
	 		    		    	sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
	 		    			}
	        	     			// The business rule must not be null here because length() is
	        	     			// called on it. A non-empty rule gives Derivation = function text
	        	     			// + "(" + references to each input column + ")". For example, rule
	        	     			// "TRIM(%1)" on ADDR.CITY with no lookups gives
	        	     			// "TRIM(S_ADDR_Link.CITY)".
	        	     			String businessRule=replaceBusinessRule(mmdbTrans.getBussinessRule());
							
	        	     			if(businessRule.length() > 0){
		        	    			sbu.append("                   <Property Name=\"Derivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
		        	    			for (int i = 0; i < mmdbTrans.getInputColumns().size(); i++) {
		        	    				srcCol=mmdbTrans.getInputColumns().get(i);
		        	    				// Each input column reference picks its link in this
		        	    				// order: MULTI_TABLES_DATASET_Link for a multi-source
		        	    				// mapping with extract SQL. Then the lookup link, with the
		        	    				// mapped lookup column name, when the transformation uses
		        	    				// a lookup and the rule has no "#". Then "_Link_Lookup" or
		        	    				// "_Link" by the flag when any lookup stage exists.
		        	    				// Otherwise the source link.
		        	    				if(useExtractSQL && isMultiSource(mapping)){
		        	    					sbu.append("MULTI_TABLES_DATASET_Link"+"."+srcCol.getColumnName());									
		        	    				}									
		        	    				else if(mmdbTrans.isLookupUsed() && !businessRule.contains("#")){
		        	    					MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
		        	    					if (LookUpcol!=null){
		        	    						sbu.append("S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+LookUpcol.getColumnName());
		        	    					}									
		        	    					else{
		        	    						sbu.append("S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+srcCol.getColumnName());									
		        	    					}
		        	    				}
		        	    				else if((LOOKUP_DSTG_LIST.size() > 0)){
		        	    					if(BUSINESS_RULE_CONSTRAINT_FLAG)  {
		        	    								sourceLinkName = "S_"+srcmmdbTable.getTableName()+"_Link_Lookup";
		        	    						sbu.append(sourceLinkName+"."+srcCol.getColumnName());
		        	    					}
		        	    					else {
		        	    						sourceLinkName = "S_"+srcmmdbTable.getTableName()+"_Link";
		        	    						sbu.append(sourceLinkName+"."+srcCol.getColumnName());
		        	    					}																		
		        	    				}
		        	    				else{
		        	    						sourceLinkName = "S_"+srcmmdbTable.getTableName()+"_Link";
		        	    						sbu.append(sourceLinkName+"."+srcCol.getColumnName());		        	    					
		        	    				}
		        	    				if (i != mmdbTrans.getInputColumns().size() - 1)
											sbu.append(",");
		        	    			}
		        	    			
		        	    			sbu.append(")</Property>\n");      	    			
		        	    			sbu.append("                   <Property Name=\"ParsedDerivation\">"+rebuildpseudoCode(businessRule)+"(");
		        	    			for (int k = 0; k < mmdbTrans.getInputColumns().size(); k++) {
		        	    				srcCol=mmdbTrans.getInputColumns().get(k);
		        	    				if(useExtractSQL && isMultiSource(mapping)){
		        	    					sbu.append("MULTI_TABLES_DATASET_Link"+"."+srcCol.getColumnName());
		        	    }
		        	    				else if(mmdbTrans.isLookupUsed() && !businessRule.contains("#")){
		        	    					MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
		        	    					if (LookUpcol!=null){
		        	    						sbu.append("S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+LookUpcol.getColumnName());
		        	    					}	
		        	    					else{
		        	    						sbu.append("S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+srcCol.getColumnName());
		        	    					}
		        	    				}
		        	    				else {
		        	    					// Reuses the link name chosen for the derivation above
		        	    					sbu.append(sourceLinkName+"."+srcCol.getColumnName());	        	    				
		        	    				}
			    			           	if (k != mmdbTrans.getInputColumns().size() - 1)
		        	    					sbu.append(",");
		        	    			}
			    			        sbu.append(")</Property>\n");
			    			        
			    			        
			    			        // SourceColumn lists the references separated by ";" and,
			    			        // apart from the multi-source case, always names the plain
			    			        // source link, ignoring lookups.
			    			        sbu.append("                   <Property Name=\"SourceColumn\">");
								for (int p = 0; p < mmdbTrans.getInputColumns().size(); p++) {
									srcCol = mmdbTrans.getInputColumns().get(p);
									if(useExtractSQL && isMultiSource(mapping)){
										sbu.append("MULTI_TABLES_DATASET_Link" + "."+ srcCol.getColumnName());
									}else
									sbu.append("S_" + srcmmdbTable.getTableName() + "_Link" + "."
											+ srcCol.getColumnName());
									if (p != mmdbTrans.getInputColumns().size() - 1)
										sbu.append(";");
								}
								sbu.append("</Property>\n");
			    			        
								}
							
	        	     			 else if(useExtractSQL && isMultiSource(mapping)){
	        	    	        		// No rule was applied, so the loops above did not run, and
	        	    	        		// srcCol is still the first valid input column.
	        	    	        		sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link"+"."+srcCol.getColumnName().trim()+"</Property>\n");
	        	    	        		sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link"+"."+srcCol.getColumnName()+"</Property>\n");
	        	    	        		sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link"+"."+srcCol.getColumnName()+"</Property>\n");
	        	    	        	}
	        		    			else if(srcCol!=null){
	        		    				sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");		
		    						// A direct mapping from a lookup-used table names the lookup
		    						// column object when one was mapped. Otherwise, under a true
		    						// flag, it names the source column through "_Link_Lookup".
		    						// Under a false flag it uses the DRS output link name recorded
		    						// when the partner was chosen above.
		    						if(srcCol.getParentTable().isLookupUsed()){
		    							MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
										if (LookUpcol!=null){
											sbu.append("                   <Property Name=\"Derivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+LookUpcol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"Group\">0</Property>\n");
											sbu.append("                   <Property Name=\"ParsedDerivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+LookUpcol.getColumnName()+"</Property>\n");	 
		    	    						sbu.append("                   <Property Name=\"SourceColumn\">"+"S_"+srcmmdbTable.getTableName()+"_Link_Lookup"+"."+LookUpcol.getColumnName()+"</Property>\n");
										}
										else if(BUSINESS_RULE_CONSTRAINT_FLAG)
										{   
													sbu.append("                   <Property Name=\"Derivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"_Lookup"+"."+srcCol.getColumnName()+"</Property>\n");
			        								sbu.append("                   <Property Name=\"Group\">0</Property>\n");
			        								sbu.append("                   <Property Name=\"ParsedDerivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"_Lookup"+"."+srcCol.getColumnName()+"</Property>\n");	
			        								sbu.append("                   <Property Name=\"SourceColumn\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"_Lookup"+"."+srcCol.getColumnName()+"</Property>\n");
    	    				}
   	    					
									   else {
								        	sbu.append("                   <Property Name=\"Derivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
									        sbu.append("                   <Property Name=\"Group\">0</Property>\n");
									        sbu.append("                   <Property Name=\"ParsedDerivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");	
									        sbu.append("                   <Property Name=\"SourceColumn\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
									   
		        		    			}
		    						}	
		    						else{	
			        	    	    		sbu.append("                   <Property Name=\"Derivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName()+"</Property>\n");
			        					
			        						sbu.append("                   <Property Name=\"Group\">0</Property>\n");
			        	    	    		sbu.append("                   <Property Name=\"ParsedDerivation\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName()+"</Property>\n");	
			        	    	    		sbu.append("                   <Property Name=\"SourceColumn\">"+"S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName()+"</Property>\n");
		       	    				}
	        		    			}
	        	     			
	        	     			// The identity flag is compared with the constant as the receiver,
	        	     			// so a null flag gives KeyPosition 0.
	        	     			if("Y".equalsIgnoreCase(trgCol.getIdentityFlag())){
				        			sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n"); 
				        		}else{
				        			sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n"); 
				        		}
	        	     			sbu.append("                   <Property Name=\"SortKey\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"SortType\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"LevelNo\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"Occurs\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"PadNulls\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"SignOption\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
	        	     			sbu.append("                   <Property Name=\"PadChar\"/>\n");
	        	     			sbu.append("               </SubRecord>\n");
	        		  		}
	        	    	}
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
		sbu.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
		sbu.append("            <Property Name=\"TopTextPos\">200</Property>\n");
		sbu.append("        </Record>\n");
		
	}

	// multiple stages Join
	
	/***************************************************************************
	 * 
	 * Private method - This method creates the output pin for the stage The
	 * method creates the columns subrecord to specify the output columns going
	 * out of the specific stage
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param mapping -
	 *            IN parameter of type MMMapping - This is mmmapping object that
	 *            is used to hold information about the data model mapping
	 *            between source & target attributes.
	 * @param stgId -
	 *            IN parameter of type String - This parameter contains the
	 *            stage id of the output pin to be defined in the output xml
	 * @param srcmmdbTable -
	 *            IN parameter of type MMDBTable - The source table whose
	 *            columns feed the derivations.
	 * @param trgmmdbTable -
	 *            IN parameter of type MMDBTable - The target table for which
	 *            the output pin is being defined.
	 * 
	 **************************************************************************/
	private static void buildHashedFileOutputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable srcmmdbTable,
			MMDBTable trgmmdbTable, int linkCnt, int transCount, SeriesHelper seriesHelper) {

		// Hashed-file output pin. It is like buildTransformerOutputPin, but each column name gets
		// a running number appended (for example "ID1", then "NAME2"), and derivations always use
		// the plain "_Link" or MULTI_TABLES_DATASET_Link references. Every transformation must
		// have at least one input and one output column, because element 0 is read without a
		// check.
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"HashedOutput\" Readonly=\"0\">\n");
		
		if (multiSource) {
			sbu.append("            <Property Name=\"Name\">T_" + trgmmdbTable.getTableName() + "_Join"
								+"_Link"+ "</Property>\n");
			
		} else {
			sbu
					.append("            <Property Name=\"Name\">T_"
							+ trgmmdbTable.getTableName() + "_Link"
							+ "</Property>\n");
		}		
		// In multi-source mode the partner is the final transformer's pin linkCnt. Otherwise it is
		// target number linkCnt + targetStartNumber - 1, for example "VOS1|VOS1P1".
		if (multiSource) {
			sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "|"
					+ finalTrStgId + "P" + linkCnt
					+ "</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Partner\">VOS"
					+ (linkCnt + seriesHelper.getTargetStartNumber() -1) + "|" + "VO" + "S"
					+ (linkCnt + seriesHelper.getTargetStartNumber() -1) + "P" + 1
					+ "</Property>\n");
		}
		sbu
				.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

		MMMappingTransformationMap trnsMap = mapping.getTransformations();
		Iterator itrTrans = null;
		MMMappingTransformation mmdbTrans = null;
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;

		int ref = 1;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false;
		
		itrTrans = trnsMap.iterator();

		while (itrTrans.hasNext()) {
			
			mmdbTrans = (MMMappingTransformation) itrTrans.next();

			if (mmdbTrans != null) {
				
				srcCol = mmdbTrans.getInputColumns().get(0);
				if (multiSource) {
					trgCol = srcCol;
				} else {
					trgCol = mmdbTrans.getOutputColumns().get(0);
				}
				
				newColumn = isNewColumn(listForDuplicates, trgCol
						.getParentTable().getTableName()
						+ "." + trgCol.getColumnName());
				
				if (newColumn) {			
					listForDuplicates.add(trgCol.getParentTable().getTableName() + "." + trgCol.getColumnName());

					if (trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())) {
						sbu.append("               <SubRecord>\n");
						// Mandatory columns to generate column metadata
						sbu.append("                   <Property Name=\"Name\">"
										+ trgCol.getColumnName() + Integer.toString(ref) + "</Property>\n");
						ref++;
						if (_hmDataTypeConversionMap.get(trgCol
								.getParentTable().getParentEnvironment()
								.getDBMSType().toLowerCase()
								+ "."
								+ ApplicationUtil
										.replaceDataTypeSpecialCharactersWith(
												trgCol.getDataType()
														.toLowerCase(), ""))!=null) {
							sbu.append("                   <Property Name=\"SqlType\">"
											+ _hmDataTypeConversionMap
													.get(trgCol
															.getParentTable()
															.getParentEnvironment()
															.getDBMSType()
															.toLowerCase()
															+ "."
															+ ApplicationUtil
																	.replaceDataTypeSpecialCharactersWith(
																			trgCol
																					.getDataType()
																					.toLowerCase(),
																			""))
											+ "</Property>\n");
						} else {
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
						}
						String tempPrecision = "";
						if(aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase()))
						{
							tempPrecision = trgCol.getPrecision();									
						}
						else
						{
							tempPrecision = trgCol.getLength();
						}
						sbu.append("                   <Property Name=\"Precision\">"
								+ tempPrecision + "</Property>\n");
						sbu.append("                   <Property Name=\"Scale\">"
								+ trgCol.getScale() + "</Property>\n");
						if (trgCol.getNullableFlag().equalsIgnoreCase("Y"))
							sbu
									.append("                   <Property Name=\"Nullable\">1</Property>\n");
						else
							sbu
									.append("                   <Property Name=\"Nullable\">0</Property>\n");

						String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());

						if (businessRule.length() > 0) {

							sbu.append("                   <Property Name=\"Derivation\">"
											+ rebuildpseudoCode(businessRule)
													.trim() + "(");

							for (int i = 0; i < mmdbTrans.getInputColumns()
									.size(); i++) {
								srcCol = mmdbTrans
										.getInputColumns().get(i);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
													+ srcmmdbTable
															.getTableName()
													+ "_Link" + "."
													+ srcCol.getColumnName());
								}
								if (i != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(",");
							}

							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"ParsedDerivation\">"
											+ rebuildpseudoCode(businessRule)
											+ "(");

							for (int k = 0; k < mmdbTrans.getInputColumns()
									.size(); k++) {
								srcCol = mmdbTrans
										.getInputColumns().get(k);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
											+ srcmmdbTable.getTableName()
											+ "_Link" + "."
											+ srcCol.getColumnName());
								}
								if (k != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(",");
							}

							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"SourceColumn\">");

							for (int p = 0; p < mmdbTrans.getInputColumns()
									.size(); p++) {
								srcCol = mmdbTrans
										.getInputColumns().get(p);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
											+ srcmmdbTable.getTableName()
											+ "_Link" + "." + srcCol.getColumnName());
								}
								if (p != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(";");
							}
							sbu.append("</Property>\n");
						} else {
							if (useExtractSQL && isMultiSource(mapping)) {
								sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName().trim()
										+ "</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName() + "</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName() + "</Property>\n");
							} else {
								sbu
										.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
								sbu.append("                   <Property Name=\"Derivation\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "."
										+ srcCol.getColumnName().trim()
										+ "</Property>\n");
								sbu
										.append("                   <Property Name=\"Group\">0</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "." + srcCol.getColumnName()
										+ "</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "." + srcCol.getColumnName()
										+ "</Property>\n");
							}
						}

						if ("Y".equalsIgnoreCase(trgCol.getIdentityFlag()))
							sbu
									.append("                   <Property Name=\"KeyPosition\">"
											+ 1 + "</Property>\n");
						else
							sbu
									.append("                   <Property Name=\"KeyPosition\">"
											+ 0 + "</Property>\n");
						sbu
								.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"Group\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortKey\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortType\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"LevelNo\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"Occurs\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"PadNulls\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SignOption\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
						sbu.append("                   <Property Name=\"PadChar\"/>\n");

						sbu.append("               </SubRecord>\n");

					}
				}
			}
		}
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");
	}
	
	/***************************************************************************
	 * 
	 * Private method - This is used to write the join stage out in define
	 * format
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param mapping -
	 *            IN parameter of type MMMapping - This is mmmapping object that
	 *            is used to hold information about the data model mapping
	 *            between source & target attributes.
	 * 
	 **************************************************************************/
	private static void buildJoinStageDef(StringBuilder sbu, MMMapping mapping) {

		// Writes the PxJoin stage. It has one input pin per transformer entry, P1 to Pn, and one
		// output pin P(n+1). For example, two transformers give InputPins "VOS5P1|VOS5P2" and
		// output "VOS5P3". The join operator is leftouterjoin, and its key property is the fixed
		// text DEFINE_COMMON_KEY.
		sbu.append("        <Record Identifier=\"" + joinStgId
				+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"
				+ "Join"+"_"+joinStgId + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">" + 8 + "</Property>\n");
		String inPins = "";
		int cntn = 1;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		String stgId = "";
		
		while (keyIt.hasNext()) {		
			stgId = (String) keyIt.next();
			if (cntn == 1) {				
				inPins = inPins + joinStgId+ "P" + cntn;
			} else {				
				inPins = inPins + "|" + joinStgId+ "P" + cntn;
			}
			cntn++;
		}

		sbu.append("            <Property Name=\"InputPins\">" + inPins
				+ "</Property>\n");

		// jnOutPin is stored statically as well as written here. The output pin record below uses
		// this same id.
		jnOutPin = joinStgId + "P" + cntn;

		sbu.append("            <Property Name=\"OutputPins\">" + jnOutPin
				+ "</Property>\n");

		sbu
				.append("            <Property Name=\"StageType\">PxJoin</Property>\n");
		sbu
				.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");

		sbu
				.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">operator</Property>\n");
		sbu.append("                    <Property Name=\"Value\">leftouterjoin</Property>\n");
		sbu.append("                </SubRecord>\n");

		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">key</Property>\n");
		sbu.append("                    <Property Name=\"Value\">DEFINE_COMMON_KEY</Property>\n");
		sbu.append("                </SubRecord>\n");
		
		sbu.append("            </Collection>\n");

		sbu.append("            <Property Name=\"NextRecordID\">" + 0 + "</Property>\n");
		sbu.append("        </Record>\n");
		
		Iterator keyIn = TRANSFRMER_DSTG_LIST.keySet().iterator();
		
		String instgId = ""; 
		cntn = 1;
		String jnStgInPin = "";
		
		while (keyIn.hasNext()) {
		
			instgId = (String) keyIn.next();
			jnStgInPin = joinStgId + "P" + cntn;
			// Each input pin's partner is the transformer stage id with no pin suffix, paired by
			// position: the first transformer feeds P1, and so on.
			buildJoinInputPins(sbu, mapping, jnStgInPin, instgId, (MMDBTable)TRANSFRMER_DSTG_LIST.get(instgId));
			cntn++;
		}		
		
		buildJoinOutputPins(sbu, mapping, jnOutPin);
	}
	
	/***************************************************************************
	 * 
	 * Private method - This method creates an input pin of the join stage
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param stgId -
	 *            IN parameter of type String - This parameter contains the
	 *            stage id of the input pin to be defined in the output xml
	 * @param partner -
	 *            IN parameter of type String - The stage id linked to this
	 *            input pin.
	 * @param srcTable -
	 *            IN parameter of type MMDBTable - This parameter contains the
	 *            MMDBTable object for which the input pin is being defined.
	 * 
	 **************************************************************************/
	private static void buildJoinInputPins(StringBuilder sbu, MMMapping mapping,
			String stgId, String partner, MMDBTable srcTable) {

		// The link name "T_" + table + "_Join_Link" is the same name that
		// buildTransformerOutputPin gives multi-source output links, which is how the join input
		// and the transformer output refer to one link.
		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		
		// Property for InputPin Stage
		sbu
				.append("            <Property Name=\"Name\">T_"
						+ srcTable.getTableName() + "_Join" +"_Link"+ "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"
				+ partner + "</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");

		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">0</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		
		sbu.append("            <Property Name=\"TransactionSize\">0</Property>\n");
		sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
		sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
		
		
		sbu.append("        </Record>\n");
	}

	
	 // Writes the join output link ALL_Join_Link to the final transformer. It has one column
	 // subrecord per distinct first input column across all transformations, keyed by table.column
	 // ignoring case. Each derivation refers to the join input link of the input column's own
	 // table, for example "T_ORDERS_Join_Link.ID". KeyPosition is always 0 here.
	 private static void buildJoinOutputPins(StringBuilder sbu, MMMapping mapping, String stgId) {
		 
		 sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		 sbu.append("            <Property Name=\"Name\">ALL_Join_Link</Property>\n");
		 sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "</Property>\n");
		 sbu.append("            <Collection Type=\"OutputColumn\" Name=\"Columns\">\n");
		 
		 MMMappingTransformationMap trnsMap = mapping.getTransformations();
		 MMMappingTransformation mmdbTrans = null;
		 
		 MMDBColumn srcCol = null;
		 MMDBColumn inputCol = null;
		 
		 // Array List For Duplicates 
		 ArrayList<String> listForDuplicates = new ArrayList<String>();
		 
		 boolean newColumn = false;
		 
		 // Traverse through all trns mapping info
		 Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator();
		 while (itrTrans.hasNext()) {
			 mmdbTrans = itrTrans.next();
			 
			 if (mmdbTrans != null) {
				 // Get Input column - for link
				 
				 srcCol = mmdbTrans.getInputColumns().get(0);
				 
				 // Every transformation must have at least one input column with a parent table,
				 // because element 0 is read without a check.
				 newColumn = isNewColumn(listForDuplicates, (srcCol.getParentTable().getTableName() + "." + srcCol.getColumnName()));
				 
				
				 if(newColumn){
					 
					 listForDuplicates.add(srcCol.getParentTable().getTableName() + "." + srcCol.getColumnName());
					 
					 sbu.append("               <SubRecord>\n");
					 sbu.append("                   <Property Name=\"Name\">" + srcCol.getColumnName() + "</Property>\n");
					 
					 
					 // Get Data Type for conversion 
					 if (_hmDataTypeConversionMap.get ((srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()) + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) != null)
					 { sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get((srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()) + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) + "</Property>\n");
					 } else {
						 // Default to 12
						 sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
					 }
					 
					 // Precision
					 String tempPrecision = "";
					 // The data type and nullable flag of each first input column are dereferenced
					 // without null checks.
					 if (aMMDatatype.contains(srcCol.getDataType().trim().toLowerCase())) {
						 tempPrecision = srcCol.getPrecision();
					 } else {
						 tempPrecision = srcCol.getLength();
					 }
					 sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					 
					 // Scale
					 sbu.append("                   <Property Name=\"Scale\">" + srcCol.getScale() + "</Property>\n");
					 
					 // Nullable
					 if (srcCol.getNullableFlag().equalsIgnoreCase("Y")) {
						 sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					 } else {
						 sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					 }
					 
					 String businessRule = replaceBusinessRule((mmdbTrans.getBussinessRule()));
					 if(businessRule.length() > 0){
						 
						 // Derivation
						 sbu.append("                   <Property Name=\"Derivation\">" + rebuildpseudoCode(businessRule).trim() + "(");
						 for(int i = 0; i < mmdbTrans.getInputColumns().size(); i++){
							 inputCol = mmdbTrans.getInputColumns().get(i);
							 sbu.append("T_"+inputCol.getParentTable().getTableName()+ "_" + "Join" + "_" + "Link" + ".");
							 sbu.append(inputCol.getColumnName());
							 if(i!=mmdbTrans.getInputColumns().size()-1){
								 sbu.append(",");
							 }
						 }
						 
						 sbu.append(")</Property>\n");
						 
						 // Parsed Derivation
						 sbu.append("                   <Property Name=\"ParsedDerivation\">" + rebuildpseudoCode(businessRule).trim() + "(" );
						 for(int k = 0; k < mmdbTrans.getInputColumns().size(); k++){
							 inputCol = mmdbTrans.getInputColumns().get(k);
							 sbu.append("T_"+inputCol.getParentTable().getTableName()+ "_" + "Join" + "_" + "Link" + ".");	
							 sbu.append(inputCol.getColumnName());
							 if(k!=mmdbTrans.getInputColumns().size()-1){
								 sbu.append(",");
							 }
						 }
						 
						 sbu.append(")</Property>\n");
						 
						 // Source Column
						 sbu.append("                   <Property Name=\"SourceColumn\">" );
						 for(int p = 0; p < mmdbTrans.getInputColumns().size(); p++){
							 inputCol = mmdbTrans.getInputColumns().get(p);
							 sbu.append("T_"+inputCol.getParentTable().getTableName()+ "_" + "Join" + "_" + "Link" + ".");
							 sbu.append(inputCol.getColumnName());
							 if(p!=mmdbTrans.getInputColumns().size()-1){
								 sbu.append(";");
							 }
						 }
						 sbu.append("</Property>\n");
					 }else{
						 
						 sbu.append("                   <Property Name=\"Derivation\">" + "T_" + srcCol.getParentTable().getTableName().trim() + "_Join" + "_Link"+ "."+srcCol.getColumnName().trim()+"</Property>\n");
						 // Parsed Derivation
						 sbu.append("                   <Property Name=\"ParsedDerivation\">" + "T_" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
						 
						 // Source Column
						 sbu.append("                   <Property Name=\"SourceColumn\">" + "T_" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
						 
					 }
					 
					 // Key Position
					 sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
					 
					 // Pad Char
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


    // Writes the final transformer of a multi-source job, then its input pins and output pins.
    // Input pin numbers go 1, 3, 4, 5 and so on, for example "VOS3P1|VOS3P3|VOS3P4" for three
    // transformer entries. The last number is stored as the source count and spaces out the output
    // pins.
    private static void buildFinalTransStageDef(StringBuilder sbu, MMMapping mapping, SeriesHelper seriesHelper) {
        sbu.append("        <Record Identifier=\"" + finalTrStgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">Transformer_" + finalTrStgId + "</Property>\n");
        sbu.append("            <Property Name=\"NextID\">9</Property>\n");
      
        //Get the Input Pins cnt 
        if(multiSource){      	
       	Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
       	int j=2; int k=1; 
       	String localStageId ="", inputPins ="";
       	while(keyIt.hasNext()){
       		{
       			localStageId = (String)keyIt.next();
       		}
       		
       		if(j==2){  k = 1;   }  else {k=j;}
       		
       		if(inputPins.equalsIgnoreCase("")){
       			inputPins = finalTrStgId+"P"+k;
	    	}else{	
	    		inputPins = inputPins+"|"+finalTrStgId+"P"+k;
	    	}	
       		j++;
       	}
       	// On job type 3 the InputPins property is reduced to the single pin P1.
       	if(DSTG_JOBTYPE_ID.equals("3")){ 				    		
    		inputPins = finalTrStgId+"P1";
    	}
       //set the source cnt
       seriesHelper.setSourceCount(k);
       sbu.append("            <Property Name=\"InputPins\">" + inputPins + "</Property>\n");	
        
        }else{
        	//Means single table mapping 
        	sbu.append("            <Property Name=\"InputPins\">" + finalTrStgId+"P1" + "</Property>\n");	
        }	

        // Get the Output Pins cnt
        LinkedHashMap troutList = new LinkedHashMap();
        int troutpin = 2;
       String troutpins ="";
       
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
                   
                   if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
                       Iterator<MMDBTable> itrTab = mmdbEnvironment.getTableMap().values().iterator();
                       while (itrTab.hasNext()) {
                           mmdbTable = itrTab.next();
                           if (mmdbTable != null) {  
                           
                           if (troutpin == 2) {
                        	   troutpins = troutpins + finalTrStgId +"P"+ troutpin ;
     
                             troutList.put(finalTrStgId +"P"+ troutpin, mmdbTable);
                            } else {
                            	// After the first output pin P2, each later pin first jumps ahead
                            	// by the source count and then advances by 1. For example, with
                            	// source count 4 and three targets the pins are P2, P7 and P12.
                            	troutpin += (seriesHelper.getSourceCount());
                             troutpins = troutpins + "|" + finalTrStgId +"P" + troutpin ;
           
                             troutList.put(finalTrStgId +"P"+ troutpin, mmdbTable);
                            }
                           
                           troutpin++;
           
                           }
                       }
                   }
               }
           }
       }
       }

        // troutList holds the same pin ids in the same order, so the output pin records match this
        // property.
        sbu.append("            <Property Name=\"OutputPins\">" + troutpins + "</Property>\n");
        sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");

        sbu.append("        </Record>\n");

        // Create Transformer input pin
      if(multiSource){  //Condition for multi table sources
    	  Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
      	int j=2; int k=1; 
      	String localStageId ="", inputPins ="";
      	int keyValue =1;
      	HashMap<String,String> inputPinMap = new HashMap<String,String>();
      	while(keyIt.hasNext()){     		
      		localStageId = (String)keyIt.next();
      		MMDBTable localMMdbTable = (MMDBTable) TRANSFRMER_DSTG_LIST.get(localStageId);
      		
      		// The source table name and transformer id are stored in seriesHelper immediately
      		// before buildFinalTransInputPin reads them, so each pin is named after its own
      		// transformer entry.
      		seriesHelper.setSourceTableName(localMMdbTable.getTableName());
      		seriesHelper.setTransformerOutPutPin(localStageId);
      		
      		//Create the input pins.
      		if(j==2){  k = 1;   }  else {k=j;}
      		buildFinalTransInputPin(sbu, mapping, finalTrStgId + "P" + k, seriesHelper);
      		inputPinMap.put(localStageId, finalTrStgId + "P" + k);
      		seriesHelper.setTrInputMap(inputPinMap);
      		j++;
      	}
      	
      }else{	
    		buildFinalTransInputPin(sbu, mapping, finalTrStgId + "P1", seriesHelper );
      }

      // Create the output pin
      Iterator trgOutIt = troutList.keySet().iterator();
       int outCount = 1;
     String troutStgId ="" ;
     HashMap<String, String> outputPinMap = new HashMap<String,String>();   
     while(trgOutIt.hasNext()){
  	   troutStgId = (String)trgOutIt.next();
  	   buildFinalTransOutputPin(sbu, mapping,troutStgId, (MMDBTable)troutList.get(troutStgId),outCount, seriesHelper);
  	   // The key is the target's input pin id, for example "VOS3P1" when the target start number
  	   // is 3. buildFileComponentInputPin looks up this map to find which final transformer output
  	   // pin feeds it.
  	   outputPinMap.put("VOS"+(outCount + seriesHelper.getTargetStartNumber() - 1)+"P1", troutStgId);
  	   outCount = outCount+1;
     }
     
     seriesHelper.setTrOutputMap(outputPinMap);
    }
    
    // Generate Datastage input pin for the final Transformer stage
    private static void buildFinalTransInputPin(StringBuilder sbu, MMMapping mapping, String stgId, SeriesHelper seriesHelper) {
        // Input pin of the final transformer. On job type 3 it is named MULTI_TABLES_DATASET_Link
        // with the fixed partner "VOS0|VOS0P1". Otherwise it is named after the source table's
        // join link and reads the transformer stage's P2, for example "VOS3|VOS3P2".
        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" Readonly=\"0\">\n");
        if(DSTG_JOBTYPE_ID.equals("3") && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
        	} else {
        		sbu.append("            <Property Name=\"Name\">T_"+seriesHelper.getSourceTableName()+ "_" + "Join" + "_" + "Link" + "</Property>\n");
        	}
        if(DSTG_JOBTYPE_ID.equals("3") && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Partner\">VOS0|VOS0P1</Property>\n");
        	} else {
        		sbu.append("            <Property Name=\"Partner\">" + seriesHelper.getTransformerOutPutPin() + "|"+seriesHelper.getTransformerOutPutPin()+"P2" + "</Property>\n");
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

    // Output pin from the final transformer to target number linkCnt + targetStartNumber - 1. For
    // example, linkCnt 1 with start 2 gives the link "T_ORDERSVOS2_Link" and partner
    // "VOS2|VOS2P1". Every derivation refers to ALL_Join_Link. A column is written once per target
    // table.column, and only for this pin's target table.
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
        boolean newColumn = false;
        Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator();
        while (itrTrans.hasNext()) {
            mmdbTrans = itrTrans.next();
            if (mmdbTrans != null) {
                // Each transformation must have at least one input and one output column. The data
                // type, nullable flag and identity flag of the target column are dereferenced
                // without null checks.
                srcCol = mmdbTrans.getInputColumns().get(0);
                trgCol = mmdbTrans.getOutputColumns().get(0);

                newColumn = isNewColumn(listForDuplicates, trgCol.getParentTable().getTableName() + "." + trgCol.getColumnName());

                if (newColumn == true) {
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
                                srcCol = mmdbTrans.getInputColumns().get(i);
                                sbu.append("ALL_Join_Link" + "." + srcCol.getColumnName());
                                if (i != mmdbTrans.getInputColumns().size() - 1)
                                    sbu.append(",");
                            }
                            sbu.append(")" + "</Property>\n");

                            sbu.append("                   <Property Name=\"ParsedDerivation\">" + rebuildpseudoCode(businessRule) + "(");
                            for (int k=0; k < mmdbTrans.getInputColumns().size(); k++) {
                                srcCol = mmdbTrans.getInputColumns().get(k);
                                sbu.append("ALL_Join_Link" + "." + srcCol.getColumnName());
                                if (k != mmdbTrans.getInputColumns().size() - 1)
                                    sbu.append(",");
                            }
                            sbu.append(")" + "</Property>\n");

                            sbu.append("                   <Property Name=\"SourceColumn\">");
                            for (int p=0; p < mmdbTrans.getInputColumns().size(); p++) {
                                srcCol = mmdbTrans.getInputColumns().get(p);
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

	// Writes a PxOdbc stage (used for CCustomStage types that are not file types on job type 3)
	// and then its pin. Its name follows the same environment_table rule as the other stage
	// builders.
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

	// ODBC source output pin. The partner is always VOS1, and the data source is the fixed text
	// SOURCE_DSN_NAME. The table name goes into the tablename property without any quoting.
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
        boolean newColumn = false;
        Iterator<MMDBColumn> itrCol = colMap.values().iterator();
        while (itrCol.hasNext()) {
            mmdbColumn = itrCol.next();
            if (mmdbColumn != null) {
                newColumn = isNewColumn(listForDuplicates, mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                if (newColumn == true) {
                    listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                    // A null data type is replaced with "" on the model object before use. The
                    // nullable and identity flags are dereferenced without checks, so they must be
                    // set.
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

	// ODBC target input pin with a fixed partner "VOSO" and append mode. The link name is "T_" +
	// table + "Link", with no underscore before Link.
	private static void buildODBCComponentInputPin(StringBuilder sbu,  String stgId, MMDBTable mmdbTable) {

		
	    sbu.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");
	    sbu.append("            <Property Name=\"Name\">T_"+ mmdbTable.getTableName() + "Link" + "</Property>\n");
	    sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
	    sbu.append("            <Property Name=\"LinkType\">1</Property>\n"); 
	    sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
	    sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
	    sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">operator</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">odbcwrite</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">data_source</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">TARGET_DSN_NAME</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">tablename</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmdbTable.getTableName() +"\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
	    sbu.append("               </SubRecord>\n");	    
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">mode</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">append</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("               <SubRecord>\n");
	    sbu.append("                   <Property Name=\"Name\">truncate</Property>\n");
	    sbu.append("                   <Property Name=\"Value\">\\20</Property>\n");
	    sbu.append("               </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
	    sbu.append("                <SubRecord>\n");
	    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
	    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
	    sbu.append("                    <Property Name=\"Value\">0</Property>\n");
	    sbu.append("                </SubRecord>\n");
	    sbu.append("            </Collection>\n");
	    sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
	    sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
	    sbu.append("        </Record>\n");	 	
	    
	}
	
	
	
	// A table counts as a lookup source exactly when MMDBTable.isLookupUsed() says so. Every
	// lookup branch in this class goes through this method or that getter.
	private static boolean checkLookup(MMDBTable mmdbTable) {
		
		return mmdbTable.isLookupUsed();
	}
	
	
	
	
	// Writes one lookup stage per LOOKUP_DSTG_LIST entry, in the order buildStagesInfo added them.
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
	
	
	
	// Builds the lookup stage for one source table, with its two input pins and its output pin.
	private static void buildLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId) {
		// Builds the lookup stage from its source's entry. The source table comes from
		// SRC_DSTG_LIST and srcCount is the source stage number. P1 reads the source's output pin
		// (for example "VOS0|VOS0P1"), P2 reads the first lookup table's output pin (for example
		// "V1S0|V1S0P1"), and P3 feeds transformer stage srcCount + 2.
		HashMap srcTabMap = (HashMap) LOOKUP_DSTG_LIST.get(stgId);
		String srcStgId = (String) srcTabMap.keySet().iterator().next(); // only the first key-entry is used
		MMDBTable mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(srcStgId	);
		int srcCount = (Integer) srcTabMap.get(srcStgId);
		

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
        
        // A multi-source mapping with extract SQL gives one fixed lookup name. Otherwise the name
        // is environment_table_Lookup with non-alphanumerics replaced.
        if (useExtractSQL && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Lookup</Property>\n");        	
        } else {
        	sbu.append("            <Property Name=\"Name\">"+ ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName() + "_" + "Lookup", "_") + "</Property>\n");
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

	    buildLookupSrcInputPin(sbu, mapping, stgId+"P1", srcStgId + "|" + srcStgId+"P1", mmdbTable, srcCount);
	    
		LinkedHashMap lookupTabs = (LinkedHashMap) LOOKUP_TABLES_LIST.get(srcStgId); // Get lookup table list
		String lkStgId = (String) lookupTabs.keySet().iterator().next(); 		// Choose the first one as the main lookup table
		MMDBTable lkTable = (MMDBTable) lookupTabs.get(lkStgId); // Get the lookup table
	    buildLookupLKPInputPin(sbu, mapping, stgId+"P2", lkStgId + "|" + lkStgId+"P1", lkTable);
	    
	    
	    
		// srcCount + 2 is the transformer number in the usual one-source, one-target layout. For
		// source VOS0 that is VOS2, after target VOS1.
		buildLookupOutputPin(sbu, mapping, stgId + "P3", mmdbTable, srcCount+2);
	    
	}
	
	
	

	
	// Primary (LinkType 1) input of a lookup stage. Under a false flag, the name and partner are
	// set to the literal texts TransformerOutputLinkname and TransformerOutputPartner. toXML
	// replaces them with the transformer output link after the whole document is built.
	private static void buildLookupSrcInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable, int cnt) {

		
		
	    sbu.append("        <Record Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");

	    if (useExtractSQL && isMultiSource(mapping)) {
        	sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");        	
	    } else	if (BUSINESS_RULE_CONSTRAINT_FLAG) {
	    	sbu.append("            <Property Name=\"Name\">S_"+ mmdbTable.getTableName() + "_Link" + "</Property>\n");
	    	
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
	
	
	// Reference input of the lookup stage, LinkType 2, reading the lookup table stage through its
	// "S_" + table + "_Link" link.
	private static void buildLookupLKPInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable) {

		
	    sbu.append("        <Record Identifier=\""+ stgId +"\" Type=\"CustomInput\" Readonly=\"0\">\n");
	    sbu.append("            <Property Name=\"Name\">S_"+ mmdbTable.getTableName() + "_Link" + "</Property>\n");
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

    // Lookup output pin. The link name is "S_" + table + "_Link_Lookup" under either flag. The
    // partner is transformer stage cnt, for example cnt 2 gives "VOS2|VOS2P1", or VOS1 under a
    // false flag. The values recorded here are read by buildDRSComponentInputPin when the flag is
    // false.
    private static void buildLookupOutputPin(StringBuilder sbu,MMMapping mapping,String stgId, MMDBTable  mmdbTable,int cnt)
    {
	    String linkName = "";
	    if(useExtractSQL && isMultiSource(mapping))
	    {
		 linkName = "MULTI_TABLES_DATASET_Link_Lookup";
	    }
	    else if(BUSINESS_RULE_CONSTRAINT_FLAG)
	    {
		linkName = "S_"+mmdbTable.getTableName()+"_Link_Lookup";
	    }
	    else
	    {
		linkName = "S_"+mmdbTable.getTableName()+"_Link_Lookup";
	    }
		
		
			String partner =  "VOS"+cnt;
			partner =  partner+"|"+partner+"P1";
		
			if(!BUSINESS_RULE_CONSTRAINT_FLAG)
			{
				partner =  "VOS1";
				partner =  partner+"|"+partner+"P1";
			}
		
		COMPONENT_LINKS_INFO.put("LookupOutputPartner",partner );
		COMPONENT_LINKS_INFO.put("LookupOutputStgId", stgId);
		COMPONENT_LINKS_INFO.put("LookupOutputLinkname", linkName);
        
    	sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
    	sbu.append("            <Property Name=\"Name\">"+linkName+"</Property>\n");
    	sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
    	sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
    	
		
		MMColumnMap colMap = mmdbTable.getColumnMap();
		MMDBColumn mmdbColumn = null;
                MMMappingTransformation transformation;

		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false;

		for (Iterator itrCol = colMap.values().iterator(); itrCol.hasNext();)
		{
		mmdbColumn = (MMDBColumn) itrCol.next();
            MMDBColumn tableColumn = null;
            if(mmdbColumn != null){
                
                // Every non-null column must have a transformation for this mapping id. For
                // lookup-used transformations the column is swapped for the lookup table's column
                // object, when one was mapped, and the original is kept in tableColumn.
                transformation = mmdbColumn.getTransformation(mapping.getMappindId() );
                if(transformation.isLookupUsed()){
		    tableColumn = mmdbColumn;
                    mmdbColumn = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(mmdbColumn.getParentTable().getTableName()+"."+mmdbColumn.getColumnName());
                    if(mmdbColumn == null)
                        mmdbColumn = tableColumn;
                }
		newColumn = isNewColumn(listForDuplicates,mmdbColumn.getParentTable().getCompleteName() +"."+ mmdbColumn.getColumnName());

		if (newColumn)
		{
		    listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+ "." + mmdbColumn.getColumnName());

    		sbu.append("               <SubRecord>\n");
                // Under a false flag, a transformation with exactly one output column names the
                // subrecord after that output column, so the name matches what the downstream
                // target expects.
                if(BUSINESS_RULE_CONSTRAINT_FLAG){
	           sbu.append("                   <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");     
                }else{
                   if(transformation.getOutputColumns()!=null && transformation.getOutputColumns().size() == 1)
                    sbu.append("                   <Property Name=\"Name\">"+transformation.getOutputColumns().get(0).getColumnName()+"</Property>\n");           
                   else
	           sbu.append("                   <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");           
                }
	        sbu.append("                   <Property Name=\"SqlType\">"+((_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(),""))) != null ?_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase() ,"")):"12") +"</Property>\n");
				String tempPrecision =  "";
				if(aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
				{
					tempPrecision = mmdbColumn.getPrecision();
				}
				else
				{
					tempPrecision = mmdbColumn.getLength();
				}
				sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
	         	sbu.append("                   <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
		        if(mmdbColumn.getNullableFlag()!=null&&mmdbColumn.getNullableFlag().equalsIgnoreCase("Y"))
		            sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
	            else
		            sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                  
		     
		        if(useExtractSQL && isMultiSource(mapping))
		         {
			    sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName().trim()+"</Property>\n");
			    sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName()+"</Property>\n");
			    sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."+mmdbColumn.getColumnName()+"</Property>\n");
	                 }
		    else
		    {
                    // Without a lookup condition, the original table column is restored before the
                    // removal test below.
                    if(transformation.getTransLookupCondition() == null){
                        if(tableColumn != null)
                            mmdbColumn = tableColumn;
                    } 
              // Columns without a lookup condition and the orphan column are removed from the output again
              if(transformation.getTransLookupCondition() == null || transformation.getOrphanColumn() != null &&
                 transformation.getOrphanColumn().getColumnName().equals(mmdbColumn.getColumnName())){
                     sbu.append("               </SubRecord>\n");
                     // The removal closes the open subrecord and then deletes from the last
                     // "<SubRecord>" to the end of the last "</SubRecord>". That is exactly the
                     // subrecord opened for this column, because nothing else has been appended
                     // since. The replace changes the builder in place.
                     sbu = sbu.replace(sbu.lastIndexOf("<SubRecord>"),sbu.lastIndexOf("</SubRecord>")+"</SubRecord>".length(),"");
                     continue;
              }
			    // An empty condition or an empty lookup column reads the source column itself.
			    // Under a false flag it instead reads the first output column through the
			    // TransformerOutputLinkname marker, which toXML replaces later.
			    if(transformation.getTransLookupCondition()!= null && (transformation.getTransLookupCondition().equals("") || "".equals(transformation.getLookupColumn())))
				{
                    if(BUSINESS_RULE_CONSTRAINT_FLAG)
                    {
			        sbu.append("                   <Property Name=\"Derivation\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName().trim()+"</Property>\n");
			        sbu.append("                   <Property Name=\"ParsedDerivation\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName()+"</Property>\n");
			        sbu.append("                   <Property Name=\"SourceColumn\">S_"+mmdbTable.getTableName()+"_Link"+"."+mmdbColumn.getColumnName()+"</Property>\n");
                    }   
                    else
                    { 
                        String columnName =  transformation.getOutputColumns().get(0).getColumnName();
                         sbu.append("                   <Property Name=\"Derivation\">TransformerOutputLinkname."+columnName+"</Property>\n");
			        sbu.append("                   <Property Name=\"ParsedDerivation\">TransformerOutputLinkname."+columnName+"</Property>\n");
			        sbu.append("                   <Property Name=\"SourceColumn\">TransformerOutputLinkname."+columnName+"</Property>\n");
                    }
			    }
				else
				{
				    // Otherwise the column comes from the lookup table's link. For example,
				    // "SELECT NAME FROM sales.CUSTOMER WHERE ..." with lookup column NAME gives
				    // "S_CUSTOMER_Link.NAME", which matches the link name buildSrcLookupOutputPin
				    // gives the CUSTOMER stage.
				    String lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
                    if(lookUpTableName.contains("."))
                        lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".")+1);
				    String lookupColumn = transformation.getLookupColumn();
				    
				    sbu.append("                   <Property Name=\"Derivation\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				    sbu.append("                   <Property Name=\"ParsedDerivation\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				    sbu.append("                   <Property Name=\"SourceColumn\">S_"+lookUpTableName+"_Link"+"."+lookupColumn.trim()+"</Property>\n");
				}
			    }
			    if(mmdbColumn.getIdentityFlag()!=null&&mmdbColumn.getIdentityFlag().equalsIgnoreCase("Y"))
				sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
			    else
				sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");

                    
                    sbu.append("                   <Property Name=\"PadChar\"/>\n");
		    sbu.append("               </SubRecord>\n");
		    }//end of condition
		} // end of mmdbcolumn if condition
	    }//End of for loop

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

      }
	// Builds the lookup table for one source table in two passes. The first pass records, in
	// LOOKUP_SRC_COLUMNS_MAP, which lookup column each of this table's columns is looked up
	// through. The second pass walks every transformation in the mapping with a non-blank lookup
	// condition and adds its lookup and lookup-on columns to one synthesized table. Returns a map
	// with a single entry, "V1S<n>" to that table.
	private static LinkedHashMap findALLLookupsPERTable(MMMapping mapping,MMDBTable mmdbtable) throws Exception
	{
	     LinkedHashMap lookupTabs = new LinkedHashMap();
             
     	    try{
                String lookUptableName ="";
                String lookUpColumns = "";
                      for(MMDBColumn column : mmdbtable.getColumnMap().values()){
	                   MMMappingTransformation transformation = column.getTransformation(mapping.getMappindId() );
                           if(transformation != null && transformation.getTransLookupCondition() != null && !"".equals(transformation.getTransLookupCondition())){
                                lookUptableName = getLookUptableName(transformation.getTransLookupCondition());
                                lookUpColumns = transformation.getLookupOn();

                             // A source column is recorded only when its transformation has a
                             // lookup column and its lookup-on text is not already a value in the
                             // map.
                             if(transformation.getLookupColumn() != null && !LOOKUP_SRC_COLUMNS_MAP.containsValue(lookUpColumns)){
                                lookUpColumns = lookUpColumns + "," + transformation.getLookupColumn();
                                LOOKUP_SRC_COLUMNS_MAP.put(mmdbtable.getTableName() + "." + column.getColumnName() , transformation.getLookupColumn());

                             }
                           }
                      }
              
        String lookupTableName  = "";
        String lookUpColumn     = "";
        MMDBTable lookTab       = null;
	    MMDBColumn srcCol       = null;
        MMDBColumn tgtCol       = null;

        MMMappingTransformationMap transformationMap = mapping.getTransformations();
        for(int  i = 0;i < transformationMap.size() ;i++){
            MMMappingTransformation transformation = transformationMap.get(i);
            String lookupCondition = transformation.getTransLookupCondition();
            if(lookupCondition != null && !lookupCondition.equals("")  && lookupCondition.trim().length() > 0 ){
	           tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
               srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());
               lookupTableName = getLookUptableName(lookupCondition);
               lookUpColumn    = transformation.getLookupColumn();
                   // The table is created once, from the first lookup condition's FROM token, so
                   // every later condition adds its columns to that same table. A dotted token is
                   // split into schema and name; for example, "sales.CUSTOMER" gives schema
                   // "sales" and table "CUSTOMER".
                   if(lookTab == null){
			            if(lookupTableName.split("\\.").length > 1)
			            {
			                 lookTab = new MMDBTable(mapping.getMappingUtil(),lookupTableName.split("\\.")[1]);
					         lookTab.setSchemaName(lookupTableName.split("\\.")[0]);
					    }
					    else
					     {
						     lookTab = new MMDBTable(mapping.getMappingUtil(),lookupTableName);
					     }
				      MMDBEnvironment env = new MMDBEnvironment(mapping.getMappingUtil(),"Lookup");
                     lookTab.setParentEnvironment(env);
                   }
               // The lookup column takes its type, precision, length and scale from the first
               // valid output column. The lookup-on column below takes them from the first valid
               // input column and is added only when its name differs from the lookup column.
               if(!"".equals(lookUpColumn)){
                   MMDBColumn col = new  MMDBColumn(mapping.getMappingUtil(),lookUpColumn);
                   if(tgtCol != null){
                        col.setPrecision(tgtCol.getPrecision());
                        col.setLength(tgtCol.getLength());
			            col.setDataType(tgtCol.getDataType());
			            col.setScale(tgtCol.getScale());
		           }
		           lookTab.addColumn(col);
		       }

               if(!transformation.getLookupOn().equals(lookUpColumn)){
                   MMDBColumn col = new  MMDBColumn(mapping.getMappingUtil(),transformation.getLookupOn());
                   if(srcCol != null){
                        col.setPrecision(srcCol.getPrecision());
		                col.setLength(srcCol.getLength());
			            col.setDataType(srcCol.getDataType());
			            col.setScale(srcCol.getScale());
                   }
                   lookTab.addColumn(col);
               }
           }
        }
         // The number is the size of LOOKUP_TABLES_LIST before this source's entry is added, so
         // the first source with lookups gets V1S0 and the next V1S1.
         lookupTabs.put("V1S" + LOOKUP_TABLES_LIST.size(), lookTab );
         Iterator i =  LOOKUP_SRC_COLUMNS_MAP.keySet().iterator();
         while(i.hasNext()){
            String key =(String)i.next();
	        String lookuprefColumn = LOOKUP_SRC_COLUMNS_MAP.get(key);
                // Each recorded source column is linked to the lookup table's column of the same
                // name, which the derivation builders then use to name the lookup column.
                for (MMDBColumn col : lookTab.getColumnMap().values()) {
                       if(col.getColumnName().equals(lookuprefColumn))
                           LOOKUP_SRC_COLUMNS_OBJECTS_MAP.put(key,col);
                }
         }
    }catch(Exception ex){
        // Any failure is rethrown with the table's complete name and the original cause, which
        // stops toXML.
        throw new Exception("Lookup tables not built for " + mmdbtable.getCompleteName(), ex);
    }
    return lookupTabs;
    }
     // Returns the whitespace-separated token after the first "FROM" in any case, or "" when there
     // is none. For example, "select a from dbo.T where x = 1" gives "dbo.T". The token can
     // include a schema, which callers strip. A null condition, or one whose last token is FROM,
     // throws.
     public static String getLookUptableName(String sql){
        String lkpTblName = "";
        String [] lkpCondition = sql.split("\\s+");
        for(int i = 0; i < lkpCondition.length; i++){
             if(lkpCondition[i].equalsIgnoreCase("FROM")){
               lkpTblName = lkpCondition[i+1];  
               break;      
             }
        }
       
        return lkpTblName;
    		
    }
	// For each source with lookups, writes one DRS-style stage per lookup table id, passing the
	// source id so that the stage's output can find its lookup stage.
	private static void buildALLSrcLookupStagesDef(StringBuilder sbu, MMMapping mapping)
	{
		if(LOOKUP_TABLES_LIST.size()>0)
        {
            String stgId = "";
            for (Iterator keyIt = LOOKUP_TABLES_LIST.keySet().iterator(); keyIt.hasNext();)
            {
                stgId = (String) keyIt.next();
				LinkedHashMap srcLookupMap = (LinkedHashMap)LOOKUP_TABLES_LIST.get(stgId);
				if(srcLookupMap.size()>0)
				{
					String srcStgId = "";
					for (Iterator srcKeyIt = srcLookupMap.keySet().iterator(); srcKeyIt.hasNext();)
					{
						srcStgId = (String) srcKeyIt.next();
						buildSrcLookupStageDef(sbu, mapping, srcStgId, (MMDBTable)srcLookupMap.get(srcStgId), stgId);
					}
				}
            }
        }
	}

	// Lookup table stage. It has the same connection and MetaBag properties as a DRS source stage,
	// taken from the synthesized table's environment. Its output pin feeds the parent source's
	// lookup stage P2, for example "VOL0|VOL0P2".
	private static void buildSrcLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, String parentStgId){
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		// stage name
		sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		}else{
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		}

		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + mmdbTable.getParentEnvironment().getDBMSType() + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + mmdbTable.getParentEnvironment().getHostAddress()
				+ "|" + mmdbTable.getParentEnvironment().getHostPort() + "|"
				+ mmdbTable.getParentEnvironment().getDBMSName() + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + mmdbTable.getParentEnvironment().getDbUserName() + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + mmdbTable.getParentEnvironment().getDbPassword() + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CHARSET</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("            </Collection>\n");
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
		sbu.append("                    <Property Name=\"Name\">Constraint</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");

		String partner = (String) LOOKUP_PARENT_LIST.get(parentStgId);
		partner = partner + "|" + partner + "P2";

		buildSrcLookupOutputPin(sbu, stgId + "P1", mmdbTable, partner, mapping);
	}

	// Output pin of a lookup table stage. It lists the synthesized table's columns; a column used
	// as a lookup-on key also gets a key expression built by returnLookUpOnColumn.
	private static void buildSrcLookupOutputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, String partner, MMMapping mapping){

		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + "S_" + mmdbTable.getTableName() + "_Link" + "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		// table name
		sbu.append("               <SubRecord>\n");

		String tableName = "";
		if (!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle"))
			tableName = "[" + mmdbTable.getSchemaName() + "].[" + mmdbTable.getTableName() + "]";
		else
			tableName = mmdbTable.getTableName();

		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + tableName + "</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
		
		if(mapping.isUseSQLExtractQuery()){
			sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		}else{
			sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		}
		
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
		
		if(mapping.isUseSQLExtractQuery()){
			sbu.append("                   <Property Name=\"Value\">"  + "SELECT * FROM " + mmdbTable.getTableName() + "</Property>\n");
		}else{
			sbu.append("                   <Property Name=\"Value\">" + mappingExtractSQL + "</Property>\n");
		}
		
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">FULLYGENSQL</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ARRAYSIZE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">1</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">WHERE_CLAUSE</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">OTHER_CLAUSES</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TX_ISO_LEVEL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Read Committed</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">BEFORESQL</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CONTBEFORESQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">AFTERSQL</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">CONTAFTERSQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">YES</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DISABLEWARNS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
		MMColumnMap colMap = mmdbTable.getColumnMap();
		String identityFlag = "";

		MMDBColumn mmdbColumn = null;
		String columnName = null;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false;
		int identity = 0;

		Iterator<MMDBColumn> itrCol = colMap.values().iterator();
		while (itrCol.hasNext()) {
			mmdbColumn = itrCol.next();
			if (mmdbColumn != null) {
				newColumn = isNewColumn(listForDuplicates, mmdbColumn
						.getParentTable().getCompleteName()
						+ "." + mmdbColumn.getColumnName());
				if (newColumn) {
					// identity is reset for each column and records whether the identity flag
					// already wrote a KeyPosition, so the lookup-key branch below does not write a
					// second one.
					identity = 0;
					listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
					sbu.append("               <SubRecord>\n");
					columnName = mmdbColumn.getColumnName();
					sbu.append("                   <Property Name=\"Name\">" + columnName + "</Property>\n");

					if (mmdbColumn.getDataType() != null
							&& _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment()
									.getDBMSType().toLowerCase()
									+ "."
									+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(
											mmdbColumn.getDataType()
													.toLowerCase(), "")) != null) {
										sbu.append("                   <Property Name=\"SqlType\">"
												+ _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment()
														.getDBMSType()
														.toLowerCase()
														+ "."
														+ ApplicationUtil
																.replaceDataTypeSpecialCharactersWith(
																		mmdbColumn
																				.getDataType()
																				.toLowerCase(),
																		""))
												+ "</Property>\n");
									} else {
									// unmapped data types fall back to SQL type 12 (VARCHAR)
									sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
									}

					String tempPrecision = "";
					if (aMMDatatype.contains(mmdbColumn.getDataType().trim()
							.toLowerCase())) {
								tempPrecision = mmdbColumn.getPrecision();
							} else {
								tempPrecision = mmdbColumn.getLength();
							}
					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
					if (mmdbColumn.getNullableFlag() != null
							&& mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
								sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
							} else {
								sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
							}
					sbu.append("                   <Property Name=\"Derivation\">" + mmdbColumn.getColumnName().trim() + "</Property>\n");

					identityFlag = mmdbColumn.getIdentityFlag();

					if("Y".equalsIgnoreCase(identityFlag)){
						identity = 1;
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					}

					// An empty result means the column is not a lookup-on key for any
					// transformation, and no key properties are written.
					String LookupOnColumn = returnLookUpOnColumn(mmdbTable,mmdbColumn,mapping);
					if(!"".equals(LookupOnColumn)){
						sbu.append("                   <Property Name=\"KeyExpression\">"+LookupOnColumn+"</Property>");
						sbu.append("                   <Property Name=\"PKeyParsedDerivation\">"+LookupOnColumn+"</Property>");
						sbu.append("                   <Property Name=\"PKeySourceColumn\">"+LookupOnColumn+"</Property>");
						// key position is written only once per column
						if(identity == 0){
							sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
						}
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
	}
	
	// Finds the source column that a lookup-on column is matched against. The transformation's
	// trimmed lookup-on text must equal the column name exactly, and its FROM token must equal
	// "schema.table" of the lookup table. Under a true flag it returns "S_" + source table (schema
	// stripped) + "_Link." + input column, for example "S_ORDERS_Link.CUST_ID". Otherwise it
	// returns the output column at the same index through the TransformerOutputLinkname marker, or
	// "" when nothing matches.
	public static String returnLookUpOnColumn(MMDBTable mmdbTable,MMDBColumn mmdbColumn,MMMapping mapping){
		for(MMMappingTransformation transformation : mapping.getTransformations()){
			if(transformation.getLookupOn().trim().equals(mmdbColumn.getColumnName())){
				for(int i=0;i<transformation.getInputColumns().size();i++){
					MMDBColumn column = transformation.getInputColumns().get(i);
					if(column.getParentTable().isLookupUsed() && getLookUptableName(transformation.getTransLookupCondition()).equals(mmdbTable.getSchemaName()+"."+mmdbTable.getTableName())){
						String tableName =  column.getParentTable().getTableName();
						String outputColumnName = transformation.getOutputColumns().get(i).getColumnName();
						//table name will be schemaname + tablename
						if(tableName.contains(".")){
							tableName = tableName.substring(tableName.lastIndexOf(".") + 1);
						}
						if(BUSINESS_RULE_CONSTRAINT_FLAG){
							return "S_"+tableName+"_Link."+column.getColumnName();
						}else{
							return "TransformerOutputLinkname."+outputColumnName;
						}
					}
				}
			}
		}
		return "";
	}
	
	// Lower-cases the extract query and returns the text between the first "from" and the
	// following "where". For example, "SELECT a FROM t1, t2 WHERE x" gives " t1, t2 ". The result
	// keeps its surrounding spaces, and it is "" when there is no "from".
	private static String getFromClause(){
		String fromClause = "";
		String [] vals = mappingExtractSQL.toLowerCase().split("from");
		//finding out tablename from the from clause
		if(vals.length > 1 && vals[1]!=null){
			String [] wvals = vals[1].split("where");
			fromClause = wvals[0];
		}
		return fromClause;
	}

	// Counts the non-null source tables under named environments, using the same filters as
	// buildStagesInfo, and answers whether there are more than one. It recounts on every call, so
	// the answer follows the mapping's current state, for example after
	// clubSourceSystemsForDataStage.
	private static boolean isMultiSource(MMMapping mapping){
		MMDBSystem mmdbSystem = null;
		MMDBEnvironment mmdbEnvironment = null;
		MMDBTable mmdbTable = null;

		boolean mSrc = false;
		int dstgsCount = 0;

		if (!mapping.getSourceSystems().isEmpty()) {
			for (Iterator<MMDBSystem> itrSys = mapping.getSourceSystems()
					.values().iterator(); itrSys.hasNext();) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							for (Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator(); itrEnv
									.hasNext();) {
										mmdbEnvironment = itrEnv.next();
										if (mmdbEnvironment != null && mmdbEnvironment
												.getEnvironmentName().trim().length() != 0) {
													for (Iterator<MMDBTable> itrTab = mmdbEnvironment
															.getTableMap().values().iterator(); itrTab.hasNext();) {
														mmdbTable = itrTab.next();
														if (mmdbTable != null) {
															++dstgsCount;
														}
													}
												}
									}
						}
					}
		}

		if (dstgsCount > 1)
			mSrc = true;

		return mSrc;
	}

	// Counts the target tables under non-null systems and named environments. Unlike
	// isMultiSource, null table entries are counted too.
	private static int targetCount(MMMapping mapping){

		MMDBSystem mmdbSystem = null;
		MMDBEnvironment mmdbEnvironment = null;
		MMDBTable mmdbTable = null;
		int intTargetCount = 0;

		if (!mapping.getTargetSystems().isEmpty()) {
			for (Iterator<MMDBSystem> itrSys = mapping.getTargetSystems()
					.values().iterator(); itrSys.hasNext();) {
						mmdbSystem = itrSys.next();
						if (mmdbSystem != null) {
							for (Iterator itrEnv = mmdbSystem.getEnvironmentMap()
									.values().iterator(); itrEnv.hasNext();) {
										mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
										if (mmdbEnvironment != null && mmdbEnvironment
												.getEnvironmentName().trim().length() != 0) {
													for (Iterator itrTab = mmdbEnvironment
															.getTableMap().values().iterator(); itrTab
															.hasNext();) {
																mmdbTable = (MMDBTable) itrTab.next();
																++intTargetCount;
															}
												}
									}
						}
					}
		}

		return intTargetCount;
	}

	
	// Returns false for a null or empty key, or for a key already in the list ignoring case; for
	// example, "DBO.T.ID" matches "dbo.t.id". It never adds the key itself, so callers must add it
	// after a true result.
	public static boolean isNewColumn(ArrayList listForDuplicates,
			String column) {

		if (column == null || "".equalsIgnoreCase(column)) {
			return false;
		}

		if (listForDuplicates.size() != 0) {
			for (int i = 0; i < listForDuplicates.size(); i++) {
				if (column.equalsIgnoreCase(listForDuplicates.get(i)
						.toString())) {
					return false;
				}
			}
		}
		return true;
	}
	
	// When BUSINESS_RULE_LIST has entries and the text has "(", the text is cut at the first "(".
	// A key equal to the upper-cased name returns its mapped value as it is, without XML escaping.
	// Otherwise "(#1)" is removed when "#" appears, for example "IIF(#1)" gives "IIF", and &, <
	// and > are escaped.
	public static String rebuildpseudoCode(String pseudoCode){
		if (BUSINESS_RULE_LIST != null && !BUSINESS_RULE_LIST.isEmpty() && pseudoCode.contains("(")) {
			pseudoCode = pseudoCode.substring(0,pseudoCode.indexOf("("));
			for (Map.Entry<String, String> entrySet : BUSINESS_RULE_LIST.entrySet()) {
				String key = entrySet.getKey();
				String value = entrySet.getValue();
				if(pseudoCode.toUpperCase().equals(key)){
					return value;
				}
			}
		}
		if(pseudoCode.contains("#")){
			pseudoCode = pseudoCode.replace("(#1)","");
		}
		// escaped for the XML that the derivation goes into
		return pseudoCode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void checkForLookUp(MMMapping mapping,String stageList,int dstgsCount,int lkstageXPos,int lkstageYPos,String stageXPosStr,String stageYPosStr,String stageTypeList,int lktstageYPos,int lktstageXPos){
		for(MMMappingTransformation transformation : mapping.getTransformations()){
			if(transformation!=null){
				String lookUpCondition = transformation.getTransLookupCondition();
				
				if(lookUpCondition!=null &&  "".equals(lookUpCondition)){
					
					
				}
			}
		}
	}
}
