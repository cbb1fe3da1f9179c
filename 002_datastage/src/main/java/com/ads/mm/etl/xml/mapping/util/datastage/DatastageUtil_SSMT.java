/*
 * Turns one MMMapping into a DSExport job XML string whose records describe source, lookup, join,
 * transformer and target stages and the pins that link them. toXML resets all static state first.
 * buildContainerDef, through buildStagesInfo, then numbers the tables as stage ids VOS0, VOS1 and
 * so on, and files them in static maps that every later builder reads. Builders append records to
 * one StringBuilder and save link names, partners and pin ids in COMPONENT_LINKS_INFO; at the end
 * toXML substitutes those values for tokens that were written before the values existed.
 * BUSINESS_RULE_CONSTRAINT_FLAG, which may be cleared while DRS stages are written, switches the
 * builders that run later between two linking layouts, so the calls are valid only in toXML's
 * order.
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
import java.util.Map;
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

public class DatastageUtil_SSMT {
	//Files
	public static final String DATATYPE_CONVERSION_MAP_FILE_DIR = "/WEB-INF/classes/com/ads/mm/etl/xml/prop/";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG = "DSTG";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	/**
	 * Evaluates to "DBTYPE2DSTG.properties": the int 2 follows a String operand, so + concatenates
	 * it as the text 2 instead of adding it.
	 */
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE + 2 + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;

	//Maps
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	//Data Types
	private static Set<String> aMMDatatype = new TreeSet<String>();
	/**
	 * Written as the job record's Container property; stage ids elsewhere are built from the
	 * literal "VOS", not from this constant.
	 */
	private static final String DSTG_CONTAINER_ID = "VO";
	private static final String DSTG_CONTAINER_LOOKUP_ID = "V1";
	/**
	 * toXML reassigns this from jobType before any record is written. Nearly every builder
	 * compares it against "3" to choose a record shape, so it must be set before the first builder
	 * runs.
	 */
	private static String DSTG_JOBTYPE_ID = "3"; //3 parallel jobs ; 0 server jobs
	/**
	 * Written unchanged as the job's Category property.
	 */
	private static final String DSTG_JOBS_DIR = "ANALYTIX";
	private static final String BUSINESS_RULE_CONSTRAINT="#";
	/**
	 * Maps an environment's DBMS type to the stage type class that is written into StageTypes and
	 * that buildStagesDef uses to choose a builder. "DEFAULT" is the fallback passed to
	 * getOrDefault, so an unlisted type is treated as CCustomStage. Keys are matched
	 * case-sensitively by HashMap.
	 */
	private static final HashMap DSTG_TYPE_MAP = new HashMap();

	static {
		// Fallback entry, read both by the getOrDefault calls and by the explicit get("DEFAULT")
		// calls.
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
		// The two unattached stage types map to themselves. A table whose environment carries one
		// of them is therefore dispatched by buildStagesDef to buildSRCEmptyComponent or
		// buildDSTEmptyComponent.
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
	
	//Datastage object containers
	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	/**
	 * Target stage id ("VOSn") to its MMDBTable, filled by buildStagesInfo like SRC_DSTG_LIST is
	 * for sources. The LinkedHashMap keeps table order, and buildStagesDef follows that order when
	 * it passes position numbers to the pin builders.
	 */
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	/**
	 * Transformer stage id to the source table that transformer reads. There is one entry per
	 * source table, or a single entry when extract SQL serves several source tables.
	 */
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	//Lookup
	private static LinkedHashMap LOOKUP_DSTG_LIST=new LinkedHashMap();
	/**
	 * Source stage id to its lookup stage id, for example VOS0 to VOL0. Builders read it to point
	 * a source, transformer or lookup-table pin at the lookup stage.
	 */
	private static LinkedHashMap LOOKUP_PARENT_LIST=new LinkedHashMap();
	/**
	 * Reverse of LOOKUP_PARENT_LIST: lookup stage id back to source stage id.
	 */
	private static LinkedHashMap LOOKUP_PARTNER_LIST=new LinkedHashMap();
	/**
	 * Source stage id to the LinkedHashMap returned by findALLLookupsPERTable, which maps a lookup
	 * table stage id such as V1S0 to its synthetic MMDBTable. Its size also decides whether toXML
	 * rewrites the stage layout at the end.
	 */
	private static LinkedHashMap LOOKUP_TABLES_LIST=new LinkedHashMap();
	/**
	 * Maps "sourceTable.column" to the lookup column name that the column's transformation
	 * fetches. findALLLookupsPERTable fills it and later resolves the names to column objects in
	 * LOOKUP_SRC_COLUMNS_OBJECTS_MAP.
	 */
	private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP=new LinkedHashMap<String, String>();
	//Links Information
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO=new LinkedHashMap<String, String>();
	/**
	 * Maps "sourceTable.column" to the matching MMDBColumn of the synthetic lookup table;
	 * derivations use it to read the lookup column instead of the source column.
	 */
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP=new LinkedHashMap<String, MMDBColumn>();
	
	/**
	 * Rule name to replacement text. rebuildpseudoCode consults it only when it is non-empty,
	 * matching keys against the upper-cased text before the first parenthesis.
	 */
	private static LinkedHashMap<String, String> BUSINESS_RULE_LIST = new LinkedHashMap<String, String>();
	
	/**
	 * srcEmpty and trgEmpty stay true until buildStagesInfo meets a source or target table whose
	 * environment has a DBMS type. When exactly one of them stays true, an unattached stage is
	 * added for that side, and the pin builders also choose partners from these two flags.
	 */
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	/**
	 * True when the mapping has two or more source tables. It decides whether the join and final
	 * transformer replace the single transformer, and buildStagesInfo recomputes it.
	 */
	private static boolean multiSource = false;
	/**
	 * Set from toXML's targetTableCount; buildLookupStageDef uses targetCount + 1 as the stage
	 * number of the lookup output partner.
	 */
	private static int targetCount = 2;
	//Include Business Rules
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	//Join Stage
	private static String joinStgId = "";
	/**
	 * joinStgId and finalTrStgId are fixed by buildStagesInfo from the stage counts. joinInPins
	 * collects the transformer P2 pins that feed the join.
	 */
	private static String joinInPins = "";
	/**
	 * Join output pin id, one number past the last join input pin; for example VOS5P3 after inputs
	 * VOS5P1 and VOS5P2.
	 */
	private static String jnOutPin = "";
	//Final Trans stage
	private static String finalTrStgId = "";
	
	/**
	 * Cleaned source extract query of the mapping. It is empty when the mapping has none;
	 * otherwise HTML is reduced to plain text and backslashes and double quotes are replaced. It
	 * is written as USERSQL and read by getFromClause.
	 */
	private static String mappingExtractSQL = "";
	/**
	 * True only when mappingExtractSQL is non-blank. Several source tables then collapse into one
	 * MULTI_TABLES_DATASET stage and link, and only the first source table gets a stage.
	 */
	private static boolean useExtractSQL = false;
	
	private static final String APPEND_SOURCE_TEXT = "S";
	private static final String APPEND_TARGET_TEXT = "S";
	private static final String APPEND_TRANSFORMATION_TEXT = "S";
	
	//Alphanumeric-SQL Expression
	private static final String CONST_ALPHANUMERIC_REPLACEVALUE = "_";
	private static final String APPEND_TARGET_LINK = "T";
		
	
	/**
	 * Fills _hmDataTypeConversionMap and aMMDatatype from property files under the app path. Keys
	 * of the two conversion files are stripped of data-type special characters and prefixed, to
	 * match the lower-cased "dbmstype.datatype" keys that the column builders look up.
	 */
	private static void loadDataTypeConversionMap(final String dbType) {
		try {
			Properties prop = new Properties();

			HashMap<String, String> hmProp = null;
			StringTokenizer stk = null;
			String str = null;
			Object obj = null;
			String key = null;
			
			//Load MAP from properties file
			prop = new Properties();
			// Opens <appPath>/WEB-INF/classes/com/ads/mm/etl/xml/prop/SqlServer2DSTG.properties
			// and loads it into a fresh Properties object.
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "SqlServer2" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG+ "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				// A null key becomes the empty string. The value is fetched with the key as
				// written in the file, before the key is normalised, so the lookup still finds it.
				key = (obj != null) ? (obj.toString()) : "";
				obj = prop.getProperty(key);
				// Only the stored key is normalised through ApplicationUtil; the value is kept as
				// read.
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				_hmDataTypeConversionMap.put("sqlserver." + key, (String) obj);
			}
			
			// The second file is loaded into the same Properties object, and its entries are
			// stored under the "oracle." prefix.
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "Oracle22" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				key = (obj != null) ? (obj.toString()) : "";
				obj = prop.getProperty(key);
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				_hmDataTypeConversionMap.put("oracle." + key, (String) obj);
			}
			
			prop = new Properties();
			// Only the keys of AMMDatatype.properties matter. Each normalised key names a data
			// type whose column Precision is taken from getPrecision instead of getLength.
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "AMMDatatype" + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				key = (obj != null) ? (obj.toString()) : "";
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				aMMDatatype.add(key);
			}
				
		} catch (Exception e) {
			// Any failure, such as a missing file, is printed and swallowed. The maps keep
			// whatever entries were loaded before the failure.
			e.printStackTrace();
		}

	}
	
	/**
	 * @param mapping
	 * @param jobType
	 * @param srcType
	 * @param trType
	 * @param targetTableCount
	 * @param dataTypeConversionMap
	 * @param mmDatatypeSet
	 * @return XML DataStage definitions
	 * @throws java.lang.Exception
	 */
	@SuppressWarnings("unchecked")
	public static String toXML(final MMMapping mapping, final String jobType, final String srcType,
			final String trType, final int targetTableCount, final HashMap<String, String> dataTypeConversionMap, final Set<String> mmDatatypeSet) throws Exception {
		// Returned by buildContainerDef. It carries the source, target and transformer counters
		// and start numbers that the pin builders use to compute partner stage ids.
		SeriesHelper seriesHelper = null;
		// The caller's map and set replace the static ones by reference for this run; every
		// SqlType and Precision decision below reads them.
		_hmDataTypeConversionMap = dataTypeConversionMap;
		aMMDatatype = mmDatatypeSet;
		//Cleanup
		SRC_DSTG_LIST.clear();
		// Every static list is cleared because stage ids restart at VOS0 on each call, and stale
		// entries would add stages from an earlier mapping.
		TRG_DSTG_LIST.clear();
		TRANSFRMER_DSTG_LIST.clear();
		//Lookup
		LOOKUP_DSTG_LIST.clear();
		LOOKUP_PARENT_LIST.clear();
		LOOKUP_PARTNER_LIST.clear();
		LOOKUP_TABLES_LIST.clear();
		LOOKUP_SRC_COLUMNS_MAP.clear();
		LOOKUP_SRC_COLUMNS_OBJECTS_MAP.clear();
		//Links Name
		COMPONENT_LINKS_INFO.clear();
		// Flags and ids go back to their starting values; buildStagesInfo and the stage builders
		// set them again from this mapping.
		srcEmpty=true;
		trgEmpty=true;
		// Kept for buildLookupStageDef, which numbers the lookup output partner from it.
		targetCount=targetTableCount;
		multiSource=false;
		joinStgId="";
		joinInPins="";
		jnOutPin="";
		finalTrStgId="";
		mappingExtractSQL = "";
		useExtractSQL = false;
		// Starts true on every run. buildDRSComponent clears it when a lookup exists and a
		// column's rule contains '#', which switches later builders to the layout with the second
		// transformer.
		BUSINESS_RULE_CONSTRAINT_FLAG = true;
		
		// The comparison ignores case: "SERVERJOB" selects "0" and any other value selects "3". A
		// null jobType throws NullPointerException here.
		if(jobType.equalsIgnoreCase("SERVERJOB")) {
			DSTG_JOBTYPE_ID = "0";
		} else {
			DSTG_JOBTYPE_ID = "3";
		}
		// Both a null query and the literal text "null" count as no query.
		mappingExtractSQL = mapping.getMappingInfo().getSourceExtractQuery();
		if(mappingExtractSQL==null || mappingExtractSQL.equalsIgnoreCase("null")) {
			mappingExtractSQL = "";
		}
		if(null != mappingExtractSQL && mappingExtractSQL.trim().length()>0)
		{
			// HTML markup is reduced to plain text first, then backslashes and double quotes are
			// replaced, before the query is written into XML values.
			mappingExtractSQL = ApplicationUtil.replaceBackslashandDoubleQuotes(ApplicationUtil.getPlainTextFromHTML(new String[]{mappingExtractSQL}));
			useExtractSQL = true;
		}
		else {
			useExtractSQL = false;
		}

		StringBuilder sbu = new StringBuilder();
		sbu.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbu.append("<DSExport>\n");
		sbu.append("    <Header CharacterSet=\"ENGLISH\" ExportingTool=\"Ascential DataStage Export\"  />\n");
		// Runs of whitespace in the mapping name become one underscore, so "Load  Daily Sales"
		// becomes "Load_Daily_Sales", and the result is XML-escaped.
		sbu.append("    <Job Identifier=\"" + escapeXml(mapping.getMappingInfo().getMappingName().replaceAll("\\s+","_")) + "\""+ ">\n");

		// The job record reads DSTG_JOBTYPE_ID, set just above. multiSource must be known before
		// buildContainerDef, because buildStagesInfo reads it before recomputing it.
		buildJobDef(sbu, mapping);
		multiSource = isMultiSource(mapping);
		// Fills the source, target and transformer lists and the lookup maps, and writes the
		// StageList layout. Every builder called below depends on those lists.
		seriesHelper = buildContainerDef(sbu, mapping);
		// Source stages go first: buildDRSComponent can clear BUSINESS_RULE_CONSTRAINT_FLAG and
		// stores the DrsOutput* entries that the lookup and transformer builders read.
		buildStagesDef(sbu, mapping, "SOURCE", seriesHelper, srcType);
		
		//Lookup stages
		buildALLLookupStagesDef(sbu, mapping);
		// Lookup stages come before target stages. With the flag cleared, buildLookupOutputPin
		// builds the VOT7 transformer and stores the SecondTransformerOutput* keys that
		// buildDRSComponentInputPin needs for each target.
		buildALLSrcLookupStagesDef(sbu, mapping);
		// With several source tables, the join and final transformer are written before the
		// targets. buildFinalTransStageDef has then already set the output pin map that
		// buildFileComponentInputPin reads.
		if (multiSource) {
			buildJoinStageDef(sbu, mapping);
			buildFinalTransStageDef(sbu, mapping, seriesHelper);
		}
		// Target stages. A non-empty trType from the caller overrides the stage type that would
		// come from each table's DBMS type.
		buildStagesDef(sbu, mapping, "TARGET", seriesHelper, trType);

		// The single transformer is written last, after the targets. Its output pin values still
		// reach earlier records through the token replacement that follows.
		if (!multiSource) {
			buildTransformerStageDef(sbu, mapping, seriesHelper);
		}

		sbu.append("    </Job>\n");
		sbu.append("</DSExport>");
		
		String strRet = sbu.toString();
		// These are the values the last buildTransformerOutputPin call stored. The lookup source
		// input pin was written with the literal tokens TransformerOutputLinkname and
		// TransformerOutputPartner before these values existed.
		String transformerOutputLinkname = COMPONENT_LINKS_INFO.get("TransformerOutputLinkname");
		String transformerStgId = COMPONENT_LINKS_INFO.get("TransformerStageId");
		String transformerOutputStgId = COMPONENT_LINKS_INFO.get("TransformerOutputStageId");
		// The tokens are replaced only if all three values exist. The partner becomes "stage|pin",
		// for example VOS3|VOS3P2.
		if(transformerOutputLinkname != null && transformerStgId != null && transformerOutputStgId != null){
			strRet = strRet.replace("TransformerOutputLinkname", transformerOutputLinkname);
			strRet = strRet.replace("TransformerOutputPartner", transformerStgId+"|"+transformerOutputStgId);
		}
		
		// Next, every stored key is replaced by its value across the whole text, in insertion
		// order, with plain String.replace. Any occurrence of a key's text inside a longer text is
		// rewritten too. Tokens such as Input_<table>_DrsPartner are resolved this way.
		for (Map.Entry<String, String> entrySet : COMPONENT_LINKS_INFO.entrySet()) {
			String key = entrySet.getKey();
			String value = entrySet.getValue();
			strRet = strRet.replace(key, value);
		}
		
		//Start:Stage layout for Business Rules
		String programXValues = "<Property Name=\"StageXPos\">50|150|150|850|850|300</Property>";
		String programYValues = "<Property Name=\"StageYPos\">150|75|0|150|250|100</Property>";
		String etlXValues = "<Property Name=\"StageXPos\">24|240|240|480";
		String etlYValues = "<Property Name=\"StageYPos\">216|216|0|216";
		String programStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS1|VOS2|VOS3</Property>";
		String programStageTypes = "CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CCustomStage.DRS|CCustomStage.DRS|CTransformerStage";
		String etlStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS3";
		String etlStageTypes = "CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CTransformerStage";
		// Number of target stages appended to the layout below.
		int j = 0;
		// With the flag still set and lookups present, the layout is source VOS0, lookup VOL0,
		// lookup table V1S0 and a transformer marked VOS333, followed by one slot per target.
		if (BUSINESS_RULE_CONSTRAINT_FLAG && (LOOKUP_TABLES_LIST.size() > 0)) {
			etlXValues = "<Property Name=\"StageXPos\">24|360|648|240";
			etlYValues = "<Property Name=\"StageYPos\">240|72|240|240";
			etlStageList = "<Property Name=\"StageList\">VOS0|VOL0|V1S0|VOS333";
			etlStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CTransformerStage";
			String transformerOutputStageIds = "";
			j = 2;
			// buildTransformerStageDef stored the transformer's output pin list here, one pin per
			// target. For example "VOS3P2|VOS3P3" has its pipes turned into '#' and splits into 2
			// entries. Without the entry, j keeps 2.
			String transformerOutputPins = COMPONENT_LINKS_INFO.get("SINGLETRANSFORMEROUTPUT");
			if(transformerOutputPins != null){
				j = transformerOutputPins.replace("|", "#").split("#").length;
			}
			// Targets VOS1 to VOSj are placed in a row at y 480, the first at x 48 and the rest at
			// x 72.
			for (int i = 0; i < j; i++) {
				if(i==0){
					etlXValues = etlXValues + "|48";
					etlYValues = etlYValues + "|480";
					etlStageList = etlStageList + "|VOS"+(i+1);
					etlStageTypes = etlStageTypes + "|CCustomStage.DRS";
				} else {
					etlXValues = etlXValues + "|72";
					etlYValues = etlYValues + "|480";
					etlStageList = etlStageList + "|VOS"+(i+1);
					etlStageTypes = etlStageTypes + "|CCustomStage.DRS";
				}
			}
			// The opening tags were left unclosed so that slots could be appended; each list is
			// closed here.
			etlXValues = etlXValues+"</Property>";
			etlYValues = etlYValues+"</Property>";
			etlStageList = etlStageList+"</Property>";
			etlStageTypes = etlStageTypes+"</Property>";
		} else if(!BUSINESS_RULE_CONSTRAINT_FLAG){
			etlXValues = "<Property Name=\"StageXPos\">24|456|360|648|240";
			etlYValues = "<Property Name=\"StageYPos\">240|240|72|240|240";
			etlStageList = "<Property Name=\"StageList\">VOS0|VOL0|V1S0|VOT7|VOS333";
			etlStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CTransformerStage|CTransformerStage";
			String transformerOutputStageIds = "";
			j = 0;
			// Keys are visited by index over a freshly built array. Each matching non-null value
			// adds one target slot and is appended to the pipe-joined pin list, for example
			// VOT7P2|VOT7P3.
			for (int i = 0; i < COMPONENT_LINKS_INFO.keySet().toArray().length; i++) {
				String key = COMPONENT_LINKS_INFO.keySet().toArray()[i].toString();
				String value = COMPONENT_LINKS_INFO.get(key);
				if(key.startsWith("SecondTransformerOutputStageId")){
					if(value != null){
						etlXValues = etlXValues + "|48";
						etlYValues = etlYValues + "|480";
						etlStageList = etlStageList + "|VOS"+(j+1);
						etlStageTypes = etlStageTypes + "|CCustomStage.DRS";
						transformerOutputStageIds = ("".equals(transformerOutputStageIds))? (value) : (transformerOutputStageIds + "|" + value);
						j++;
					}
				}
			}
			etlXValues = etlXValues+"</Property>";
			etlYValues = etlYValues+"</Property>";
			etlStageList = etlStageList+"</Property>";
			etlStageTypes = etlStageTypes+"</Property>";
			// Fills the OutputPins token that buildLookupToTransformerStage wrote for VOT7.
			strRet = strRet.replace("LOOKUPTRANSFORMEROUTPUTPINS", transformerOutputStageIds);

			programStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS1|VOS2|VOS3|VOS4</Property>";
			programStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS||CCustomStage.DRS|CCustomStage.DRS|CCustomStage.DRS|CTransformerStage</Property>";
			programXValues = "<Property Name=\"StageXPos\">50|150|150|850|850|850|300</Property>";
			programYValues = "<Property Name=\"StageYPos\">150|75|0|150|250|350|100</Property>";
		}
		// Only when lookups exist does the computed layout replace the one buildStagesInfo wrote;
		// without lookups, buildStagesInfo's StageList block stays as written.
		if(LOOKUP_TABLES_LIST.size() > 0){
			// The transformer slot takes the number after the last target: with j = 2 targets,
			// VOS333 becomes VOS3.
			etlStageList = etlStageList.replace("VOS333", "VOS"+(j+1));
			// Cuts from the first StageList property up to the first NextStageID property. That
			// span holds the StageXPos, StageYPos and StageTypes lines buildStagesInfo wrote;
			// NextStageID itself is kept.
			String componentDefs = strRet.substring(strRet.indexOf("<Property Name=\"StageList\">"), strRet.indexOf("<Property Name=\"NextStageID\">"));
			// The four new properties are joined by newlines, with a trailing newline, so
			// NextStageID still starts its own line.
			strRet = strRet.replace(componentDefs, etlStageList+"\n"+etlXValues+"\n"+etlYValues+"\n"+etlStageTypes+"\n");
		}
		//End:Stage layout for Business Rules
		sbu = null;
		// The StringBuilder holds the raw text; callers receive only the substituted copy.
		return strRet;
	}
	
	/**
	 * @param sbu
	 * @param mapping
	 */
	private static void buildJobDef(StringBuilder sbu, final MMMapping mapping) {
		// ROOT job record. Every property except Name and JobType is a fixed value.
		sbu.append("        <Record Identifier=\"ROOT\" Type=\"JobDefn\" Readonly=\"0\">\n");
		// Unlike the Job identifier, the name is only trimmed, so inner spaces remain.
		sbu.append("            <Property Name=\"Name\">" + escapeXml(mapping.getMappingInfo().getMappingName().trim()) + "</Property>\n");
		sbu.append("            <Property Name=\"Container\">"+ DSTG_CONTAINER_ID + "</Property>\n");
		sbu.append("            <Property Name=\"JobVersion\">56.0.0</Property>\n");
		sbu.append("            <Property Name=\"ControlAfterSubr\">0</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">AdvancedRuntimeOptions</Property>\n");
		// This value is written literally; toXML's replacement loop does not touch it.
		sbu.append("                    <Property Name=\"Value\">#DSProjectARTOptions#</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		// DSTG_JOBTYPE_ID was set by toXML before this record is built.
		sbu.append("            <Property Name=\"JobType\">"+ DSTG_JOBTYPE_ID + "</Property>\n"); // Parallel(3); Server(0)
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
	
	/**
	 * @param businessRule
	 * @return String
	 */
	public static String replaceBusinessRule(String businessRule) {
		//Removes parentheses and %n placeholders in BR
		if(businessRule != null && businessRule.contains("%")){
			// Strips every '(', ')' and ',' and each '%' followed by one digit. "CONCAT(%1,%2)"
			// becomes "CONCAT%1%2" and then "CONCAT". "%12" leaves "2", because only one digit is
			// removed. A rule without '%', such as "TRIM(#1)", is returned unchanged.
			businessRule = businessRule.replace("(","").replace(")","").replace(",","").replaceAll("%[0-9]","");
		}
		// A null rule is returned as null, so callers that test length() afterwards need a
		// non-null rule.
		return businessRule;
	}
	

	/*
	 * Creates the DStg Container.
	 */
	private static SeriesHelper buildContainerDef(StringBuilder sbu,
			MMMapping mapping) throws Exception {
		SeriesHelper seriesHelper = null;
		// The container record is opened here, and buildStagesInfo writes its layout properties
		// inside it. That call must therefore stay between the opening properties and SnapToGrid.
		sbu.append("        <Record Identifier=\"VO\" Type=\"ContainerView\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">Job</Property>\n");
		sbu.append("            <Property Name=\"IsTopLevel\">0</Property>\n");
		// Every static stage list is filled during this call, before any stage record exists.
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
		// Fixed container view sizing text, written unchanged.
		sbu.append("            <Property Name=\"ContainerViewSizing\">0029 0029 0832 0461 0000 0001 0000 0000</Property>\n");

		sbu.append("        </Record>\n");

		return seriesHelper;
	} // 'buildContainerDef(.)' method ends here.

	/*
	 * Creates the Stages Information of DSTG Container.
	 */
	private static SeriesHelper buildStagesInfo(StringBuilder sbu,

	MMMapping mapping) throws Exception {
		// Receives the counters computed below. When the mapping lacks sources, targets or
		// transformations, they all stay 0.
		SeriesHelper seriesHelper = new SeriesHelper();
		// One running counter numbers source stages and then target stages. With two source and
		// two target tables, the sources are VOS0 and VOS1, the targets VOS2 and VOS3, and the
		// transformers continue at VOS4.
		int dstgsCount = 0;
		int trgCnt = 0;
		int trCount = 0;
		int targetSeriesStartNum = 0;
		int transformationSeriesStartNum = 0;
		String stageList = "";
		// Sources start at x 50 and y 150 and step down 150. Lookup stages sit at x 150 from y 75,
		// and lookup table stages at x 150 from y 0 in steps of 100.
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

		// For parallel jobs with several source tables, the mapping's source systems are first
		// combined by clubSourceSystemsForDataStage, before any table is numbered.
		if (DSTG_JOBTYPE_ID.equals("3")) {
			if (multiSource) {
				mapping.clubSourceSystemsForDataStage(true);
			}
		}

		/******************************* * Build InputStages List
		 *******************************/
		if (!(mapping.getSourceSystems()).isEmpty()
				&& !(mapping.getTargetSystems()).isEmpty()
				&& !(mapping.getTransformations()).isEmpty()) {
			// The enclosing test requires source systems, target systems and transformations all
			// to be non-empty. Otherwise nothing is numbered, no layout is written and every
			// static list stays empty.
			if (!(mapping.getSourceSystems()).isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;
				int i = 1;

				Iterator itrSys = (mapping.getSourceSystems())
						.values().iterator();
				while (itrSys.hasNext()) {
					mmdbSystem = (MMDBSystem) itrSys.next();

					if (mmdbSystem != null) {

						Iterator itrEnv = mmdbSystem
								.getEnvironmentMap().values().iterator();
						while (itrEnv.hasNext()) {
							mmdbEnvironment = (MMDBEnvironment) itrEnv.next();

							// Environments with a blank name are skipped along with all their
							// tables. isMultiSource applies the same filter, so its count agrees
							// with the stages numbered here.
							if (mmdbEnvironment != null
									&& (mmdbEnvironment.getEnvironmentName())
											.trim()
											.length() != 0) {
								Iterator itrTab = mmdbEnvironment
										.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = (MMDBTable) itrTab.next();

									if (mmdbTable != null) {
										// A table whose environment has no DBMS type aborts the
										// whole export with an exception.
										if (mmdbEnvironment.getDBMSType() == null) {
											throw new Exception(
													"Environment not found in source system ");
										} else {
											srcEmpty = false;
										}
										// The first source stage is written without a leading '|'
										// separator; later entries prepend one.
										if (dstgsCount == 0) {
											stageList += "VOS"
													+ dstgsCount;
											stageXPosStr += stageXPos;
											stageYPosStr += stageYPos;

											// Without extract SQL, a parallel job takes the mapped
											// DBMS type, or CCustomStage if it is unlisted. A
											// server job uses CSeqFileStage for CSV and
											// CCustomStage otherwise. With extract SQL, a non-CSV
											// parallel source takes the "SqlServer" map entry,
											// CCustomStage.DRS, whatever its real DBMS.
											if (!useExtractSQL) {
												if (DSTG_JOBTYPE_ID
														.equalsIgnoreCase("3")) {
													stageTypeList += DSTG_TYPE_MAP
															.getOrDefault(mmdbEnvironment
																	.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
												} else if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "CSeqFileStage";
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.get("DEFAULT");
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += DSTG_TYPE_MAP
																.get(mmdbEnvironment
																		.getDBMSType());
													} else {
														stageTypeList += "CSeqFileStage";
													}
												} else {
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += DSTG_TYPE_MAP
																.get("SqlServer");
													} else {
														stageTypeList += DSTG_TYPE_MAP
																.get("DEFAULT");
													}
												}
											}
											// Only listed source tables enter SRC_DSTG_LIST, which
											// buildStagesDef walks to write records.
											SRC_DSTG_LIST.put(
													"VOS"
															+ dstgsCount,
													mmdbTable);
											// A source table that uses a lookup gets a lookup
											// stage VOLn with the same number n, plus one stage
											// per lookup table. The four lookup maps are filled so
											// that later builders can link VOSn, VOLn and V1Sn.
											if (checkLookup(mmdbTable)) {
												stageList += "|VOL" + dstgsCount;
												stageXPosStr += "|"
														+ lkstageXPos;
												stageYPosStr += "|"
														+ lkstageYPos;
												stageTypeList += "|"
														+ DSTG_TYPE_MAP
																.get("DEFAULT");
												// Records which source stage and index this lookup
												// stage serves; buildLookupStageDef reads the first
												// key back.
												HashMap whichSrc = new HashMap();
												whichSrc.put(
														"VOS"
																+ dstgsCount,
														new Integer(dstgsCount));
												LOOKUP_DSTG_LIST
														.put("VOL" + dstgsCount,
																whichSrc);
												LOOKUP_PARENT_LIST
														.put("VOS"
																+ dstgsCount,
																"VOL" + dstgsCount);
												LOOKUP_PARTNER_LIST
														.put("VOL" + dstgsCount,
																"VOS"
																		+ dstgsCount);
												// Called before the put below, so the returned key
												// uses the current LOOKUP_TABLES_LIST size: the
												// first source with lookups gets V1S0 and the next
												// gets V1S1.
												LinkedHashMap allLookups = findALLLookupsPERTable(
														mapping, mmdbTable);
												LOOKUP_TABLES_LIST
														.put("VOS"
																+ dstgsCount,
																allLookups);
												// Each lookup table stage id is appended to the
												// layout at x 150.
												Iterator keyIt = allLookups
														.keySet().iterator();
												String stgId = "";
												while (keyIt.hasNext()) {
													stgId = (String) keyIt
															.next();
													stageList += "|"
															+ stgId;
													stageXPosStr += "|"
															+ lktstageXPos;
													stageYPosStr += "|"
															+ lktstageYPos;
													// In a parallel job, lookup table stages take the
													// stage type of the source environment's DBMS; in a
													// server job they take CCustomStage.
													if (DSTG_JOBTYPE_ID
															.equalsIgnoreCase("3")) {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get(mmdbEnvironment
																				.getDBMSType());
													} else {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get("DEFAULT");
													}
												}
											}
										} else {
											// Further source tables are added only without extract
											// SQL, because the extract query feeds a single stage.
											// dstgsCount still advances for them, so with three
											// source tables and extract SQL only VOS0 is listed
											// and the targets start at VOS3.
											if (!useExtractSQL) {
												stageList += "|VOS"
														+ dstgsCount;
												stageXPosStr += "|"
														+ stageXPos;

												// Each further source sits 150 below the previous
												// one, so the second is at y 300.
												stageYPos += 150;
												stageYPosStr += "|"
														+ stageYPos;
												if (DSTG_JOBTYPE_ID
														.equalsIgnoreCase("3")) {
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.getOrDefault(mmdbEnvironment
																			.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
												} else {
													if (mmdbEnvironment
															.getDBMSType()
															.equalsIgnoreCase(
																	"CSV")) {
														stageTypeList += "|"
																+ "CSeqFileStage";
													} else {
														stageTypeList += "|"
																+ DSTG_TYPE_MAP
																		.get("DEFAULT");
													}
												}

												SRC_DSTG_LIST
														.put("VOS"
																+ dstgsCount,
																mmdbTable);
												if (checkLookup(mmdbTable)) {
													stageList += "|VOL" + dstgsCount;
													// Lookup stages of later sources step down by 150,
													// and their lookup table stages by 100.
													lkstageYPos += 150;
													stageXPosStr += "|"
															+ lkstageXPos;
													stageYPosStr += "|"
															+ lkstageYPos;
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get("DEFAULT");
													HashMap whichSrc = new HashMap();
													whichSrc.put(
															"VOS"
																	+ dstgsCount,
															new Integer(
																	dstgsCount));
													LOOKUP_DSTG_LIST
															.put("VOL" + dstgsCount,
																	whichSrc);
													LOOKUP_PARENT_LIST
															.put("VOS"
																	+ dstgsCount,
																	"VOL" + dstgsCount);
													LOOKUP_PARTNER_LIST
															.put("VOL" + dstgsCount,
																	"VOS"
																			+ dstgsCount);

													LinkedHashMap allLookups = findALLLookupsPERTable(
															mapping, mmdbTable);
													LOOKUP_TABLES_LIST
															.put("VOS"
																	+ dstgsCount,
																	allLookups);
													Iterator keyIt = allLookups
															.keySet()
															.iterator();
													String stgId = "";
													while (keyIt.hasNext()) {
														stgId = (String) keyIt
																.next();
														stageList += "|"
																+ stgId;
														lktstageYPos += 100;
														stageXPosStr += "|"
																+ lktstageXPos;
														stageYPosStr += "|"
																+ lktstageYPos;
														if (DSTG_JOBTYPE_ID
																.equalsIgnoreCase("3")) {
															stageTypeList += "|"
																	+ DSTG_TYPE_MAP
																			.get(mmdbEnvironment
																					.getDBMSType());
														} else {
															stageTypeList += "|"
																	+ DSTG_TYPE_MAP
																			.get("DEFAULT");
														}
													}
												}
											}
										}

										// Counts every non-null source table, whether listed or
										// not, so target numbering starts after all of them.
										dstgsCount++;
									}
								}
							}
						}
					}
				}
			}

			/****************************************** * Building TARGET Stages
			 *********************************************/
			stageXPos = 850;
			stageYPos = 50;
			// Target numbers continue from the source count. That first number is saved as the
			// target start number, which the pin builders use to map link counts back to target
			// ids.
			trgCnt = dstgsCount;
			targetSeriesStartNum = trgCnt;
			if (!(mapping.getTargetSystems()).isEmpty()) {
				MMDBSystem mmdbSystem = null;
				MMDBEnvironment mmdbEnvironment = null;
				MMDBTable mmdbTable = null;

				Iterator itrSys = (mapping.getTargetSystems())
						.values().iterator();

				while (itrSys.hasNext()) {
					mmdbSystem = (MMDBSystem) itrSys.next();

					if (mmdbSystem != null) {
						Iterator<MMDBEnvironment> itrEnv = mmdbSystem
								.getEnvironmentMap().values().iterator();

						while (itrEnv.hasNext()) {
							mmdbEnvironment = itrEnv.next();
							if (mmdbEnvironment != null
									&& (mmdbEnvironment.getEnvironmentName())
											.trim()
											.length() != 0) {
								Iterator<MMDBTable> itrTab = mmdbEnvironment
										.getTableMap().values().iterator();
								while (itrTab.hasNext()) {
									mmdbTable = itrTab.next();

									if (mmdbTable != null) {

										// As for sources, a target table whose environment has no
										// DBMS type aborts the export.
										if (mmdbEnvironment.getDBMSType() == null) {
											throw new Exception(
													"Environment not found in target system ");
										} else {
											trgEmpty = false;
										}

										// dstgsCount is 0 here only when no source table was
										// counted. The first target is then VOS0 and gets no
										// leading separator.
										if (dstgsCount == 0) {
											stageList += "VOS"
													+ dstgsCount;
											stageXPosStr += stageXPos;
											stageYPosStr += stageYPos;
											if (DSTG_JOBTYPE_ID
													.equalsIgnoreCase("3")) {
												if (mmdbEnvironment
														.getDBMSType() == null) {
													throw new Exception(
															"Environment not found in target system ");
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.getOrDefault(mmdbEnvironment
																	.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "CSeqFileStage";
												} else {
													stageTypeList += DSTG_TYPE_MAP
															.get("DEFAULT");
												}
											}
											TRG_DSTG_LIST
													.put("VOS"
															+ dstgsCount,
															mmdbTable);
										} else {
											// trgCnt equals dstgsCount at this point, so either
											// one spells the same stage id.
											stageList += "|VOS"
													+ trgCnt;
											stageXPosStr += "|"
													+ stageXPos;
											stageYPos += 100;
											stageYPosStr += "|"
													+ stageYPos;
											if (DSTG_JOBTYPE_ID
													.equalsIgnoreCase("3")) {
												if (mmdbEnvironment
														.getDBMSType() == null) {
													throw new Exception(
															"Environment not found in target system ");
												} else {
													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.getOrDefault(mmdbEnvironment
																			.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));
												}
											} else {
												if (mmdbEnvironment
														.getDBMSType()
														.equalsIgnoreCase(
																"CSV")) {
													stageTypeList += "|"
															+ "CSeqFileStage";
												} else {

													stageTypeList += "|"
															+ DSTG_TYPE_MAP
																	.get("DEFAULT");
												}

											}

											TRG_DSTG_LIST
													.put("VOS"
															+ trgCnt,
															mmdbTable);
										}

										// Both counters advance for every target, so after the
										// loop trgCnt and dstgsCount both equal the total number
										// of source and target tables.
										trgCnt++;
										dstgsCount++;
									}
								}
							}
						}
					}
				}
			}

			/*
			 * When only one side has tables, add an unattached placeholder
			 * stage for the other side.
			 */

			if (!srcEmpty && trgEmpty) {
				stageList += "|VOS"
						+ dstgsCount;
				stageXPos += 100;

				stageXPosStr += "|" + stageXPos;
				stageYPos += 100;
				stageYPosStr += "|" + stageYPos;
				stageTypeList += "|"
						+ "ID_PALETTEUNATTACHEDDST";

				// The unattached stage is an MMDBTable created with "EMPTY". Its environment's
				// DBMS type is the unattached type itself, so buildStagesDef dispatches it to
				// buildDSTEmptyComponent.
				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),
						"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(
						mapping.getMappingUtil(),
						"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDDST");
				emptyTab.setParentEnvironment(emptyEnv);
				TRG_DSTG_LIST.put("VOS"
						+ dstgsCount, emptyTab);
			}
			// Targets but no sources is the mirror case. It adds an unattached source to
			// SRC_DSTG_LIST, which also lets buildStagesDef run, since that method returns early
			// when the list is empty.
			if (srcEmpty && !trgEmpty) {
				stageList += "|VOS"
						+ dstgsCount;
				stageXPos += 100;
				stageXPosStr += "|" + stageXPos;
				stageYPos += 100;
				stageYPosStr += "|" + stageYPos;
				stageTypeList += "|"
						+ "ID_PALETTEUNATTACHEDSRC";

				MMDBTable emptyTab = new MMDBTable(mapping.getMappingUtil(),
						"EMPTY");
				MMDBEnvironment emptyEnv = new MMDBEnvironment(
						mapping.getMappingUtil(),
						"EMPTY");
				emptyEnv.setDBMSType("ID_PALETTEUNATTACHEDSRC");
				emptyTab.setParentEnvironment(emptyEnv);
				SRC_DSTG_LIST.put("VOS"
						+ dstgsCount, emptyTab);
			}

			/*************************************** * Building
			 * TRANSFORMATION Stages
			 *******************************************/

			stageXPos = 300;
			stageYPos = 0;

			// Transformer numbers start right after the targets. With one source and two targets,
			// the transformer is VOS3 and the transformation start number is 3.
			trCount = trgCnt;
			transformationSeriesStartNum = trCount;

			// Transformers are built only when both sides have tables: one per source table, at x
			// 300 in steps of 100.
			if (!srcEmpty && !trgEmpty) {
				if (!(mapping.getSourceSystems()).isEmpty()) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;

					Iterator itrSys = (mapping.getSourceSystems())
							.values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = (MMDBSystem) itrSys.next();

						if (mmdbSystem != null) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem
									.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv
										.next();

								if (mmdbEnvironment != null
										&& (mmdbEnvironment
												.getEnvironmentName()).trim()
												.length() != 0) {
									Iterator<MMDBTable> itrTab = mmdbEnvironment
											.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = itrTab.next();

										if (mmdbTable != null) {

											stageList += "|VOS"
													+ trCount;
											stageXPosStr += "|"
													+ stageXPos;
											stageYPos += 100;
											stageYPosStr += "|"
													+ stageYPos;
											stageTypeList += "|CTransformerStage";
											TRANSFRMER_DSTG_LIST
													.put("VOS"
															+ trCount,
															mmdbTable);
											// With extract SQL and several source tables, the
											// loops stop after the first transformer, before
											// trCount advances. The transformation counter then
											// equals its start number, and one transformer serves
											// the combined dataset.
											if (isMultiSource(mapping)) {
												if (useExtractSQL) {
													break;
												}
											}
											trCount++;
										}
									}
									if (isMultiSource(mapping)) {
										if (useExtractSQL) {
											break;
										}
									}
								}

							}
							if (isMultiSource(mapping)) {
								if (useExtractSQL) {
									break;
								}
							}
						}
					}
				}
			}

			stageXPos = 500;
			stageYPos = 200;

			// Recomputed from the mapping as it stands after clubSourceSystemsForDataStage.
			if (isMultiSource(mapping)) {
				multiSource = true;
			} else
				multiSource = false;

			// For several sources, finalTrStgId takes the count of source plus target tables, and
			// joinStgId adds the number of transformers. With two source tables, one target and no
			// extract SQL, finalTrStgId is VOS3 and joinStgId is VOS5.
			if (multiSource) {
				finalTrStgId = "VOS"
						+ dstgsCount;
				joinStgId = "VOS" + (dstgsCount + TRANSFRMER_DSTG_LIST.size());

			}

			// NextStageID is the source plus target count plus 2; for one source and two targets
			// it is 5. Transformers and unattached stages are not counted.
			nextIdCount = dstgsCount + 2;

			// These five properties are written only inside the guard above, in the container
			// record opened by buildContainerDef.
			sbu.append("             <Property Name=\"StageList\">"
					+ stageList + "</Property>\n");
			sbu.append("             <Property Name=\"StageXPos\">"
					+ stageXPosStr + "</Property>\n");
			sbu.append("             <Property Name=\"StageYPos\">"
					+ stageYPosStr + "</Property>\n");
			sbu.append("             <Property Name=\"StageTypes\">"
					+ stageTypeList + "</Property>\n");
			sbu.append("             <Property Name=\"NextStageID\">"
					+ nextIdCount + "</Property>\n");

		}

		// The counters leave with these values: the source and target counters both hold the total
		// of source and target tables, and the transformation counter is one past the last
		// transformer number.
		seriesHelper.setSourceCounter(dstgsCount);
		seriesHelper.setTargetCounter(trgCnt);
		seriesHelper.setTargetStartNumber(targetSeriesStartNum);
		seriesHelper.setTransformationCounter(trCount);
		seriesHelper.setTransformationStartNumber(transformationSeriesStartNum);
		return seriesHelper;
	} // 'buildStagesInfo(.)' method ends here.

/**
 * Writes the stage definitions for a DataStage job: walks the source or target
 * stage lists and emits the DataStage component XML for each stage, including
 * the DRS custom stage.
 */
	private static void buildStagesDef(StringBuilder sbu,
			MMMapping mapping, String type, SeriesHelper seriesHelper, String optionalStgType) {
		// Returns immediately when no source stage was registered, for both SOURCE and TARGET
		// calls.
		if(SRC_DSTG_LIST.size() == 0)
			return;
		MMDBEnvironment envObj = null;
		MMDBTable mmdbTable = null;
		Iterator stageIds = null;
		// "SOURCE", in any case, walks SRC_DSTG_LIST; any other type walks TRG_DSTG_LIST.
		if(type.equalsIgnoreCase("SOURCE")) {
			stageIds = SRC_DSTG_LIST.keySet().iterator();
			 
		}else {
			stageIds = TRG_DSTG_LIST.keySet().iterator();
			
		}

		// 1-based position of the stage within this call, which the pin builders turn into partner
		// ids. For example, source 2 with transformation start 4 links to transformer VOS5.
		int stageCount = 1;
		String stgType = "";
		while (stageIds.hasNext()) {
			String stgId = (String) stageIds.next();
			if(type.equalsIgnoreCase("SOURCE"))
				mmdbTable = (MMDBTable) SRC_DSTG_LIST.get(stgId);
			else
				mmdbTable = (MMDBTable) TRG_DSTG_LIST.get(stgId);
			// Every table needs a parent environment. Its DBMS type is read when there is no
			// override, and again for CCustomStage stages.
			envObj = mmdbTable.getParentEnvironment();

			// A non-empty srcType or trType from toXML overrides the stage type for every stage on
			// that side, including unattached stages.
			if(optionalStgType!=null && !optionalStgType.equals("")) {
				stgType = optionalStgType;
			} else {
				stgType = (String) DSTG_TYPE_MAP.getOrDefault(envObj.getDBMSType(), DSTG_TYPE_MAP.get("DEFAULT"));	
			}
		
			// CSeqFileStage goes to buildFileComponent, CCustomStage.DRS goes to
			// buildDRSComponent, and the unattached types go to their own builders. Any other
			// stage type writes nothing for the stage.
			if (stgType.equalsIgnoreCase("CSeqFileStage")) {
				buildFileComponent(sbu, mapping, stgId, mmdbTable, type,
						stageCount, seriesHelper);
			} else if (stgType.equalsIgnoreCase("CCustomStage")){
				
				// File-based environment types are written as file components
				if (envObj.getDBMSType().equalsIgnoreCase("CSV") || envObj.getDBMSType().equalsIgnoreCase("MDB")
						 || envObj.getDBMSType().equalsIgnoreCase("XSD") || envObj.getDBMSType().equalsIgnoreCase("CWM_XMI_v1.1")
						 || envObj.getDBMSType().equalsIgnoreCase("ERWin")  || envObj.getDBMSType().equalsIgnoreCase("DSV")
						 || envObj.getDBMSType().equalsIgnoreCase("JSON")){
					// CSV, MDB, XSD, CWM_XMI_v1.1, ERWin, DSV and JSON environments become file
					// stages even under the CCustomStage type; the type names are matched ignoring
					// case.
					buildFileComponent(sbu, mapping, stgId, mmdbTable, type,
									stageCount, seriesHelper);
				}else if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
					// Other CCustomStage stages become ODBC stages in parallel jobs and DRS stages
					// in server jobs.
					buildODBCComponent(sbu, stgId,mmdbTable, type);
		
				 }else {
					buildDRSComponent(sbu, mapping, stgId, mmdbTable,
							type, stageCount, seriesHelper);
				}
			}else if(stgType.equalsIgnoreCase("CCustomStage.DRS")) {
				buildDRSComponent(sbu, mapping, stgId, mmdbTable,
						type, stageCount, seriesHelper);
			}else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDSRC")) {
				buildSRCEmptyComponent(sbu, stgId);
			}else if(stgType.equalsIgnoreCase("ID_PALETTEUNATTACHEDDST")) {
				buildDSTEmptyComponent(sbu, stgId);
			}

			// Advances even when no branch matched, so positions stay aligned with the list order.
			stageCount++;
		}
	}
	
	private static void buildDRSComponent(StringBuilder sbu, MMMapping mapping, String stgId,
			MMDBTable mmdbTable, String type, int cnt, SeriesHelper seriesHelper) {
		// CustomStage record for a database table; its single pin record follows once the column
		// scan below has set the flag.
		sbu
				.append("        <Record Identifier=\"" + stgId
						+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		// With extract SQL and several source tables, the stage name is the fixed
		// MULTI_TABLES_DATASET. Otherwise it is the environment name and table name joined by '_'
		// and passed through replaceNonAlphaNumericWith.
		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_") + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		// A source stage exposes one output pin <stageId>P1 and a target stage one input pin with
		// the same name. The pin record with that id follows this stage record.
		if(type.equalsIgnoreCase("SOURCE"))
			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		else if(type.equalsIgnoreCase("TARGET"))
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");
		
		// Parallel jobs get stage type DRSPX and server jobs DRS.
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		else
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		// Connection values are XML-escaped. A null value is written as the text null, because
		// escapeXml uses String.valueOf.
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDBMSType()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		// DATABASE is the host, the port and the DBMS name joined by '|'.
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getHostAddress()) + "|" + escapeXml(mmdbTable.getParentEnvironment().getHostPort()) + "|" + escapeXml(mmdbTable.getParentEnvironment().getDBMSName()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDbUserName()) + "</Property>\n");
		sbu.append("               </SubRecord>\n");

		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + escapeXml(mmdbTable.getParentEnvironment().getDbPassword()) + "</Property>\n");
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
		
		// With a lookup, the first column whose business rule contains '#' clears the constraint flag
		// and supplies the lookup table name from its lookup condition
		String lookUpTableName = "";
		// Each column must have a transformation for this mapping, because the next lines read its
		// rule. Once cleared, the static flag stays false for the rest of the run, including for
		// stages written after this one.
		for (Iterator itrCol = mmdbTable.getColumnMap().values().iterator(); itrCol.hasNext();) {
			MMDBColumn dbColumn = (MMDBColumn) itrCol.next();

			if (dbColumn == null)
				continue;
			MMMappingTransformation transformation = dbColumn.getTransformation(mapping.getMappindId());

			String businessRule=replaceBusinessRule(transformation.getBussinessRule());
			// The '#' test runs on the rule after replaceBusinessRule, so removing '%n' does not
			// hide it. It applies only when some lookup stage exists.
			if (businessRule != null && businessRule.contains("#") && LOOKUP_DSTG_LIST.size() > 0) {
				BUSINESS_RULE_CONSTRAINT_FLAG=false;
				// An empty lookup condition leaves lookUpTableName empty; getTransLookupCondition
				// must not return null here.
				if(!transformation.getTransLookupCondition().equals("")){
					lookUpTableName = getLookUptableName(transformation.getTransLookupCondition());
					// Only the last dotted part is kept, so "dbo.Rates" becomes "Rates".
					if (lookUpTableName.contains(".")){
						lookUpTableName = lookUpTableName.substring(lookUpTableName.lastIndexOf(".")+1);
					}
				}
				break;
				
			} 
			 
		}
		// Source stages get an output pin and target stages an input pin. The current flag value
		// is passed in both cases, and the lookup table name goes only to the input pin.
		if(type.equalsIgnoreCase("SOURCE")  && BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentOutputPin(sbu, mapping,stgId + "P1" , mmdbTable, cnt, stgId,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG);
		}else if(type.equalsIgnoreCase("SOURCE")  && !BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentOutputPin(sbu, mapping,  stgId + "P1" , mmdbTable, cnt, stgId,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG);			
		}else if(type.equalsIgnoreCase("TARGET")  && BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG,lookUpTableName);			
		}else if(type.equalsIgnoreCase("TARGET")  && !BUSINESS_RULE_CONSTRAINT_FLAG){
			buildDRSComponentInputPin(sbu, stgId, mmdbTable, cnt,seriesHelper,BUSINESS_RULE_CONSTRAINT_FLAG,lookUpTableName);	
		}
		 
	}

	private static String escapeXml(Object value) {
		// null becomes the text "null". Each of & < > " ' is replaced by its entity, so a<b & "c"
		// becomes a&lt;b &amp; &quot;c&quot;.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

    /*
     * Writes the output pin record of a DRS stage and records its partner,
     * link name and stage id in COMPONENT_LINKS_INFO.
     */
    private static void buildDRSComponentOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int cnt, String parentStgId, SeriesHelper seriesHelper, boolean businessRuleConstraintFlag)
    {
        String linkName = "";
        String partner  = "";

        // With extract SQL and several source tables, the link is MULTI_TABLES_DATASET_Link;
        // otherwise it is S_<table>_Link. Downstream pins build the same names so that the two
        // ends match.
        if ((useExtractSQL) && (isMultiSource(mapping))) {
        	linkName = "MULTI_TABLES_DATASET" + "_Link";
        } else {
        	linkName = "S_" + mmdbTable.getTableName() + "_Link";
        }

        // With srcEmpty the partner is VOS1. With both sides present, a lookup-using table under
        // the flag feeds its lookup stage's first input, e.g. VOL0|VOL0P1. Every other case feeds
        // transformer number cnt + transformationStart - 1: cnt 1 and start 3 give VOS3|VOS3P1.
        // With no targets the partner stays empty.
        if (srcEmpty) {
			partner = "VOS1";
		}

        if ((!srcEmpty) && (!trgEmpty)) {
			if ((checkLookup(mmdbTable)) && (businessRuleConstraintFlag)) {
				partner = LOOKUP_PARENT_LIST.get(parentStgId) + "|" + LOOKUP_PARENT_LIST.get(parentStgId) + "P1";
			} else if ((checkLookup(mmdbTable)) && (!businessRuleConstraintFlag)) {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			} else if ((DSTG_JOBTYPE_ID.equals("3")) && (isMultiSource(mapping))) {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			} else {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			}
		}

		// Stored both for toXML's token replacement and for the transformer pin builders. Each
		// source stage overwrites the previous values, so only the last one survives.
		COMPONENT_LINKS_INFO.put("DrsOutputPartner", partner);
        COMPONENT_LINKS_INFO.put("DrsOutputLinkname", linkName);
        COMPONENT_LINKS_INFO.put("DrsStageOutputId", stgId);

        // output pin
        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
        sbu.append("          <Property Name=\"Partner\">" + partner + "</Property>\n");

        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");

        sbu.append("               <SubRecord>\n");

        String table = "";
        // Any type other than "oracle", compared lower-cased, is written bracket-quoted as
        // [schema].[table], e.g. [dbo].[Orders]; "oracle" gets the bare table name.
        if (!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")) {
        	 table = "[" + mmdbTable.getSchemaName() + "].[" +mmdbTable.getTableName() + "]";
        } else {
        	 table = mmdbTable.getTableName();
        }
        sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">" + table  + "</Property>\n");
        sbu.append("               </SubRecord>\n");

        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        sbu.append("               </SubRecord>\n");

        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
        // Driven by the mapping's own isUseSQLExtractQuery, not by useExtractSQL. When it is set,
        // SQL generation is off and USERSQL carries mappingExtractSQL; otherwise USERSQL is SELECT
        // * FROM <table>.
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

        // qualified column names already written, so each column is emitted once
        ArrayList<String> listForDuplicates = new ArrayList<>();
        boolean newColumn = false;


        // Without extract SQL, only this table's columns are listed. With extract SQL, the single
        // stage returns the columns of every source table, so all of them are listed, each with a
        // table.column derivation.
        if (useExtractSQL == false) {
        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;
        for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();) {

                     mmdbColumn = itrCol.next();

                     if (mmdbColumn != null) {
                         // Duplicates are detected on complete table name plus column, ignoring
                         // case, so a column that appears twice in the map is written once.
                         newColumn = isNewColumn(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName()));

                         if (newColumn) {
                         listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                         sbu.append("               <SubRecord>\n");
                         sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");

                         if ((mmdbColumn.getDataType() != null)) {
                             // SqlType comes from the conversion map under "<dbms type
                             // lower-cased>.<data type lower-cased, special characters stripped>",
                             // and is 12 when no entry exists. A null data type writes no SqlType
                             // line.
                             if (_hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")))!=null) {
                                 sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
                             } else {
                                 sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                                 }
                         }
                         String tempPrecision ="";
                         // Types listed in aMMDatatype, matched trimmed and lower-cased, write
                         // their precision; all others write their length. A null data type uses
                         // the length.
                         if (mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
                         {
                             tempPrecision = mmdbColumn.getPrecision();
                             }
                         else
                         {
                             tempPrecision = mmdbColumn.getLength();
                             }
                         sbu.append("                   <Property Name=\"Precision\">" + tempPrecision+ "</Property>\n");
                         sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");

                         // "Y" in any case means nullable. null or any other value gives 0,
                         // because the literal is the receiver of equalsIgnoreCase.
                         if ("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag())) {
                             sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                         } else {
                             sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                             }

                         // Identity columns get key position 1 and all others 0.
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
        // Walks the sources with the same system, environment and table filters as
        // buildStagesInfo.
        if (!mapping.getSourceSystems().isEmpty()) {
     MMDBSystem mmdbSystem = null;
       MMDBEnvironment mmdbEnvironment = null;
       MMDBTable dbTable = null;
       for (Iterator itrSys = mapping.getSourceSystems().values().iterator(); itrSys.hasNext();) {
           mmdbSystem = (MMDBSystem)itrSys.next();
           if (mmdbSystem != null) {

               for (Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator(); itrEnv.hasNext();) {
                   mmdbEnvironment = (MMDBEnvironment)itrEnv.next();
                   if ((mmdbEnvironment != null) && (mmdbEnvironment.getEnvironmentName().trim().length() != 0)) {
                       for (Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator(); itrTab.hasNext();) {
                        dbTable = (MMDBTable)itrTab.next();
                         if (dbTable != null) {
                            MMColumnMap colMap = dbTable.getColumnMap();
                           MMDBColumn mmdbColumn = null;
                            for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();) {

                                    mmdbColumn = itrCol.next();
                                 if (mmdbColumn != null){
                                     newColumn = isNewColumn(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName()));

                                     if (newColumn){
                                     listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                                         // Empty column names are recorded as seen but produce no
                                         // SubRecord.
                                         if (!mmdbColumn.getColumnName().equals(""))
                                         {
                                             sbu.append("               <SubRecord>\n");
                                             sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");

                                             // The SqlType key uses this stage's environment type
                                             // (mmdbTable), not the column's own table. The data
                                             // type and nullable flag must be non-null in this
                                             // branch.
                                             if (_hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")))!=null)
                                             {
                                                 sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
                                             }
                                             else
                                             {
                                                 sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                                             }

                                             String tempPrecision = "";

                                             if (aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
                                             {
                                                 tempPrecision = mmdbColumn.getPrecision();
                                             }
                                             else
                                             {
                                                 tempPrecision = mmdbColumn.getLength();
                                             }
                                             sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
                                             sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");

                                             if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
                                                 sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                                             } else {
                                                 sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                                             }
                                             // Derivation is the trimmed table name and column
                                             // name joined by a dot, e.g. Orders.ID.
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

	private static void buildDRSComponentInputPin(StringBuilder sbu, String stgId,
			MMDBTable mmdbTable, int cnt, SeriesHelper seriesHelper, boolean businessRuleConstraintFlag, String lookupTableName) {
		String linkName = "";
		String partner = "";
		// Under the flag the link is T_<table><stageId>_Link, e.g. T_OrdersVOS2_Link, the same
		// name buildTransformerOutputPin gives its output. Without the flag the name is the one
		// buildLookUptoTransformerOutputpin stored for this table.
		if(businessRuleConstraintFlag) linkName = "T_" + mmdbTable.getTableName() + stgId + "_Link";
		else linkName = COMPONENT_LINKS_INFO.get("SecondTransformerOutputLinkname" + mmdbTable.getTableName());

		// No targets gives VOSO. Several sources link to the final transformer's first pin. A
		// single source links to a transformer output pin, or to this stage's own id when there
		// are two or more transformers.
		if(trgEmpty){
			partner = "VOSO";
		}
		else if(!srcEmpty && !trgEmpty){
			if(multiSource) partner = finalTrStgId + "|" + finalTrStgId + "P1";
			else {
				// j is the number of transformers plus one, so one transformer gives j = 2 and
				// takes the else branch.
				int j = seriesHelper.getTransformationCounter() - seriesHelper.getTransformationStartNumber();
				j++;
				if(j > 2) partner = stgId + "|" + stgId;
				else{
					// The target at position cnt links to transformer output pin P(cnt + 1),
					// because the transformer numbers its outputs from P2. With start 3 and cnt 1
					// this gives VOS3|VOS3P2.
					if(businessRuleConstraintFlag) partner = "VOS" + seriesHelper.getTransformationStartNumber() +"|" + "VO" + "S" + seriesHelper.getTransformationStartNumber() + "P" + (cnt + 1);
					else {
							// Without the flag, the partner is the first source's lookup stage
							// output, e.g. VOL0|VOL0P3; it is replaced again below.
							partner = LOOKUP_PARENT_LIST.get("VOS0").toString();
							partner = partner + "|" + partner + "P3";
					}
				}
			}
		}
		// From here on stgId is the pin id; VOS2 becomes VOS2P1.
		stgId += "P1";

		// Stored for toXML's replacement; each target overwrites these values.
		COMPONENT_LINKS_INFO.put("DrsInputPartner", partner);
		COMPONENT_LINKS_INFO.put("DrsInputLinkname", linkName);
		COMPONENT_LINKS_INFO.put("DrsInputStageId", stgId);
		// DrsStageInputId strips the two-character pin suffix to get back the stage id.
		COMPONENT_LINKS_INFO.put("DrsStageInputId", stgId.substring(0, stgId.length() -2 ) );

		// Without the flag, the token Input_<table>_DrsPartner, which VOT7's output pin wrote as
		// its partner, is registered as "stage|pin" for toXML to replace. This pin's partner
		// becomes VOT7's output pin, e.g. VOT7P2 gives VOT7|VOT7P2. A target with no stored
		// SecondTransformerOutputStageId key throws NullPointerException.
		if(!BUSINESS_RULE_CONSTRAINT_FLAG){
			COMPONENT_LINKS_INFO.put("Input_" + mmdbTable.getTableName() + "_DrsPartner", stgId.substring(0, stgId.length() -2 ) + "|" + stgId);
			String transformerOutputStgId = COMPONENT_LINKS_INFO.get("SecondTransformerOutputStageId" + mmdbTable.getTableName());
			partner = transformerOutputStgId.substring(0, transformerOutputStgId.length() -2 ) + "|" + transformerOutputStgId;
		}

		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
		sbu.append("          <Property Name=\"Partner\">" + partner + "</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");

		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String table = "";
		// Table naming follows the output pin: bracket-quoted schema and table unless the type
		// lower-cases to "oracle".
		if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
			table = "[" + mmdbTable.getSchemaName() + "].[" + mmdbTable.getTableName() + "]";
		}
		else table  = mmdbTable.getTableName();
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">" + table + "</Property>\n");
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
		// USERSQL is fixed text that names only the table. The DDL values below are fixed as well,
		// with CREATETABLE and DROPTABLE set to No.
		sbu.append("                   <Property Name=\"Value\">INSERT INTO (" + mmdbTable.getTableName() + ") VALUES (?)</Property>\n");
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
		sbu.append("                   <Property Name=\"Value\" PreFormatted=\"1\">CREATE TABLE TEST ( userId INTEGER NOT NULL )</Property>\n");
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

	private static void buildFileComponent(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable mmdbTable, String type, int cnt, SeriesHelper seriesHelper) {

		// Parallel jobs write the file stage as a CustomStage of type PxSequentialFile with a
		// MetaBag; server jobs write a SeqFileStage with file properties inline.
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		else
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"SeqFileStage\" Readonly=\"0\">\n");

		// Same naming as the DRS stage: the combined dataset name, or environment_table with
		// non-alphanumerics replaced.
		if(useExtractSQL && isMultiSource(mapping) && type.equalsIgnoreCase("SOURCE"))
			sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET" + "</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName(), "_")+ "</Property>\n");

		sbu.append("            <Property Name=\"NextID\">2</Property>\n");

		if(type.equalsIgnoreCase("SOURCE"))
			sbu.append("         <Property Name=\"OutputPins\">" + stgId + "P1" + "</Property>\n");
		else if(type.equalsIgnoreCase("TARGET"))
			sbu.append("         <Property Name=\"InputPins\">" + stgId + "P1</Property>\n");
		
		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("            <Property Name=\"StageType\">PxSequentialFile</Property>\n");
		else
			sbu.append("            <Property Name=\"StageType\">CSeqFileStage</Property>\n");

		if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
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
		}
		else{
			sbu.append("            <Property Name=\"UnixFormat\">2</Property>\n");
			sbu.append("            <Property Name=\"PipeStage\">0</Property>\n");
			sbu.append("            <Property Name=\"UnicodeBOM\">1</Property>\n");
			sbu.append("            <Property Name=\"UnicodeSwapped\">1</Property>\n");
			sbu.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");
			sbu.append("            <Property Name=\"WithFilter\">0</Property>\n");
		}

		sbu.append("        </Record>\n");

		// Sources get output pin <stageId>P1. Targets first record the stage id in seriesHelper,
		// which the server input pin reads for its record id and link name, and then get input pin
		// 1.
		if(type.equalsIgnoreCase("SOURCE")){
			buildFileComponentOutputPin(sbu, mapping,stgId + "P" + "1", mmdbTable, cnt, stgId, seriesHelper);
		}
		else if(type.equalsIgnoreCase("TARGET")){
			seriesHelper.setTargetInputPin(stgId);
			buildFileComponentInputPin(sbu, stgId, mmdbTable, 1, seriesHelper);
		}
	}

	private static void buildFileComponentOutputPin (StringBuilder sbu, MMMapping mapping,String stgId, MMDBTable mmdbTable, int cnt,  String parentStgId ,SeriesHelper seriesHelper)
	{

		// Parallel pins are CustomOutput records and server pins are SeqOutput records.
		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("        <Record "+ "Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		else
			sbu.append("        <Record"+ " Identifier=\"" + stgId + "\" Type=\"SeqOutput\" Readonly=\"0\">\n");
			// The link name has non-alphanumerics replaced, unless it is the combined
			// MULTI_TABLES_DATASET_Link.
			if (useExtractSQL && isMultiSource(mapping))
				sbu.append("            <Property Name=\"Name\">MULTI_TABLES_DATASET_Link</Property>\n");
			else
				sbu.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link","_")   + "</Property>\n");
			// Partner is VOS1 when only targets exist. With both sides present, it is the lookup
			// stage's first input or transformer cnt + transformationStart - 1. With no targets,
			// no Partner property is written.
			if (srcEmpty && !trgEmpty)
	    sbu.append("          <Property Name=\"Partner\">VOS" + 1 + "</Property>\n");
			if (!srcEmpty && !trgEmpty)
			{
				if (checkLookup(mmdbTable))
					sbu.append("          <Property Name=\"Partner\">" + LOOKUP_PARENT_LIST.get(parentStgId) + "|" + LOOKUP_PARENT_LIST.get(parentStgId) + "P1" + "</Property>\n");
				else
					sbu.append("          <Property Name=\"Partner\">" + "VOS" + (cnt + seriesHelper.getTransformationStartNumber() -1 ) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1" + "</Property>\n");
			}
			
			if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			{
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
				// The file value embeds the table name, with non-alphanumerics replaced, between
				// fixed escape sequences.
				sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file \\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(),"_") + "\\(2)0" + "</Property>\n");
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
			}
			else
			{
		    // Server jobs describe the file inline, with the table name as file name, a comma
		    // delimiter and an escaped double quote as the quote character.
		    sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(),"_")+ "</Property>\n");
	      sbu.append("          <Property Name=\"ColDelim\">,</Property>\n");
	      sbu.append("          <Property Name=\"QuoteChar\">&quot;</Property>\n");
	      sbu.append("          <Property Name=\"ColHeaders\">0</Property>\n");
	      sbu.append("          <Property Name=\"FixedWidth\">0</Property>\n");
	      sbu.append("          <Property Name=\"ColSpace\">0</Property>\n");
	      sbu.append("          <Property Name=\"EnforceMetaData\">0</Property>\n");
	      sbu.append("          <Property Name=\"Readtimeout\">0</Property>\n");
     }     			
			
			sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

			
			// Columns come from this table only and are de-duplicated on complete table name plus
			// column, as in the DRS pin.
			MMColumnMap colMap = mmdbTable.getColumnMap();
			MMDBColumn mmdbColumn = null;
			ArrayList listForDuplicates = new ArrayList();
			boolean newColumn = false;
			Iterator <MMDBColumn> itrCol = colMap.values().iterator();
			while (itrCol.hasNext())
			{
				mmdbColumn = itrCol.next();
				if (mmdbColumn != null)
				{
					newColumn = isNewColumn(listForDuplicates,mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName() );			
					if (newColumn)
					{
						listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName() );
					sbu.append("               <SubRecord>\n");
					sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if (mmdbColumn.getDataType() != null)
					{
						if (_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(),"")) != null)
							sbu.append("                   <Property Name=\"SqlType\">" +  _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(),"")) +  "</Property>\n");
						else
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
					}
		
					String tempPrecision = "";
					if (mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
						tempPrecision = mmdbColumn.getPrecision();
					else
						tempPrecision = mmdbColumn.getLength();

					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");
					if ("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag()))
						sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					else
						sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					// Parallel columns derive from the trimmed column name; server columns
					// reference the column name untrimmed.
					if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
						sbu.append("                   <Property Name=\"Derivation\">" + mmdbColumn.getColumnName().trim() + "</Property>\n");
					else
						sbu.append("                   <Property Name=\"ColumnReference\">" + mmdbColumn.getColumnName() + "</Property>\n");
					if ("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag()))
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					else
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
      sbu.append("                    <Property Name=\"Name\">SchemaFormat</Property>\n");
      sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=',', quote=double</Property>\n");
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

	
	private static void buildFileComponentInputPin (StringBuilder sbu, String stgId, MMDBTable mmdbTable, int cnt, SeriesHelper seriesHelper)
	{
	
		// The parallel record id is the stage id plus P and cnt. The server record id is built
		// from the target input pin held in seriesHelper, which buildFileComponent set to the same
		// stage id just before.
		if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			sbu.append("        <Record "+ "Identifier=\"" + stgId + "P" + cnt + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		else
			sbu.append("        <Record"+ " Identifier=\"" + seriesHelper.getTargetInputPin() + "P" + cnt + "\" Type=\"SeqInput\" Readonly=\"0\">\n");
			// Link name T_<table><stageId>_Link matches the transformer output link for this
			// target.
			sbu.append("            <Property Name=\"Name\">"+ "T_" + mmdbTable.getTableName() + seriesHelper.getTargetInputPin() +"_Link" + "</Property>\n");
			if (trgEmpty && !srcEmpty)
				sbu.append("            <Property Name=\"Partner\">"+ "VOSO"+"</Property>\n");
			if (!srcEmpty && !trgEmpty)
			{
				// With several sources, the partner is the final transformer plus the output pin
				// stored for key <stageId>P1 in the map that buildFinalTransStageDef, which ran
				// earlier, set.
				if (multiSource)
					sbu.append("          <Property Name=\"Partner\">" + finalTrStgId + "|" + seriesHelper.getTrOutputMap().get(seriesHelper.getTargetInputPin() + "P" + cnt)  +"</Property>\n");
				else
				{
					// With a single source, ++j > 2 means two or more transformers. Otherwise the
					// pin number is the target's stage number minus the target start plus 2, so
					// target VOS2 with start 1 links to VOS3|VOS3P3 when the transformer is VOS3.
					int j = seriesHelper.getTransformationCounter() - seriesHelper.getTransformationStartNumber();
					if (++j > 2)
				  {
							sbu.append("          <Property Name=\"Partner\">" + stgId + "|" + stgId + "P2</Property>\n");
					}
					else
				 sbu.append("          <Property Name=\"Partner\">" + "VOS" + seriesHelper.getTransformationStartNumber() + "|" + "VO" + "S" + seriesHelper.getTransformationStartNumber() + "P" + (Integer.parseInt(stgId.substring(3)) - seriesHelper.getTargetStartNumber() + 2) + "</Property>\n");
				}
			}
			// Parallel pins carry link and file properties; server pins write the file name and
			// comma-delimited settings.
			if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			{
				sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
				sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
				sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
				sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
				sbu.append("               <SubRecord>\n");
				sbu.append("                   <Property Name=\"Name\">schema</Property>\n");
				sbu.append("               </SubRecord>\n");
				sbu.append("               <SubRecord>\n");
				sbu.append("                   <Property Name=\"Name\">file</Property>\n");
				sbu.append("                   <Property Name=\"Value\">\\(2)\\(2)0\\(1)\\(3)file\\(2)" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(),"_") + "\\(2)0" + "</Property>\n");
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
			}
			else
			{
  	    sbu.append("          <Property Name=\"FileName\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getTableName(),"_")   + "</Property>\n");
        sbu.append("          <Property Name=\"Delimiter\">,</Property>\n");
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
      sbu.append("                    <Property Name=\"Value\">final_delim=end, delim=',', quote=double</Property>\n");
      sbu.append("                </SubRecord>\n");
      sbu.append("            </Collection>\n");
			
			
			if (DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
			{
				sbu.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
				sbu.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
			}
			sbu.append("        </Record>\n");
		
	}

	private static void buildSRCEmptyComponent(StringBuilder sbu, String stgId)
	{
		// Unattached source: a stage record plus one StdPin <stageId>P1 named DSLink1, whose
		// partner is the literal VOSO.
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedSrc\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"OutputPins\">"+ stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink1</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}

	private static void buildDSTEmptyComponent(StringBuilder sbu, String stgId)
	{
		// The unattached destination mirrors the source version, with an input pin instead of an
		// output pin.
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"UnattachedDst\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"NextID\">2</Property>\n");
		sbu.append("            <Property Name=\"InputPins\">"+ stgId + "P1" + "</Property>\n");
		sbu.append("        </Record>\n");
		sbu.append("        <Record Identifier=\"" + stgId + "P1" + "\" Type=\"StdPin\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">DSLink1</Property>\n");
		sbu.append("            <Property Name=\"Partner\">VOSO</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("        </Record>\n");
	}

	private static void buildTransformerStageDef(StringBuilder sbu, MMMapping mapping, SeriesHelper seriesHelper) {

		String stgId = "";
		int transCount = 0;

		String troutStgId;
		// One TransformerStage per source table in TRANSFRMER_DSTG_LIST, each with input pin P1
		// and output pins from P2.
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		while (keyIt.hasNext()) {

			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Transformer_" + stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");

			sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");

			// Output pin id to target table. It is built in the same system, environment and table
			// order buildStagesInfo used to number targets, so the k-th pin serves target VOS(k +
			// targetStart - 1).
			LinkedHashMap troutList = new LinkedHashMap();
			if ( !multiSource ) {
				// Output pins start at P2 because P1 is the input, so two targets give
				// VOS3P2|VOS3P3.
				int troutpin = 2;
				String troutpins = "";
				if ( !mapping.getTargetSystems().isEmpty() ) {
					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator itrSys = mapping.getTargetSystems().values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = (MMDBSystem) itrSys.next();
						if ( mmdbSystem != null ) {
							Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
								if ( mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0 ) {
									Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = (MMDBTable) itrTab.next();
										if ( mmdbTable != null ) {
											
											// The first pin is written without a separator and
											// later pins are pipe-joined.
											if ( troutpin == 2 ) {
												troutpins = troutpins + stgId + "P" + troutpin ;
												troutList.put(stgId + "P" + troutpin, mmdbTable);
											} else {
												troutpins = troutpins + "|" + stgId + "P" + troutpin ;
												troutList.put(stgId + "P" + troutpin, mmdbTable);
											}
											troutpin++;
										}
									}
								}
							}
						}
					}
				}
				// Under the flag, every output pin is listed and stored as
				// SINGLETRANSFORMEROUTPUT, which toXML counts for the layout. Without the flag
				// only P2 is listed, and that pin feeds the lookup stage.
				if ( BUSINESS_RULE_CONSTRAINT_FLAG ) {
					sbu.append("            <Property Name=\"OutputPins\">" + troutpins + "</Property>\n");
					COMPONENT_LINKS_INFO.put("SINGLETRANSFORMEROUTPUT", troutpins);
				} else
					sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P2" + "</Property>\n");
			} else {
				// With several sources, each transformer's P2 is appended to joinInPins.
				if ( joinInPins.equalsIgnoreCase("") )
					joinInPins = joinInPins + stgId + "P2";
				else joinInPins = joinInPins + "|" + stgId + "P2";
				sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P2" + "</Property>\n");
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
			// Every transformer record gets the same fixed TrxClassName value.
			sbu.append("                    <Property Name=\"Value\">V0S5_repos_Transformer_5</Property>\n");
			sbu.append("                </SubRecord>\n");
			sbu.append("            </Collection>\n");
			sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
			sbu.append("        </Record>\n");

			// transCount doubles as the source index, so the i-th transformer reads source VOSi;
			// both are numbered in source table order starting at 0.
			buildTransformerInputPin(sbu, mapping, stgId + "P1", (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);

			// build the output pins
			if ( !multiSource && BUSINESS_RULE_CONSTRAINT_FLAG ) {
				Iterator trgOutIt = troutList.keySet().iterator();

				int outCount = 1;
				troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildTransformerOutputPin(sbu, mapping, troutStgId, (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount, transCount, seriesHelper);
					outCount++;

				}
			} else {
				// The second table argument is the source table, so the column filter keyed on the
				// target table does not apply here.
				buildTransformerOutputPin(sbu, mapping, stgId + "P2", (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), 1, transCount, seriesHelper);
				
			}
			transCount++;
		}

	}
	/**
	 * Same walk as buildTransformerStageDef, but it writes HashedFileStage records with
	 * HashedInput and HashedOutput pins and does not consult BUSINESS_RULE_CONSTRAINT_FLAG.
	 */
	private static void buildHashedFileStageDef(StringBuilder sbu, MMMapping mapping, SeriesHelper seriesHelper) {

		String stgId = "";
		int transCount = 0;
		int inPutPinId = 1;
		String troutStgId;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		while (keyIt.hasNext()) {

			stgId = (String) keyIt.next();
			sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"HashedFileStage\" Readonly=\"0\">\n");
			sbu.append("            <Property Name=\"Name\">Hashed_File_" + stgId + "</Property>\n");
			sbu.append("            <Property Name=\"NextID\">3</Property>\n");

			sbu.append("            <Property Name=\"InputPins\">" + stgId + "P1" + "</Property>\n");

			LinkedHashMap troutList = new LinkedHashMap();
			if ( !multiSource ) {
				int troutpin = 2;
				String troutpins = "";

				if ( !mapping.getTargetSystems().isEmpty() ) {

					MMDBSystem mmdbSystem = null;
					MMDBEnvironment mmdbEnvironment = null;
					MMDBTable mmdbTable = null;
					Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator();
					while (itrSys.hasNext()) {
						mmdbSystem = itrSys.next();
						if ( mmdbSystem != null ) {
							Iterator<MMDBEnvironment> itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
							while (itrEnv.hasNext()) {
								mmdbEnvironment = itrEnv.next();
								if ( mmdbEnvironment != null

								&& mmdbEnvironment.getEnvironmentName().trim().length() != 0 ) {
									Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
									while (itrTab.hasNext()) {
										mmdbTable = (MMDBTable) itrTab.next();
										if ( mmdbTable != null ) {
											if ( troutpin == 2 ) {
												troutpins = troutpins + stgId + "P" + troutpin;
												troutList.put(stgId + "P" + troutpin, mmdbTable);
											} else {
												troutpins = troutpins + "|" + stgId + "P" + troutpin;
												troutList.put(stgId + "P" + troutpin, mmdbTable);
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
				sbu.append("                    <Property Name=\"Value\">V0S5_repos_Transformer_5</Property>\n");
				sbu.append("                </SubRecord>\n");
				sbu.append("            </Collection>\n");
			} else 	sbu.append("            <Property Name=\"OutputPins\">" + stgId + "P2" + "</Property>\n");
			sbu.append("            <Property Name=\"StageType\">CHashedFileStage</Property>\n");
			sbu.append("        </Record>\n");

			buildHashedFileInputPin(sbu, mapping, stgId + "P1", (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), transCount);

			// build the output pins
			if ( !multiSource ) {
				Iterator trgOutIt = troutList.keySet().iterator();

				int outCount = 1;
				troutStgId = "";
				while (trgOutIt.hasNext()) {
					troutStgId = (String) trgOutIt.next();
					buildHashedFileOutputPin(sbu, mapping, troutStgId, (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
							(MMDBTable) troutList.get(troutStgId), outCount, transCount, seriesHelper);
					outCount++;

				}
			} else {
				// With several sources the link counts skip 2: the first pin gets 1, the next 3,
				// then 4, 5 and onward.
				if (inPutPinId==2) inPutPinId=3;
				
						buildHashedFileOutputPin(sbu, mapping, stgId + "P2", (MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId),
						(MMDBTable) TRANSFRMER_DSTG_LIST.get(stgId), inPutPinId, transCount, seriesHelper);
				inPutPinId++;
			}
			transCount++;
		}

	}

	private static void buildHashedFileInputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {

		// Lookup-using tables take the _Link_Lookup name. The partner is either the lookup stage
		// id alone or source stage VOS<transCount> with its P1 pin.
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"HashedInput\" Readonly=\"0\">\n");
		if (checkLookup(mmdbTable))
			if (useExtractSQL && isMultiSource(mapping))
				sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET_Link_Lookup" + "</Property>\n");
			else
			sbu.append("            <Property Name=\"Name\">"
					+ ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link_Lookup", "_")
					+ "</Property>\n");
		else
			if (useExtractSQL && isMultiSource(mapping))
				sbu.append("            <Property Name=\"Name\">" + "MULTI_TABLES_DATASET_Link" + "</Property>\n");
			else
				sbu.append("            <Property Name=\"Name\">"
					+ ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link", "_") + "</Property>\n");

		if (checkLookup(mmdbTable))
			sbu.append("            <Property Name=\"Partner\">" + LOOKUP_PARENT_LIST.get("VOS" + transCount)
					+ "</Property>\n");
		else
			sbu.append("            <Property Name=\"Partner\">" + "VOS" + transCount + "|" + "VOS" + transCount + "P1"
					+ "</Property>\n");

		sbu.append("        </Record>\n");

	}
	private static void buildTransformerInputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int transCount) {
		String linkName = "";
		String partner="";
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" Readonly=\"0\">\n");
		// The link name must equal the upstream output link. It is S_<table>_Link_Lookup from the
		// lookup stage under the flag and S_<table>_Link otherwise; with extract SQL across
		// several sources, the MULTI_TABLES_DATASET names are used.
		if (checkLookup(mmdbTable)) {
			if (useExtractSQL && isMultiSource(mapping))
				linkName = "MULTI_TABLES_DATASET_Link_Lookup";
			else
				if (BUSINESS_RULE_CONSTRAINT_FLAG)	
					linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link_Lookup", "_");
				else
					linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link", "_");
		}
		else
			if (useExtractSQL&& isMultiSource(mapping))
				linkName = "MULTI_TABLES_DATASET_Link";
			else
				linkName = ApplicationUtil.replaceNonAlphaNumericWith("S_" + mmdbTable.getTableName() + "_Link", "_");
		
		// Under the flag the partner is the lookup stage's output pin P3, e.g. VOL0|VOL0P3.
		// Without the flag it is the stored DrsStageOutputId, where "VOS0P1" gives VOS0|VOS0P1, or
		// empty if nothing was stored. With no lookup it is source stage
		// VOS<transCount>|VOS<transCount>P1.
		if (checkLookup(mmdbTable)) {
			if (BUSINESS_RULE_CONSTRAINT_FLAG) {
				partner = LOOKUP_PARENT_LIST.get("VOS" + transCount).toString();
				partner = partner + "|" + partner + "P3";
			} else {
				String value = COMPONENT_LINKS_INFO.get("DrsStageOutputId");
				if (value!=null)
				partner = value.substring(0, value.length() - 2) + "|" + value;
			}
		} else {
				partner="VOS" + transCount + "|" + "VOS" + transCount+"P1";
		}
		COMPONENT_LINKS_INFO.put("TransformerInputPartner", partner);
	
		COMPONENT_LINKS_INFO.put("TransformerInputLinkname",  linkName);
		COMPONENT_LINKS_INFO.put("TransformerInputStageId", stgId);
	
		// The stage id is the pin id minus its P1 suffix, so VOS3P1 gives VOS3; toXML combines it
		// with TransformerOutputStageId.
		COMPONENT_LINKS_INFO.put("TransformerStageId", stgId.substring(0, stgId.length() - 2));

		sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner+ "</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("                    <Property Name=\"Value\">1</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");

		sbu.append("        </Record>\n");

	}

	
    private static void buildTransformerOutputPin(final StringBuilder sbu,
    												final MMMapping mapping,
    												final String stgId,
    												final MMDBTable srcmmdbTable,
    												final MMDBTable trgmmdbTable,
    												int linkCnt,
    												int transCount,
    												final SeriesHelper seriesHelper)
	{
		String linkName = "";
		String partner = "";
		String sourceLinkName = "";
		
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
		
		// With several sources the link is T_<table>_Join_Link, which is the name the join input
		// pin expects.
		if (multiSource==true) {
			linkName = "T_" + trgmmdbTable.getTableName() + "_Join" + "_Link";
		} else { 	
			// Otherwise the link is T_<table>VOS<n>_Link with n = linkCnt + targetStart - 1, the
			// same id the target's input link uses. linkCnt 2 and start 1 give T_OrdersVOS2_Link.
			linkName = "T_" + trgmmdbTable.getTableName() + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1)
			+ "_Link";
		}
	
		// The partner is the join stage with several sources, the target stage's P1 under the
		// flag, and otherwise the lookup stage's P1, because without the flag this transformer
		// feeds the lookup.
		if (multiSource==true) {
			// if multisource
			partner = joinStgId;
		} else if (BUSINESS_RULE_CONSTRAINT_FLAG) {
			partner = "VOS" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "|" + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "P1";
		} else {
			// The DRS output link name is captured here as the source link name for derivations
			// without the flag.
			partner = LOOKUP_PARENT_LIST.get("VOS" + transCount) + "|" + LOOKUP_PARENT_LIST.get("VOS" + transCount) + "P1";
			sourceLinkName = COMPONENT_LINKS_INFO.get("DrsOutputLinkname");
		}
		
		// Overwritten on every call; toXML uses the last values to fill the tokens in the lookup
		// source input pin.
		COMPONENT_LINKS_INFO.put("TransformerOutputPartner",partner);
		COMPONENT_LINKS_INFO.put("TransformerOutputLinkname",linkName);
		COMPONENT_LINKS_INFO.put("TransformerOutputStageId",stgId);
		sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

		// Columns come from every transformation of the mapping, not from the target table. Each
		// transformation contributes its first valid output column, or its first valid input
		// column when there are several sources.
		MMMappingTransformationMap trnsMap = mapping.getTransformations();
		MMMappingTransformation mmdbTrans = null; 
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false;
		
		Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator();
		
		while (itrTrans.hasNext()) {

			
			mmdbTrans = itrTrans.next();
			
			if (mmdbTrans != null) {
			
			// findFirstValidColumn chooses which input column drives the row and its no-rule
			// derivation.
			srcCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getInputColumns());
			
			if(multiSource==true){
				trgCol = srcCol;
			}else{
				trgCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getOutputColumns());
			}
			
			
			// De-duplication is on complete table name plus column, so two transformations that
			// write the same target column produce one SubRecord.
			if(trgCol!=null){
				newColumn = isNewColumn(listForDuplicates, trgCol.getParentTable().getCompleteName()+"."+trgCol.getColumnName());
				
			}
			
			
				
				if(newColumn){
					if(trgCol!=null){
					listForDuplicates.add(trgCol.getParentTable().getCompleteName()+"."+trgCol.getColumnName());
					}
			// With one source under the flag, a transformation whose target column belongs to
			// another table is skipped, comparing tables by object identity. Each pin therefore
			// lists only its own target's columns.
			if(trgCol==null || (!multiSource && BUSINESS_RULE_CONSTRAINT_FLAG && trgCol.getParentTable() != trgmmdbTable)){
				continue;
			}
			// A null data type is set to "" on the column object itself so that the lower-casing
			// below cannot fail; the change persists in the mapping.
			trgCol.setDataType(trgCol.getDataType() == null ? "" : trgCol.getDataType());
			
			// Columns with an empty name are skipped.
			if(trgCol.getColumnName().equals("")||(trgCol==null && (mmdbTrans.getLookupColumn()==null||mmdbTrans.getLookupColumn().equals("")))){
				continue;
			}
				sbu.append("               <SubRecord>\n");

					String targetColumnName = trgCol.getColumnName();

				sbu.append("                   <Property Name=\"Name\">" + targetColumnName + "</Property>\n");
					// SqlType is looked up with the target column's own environment type, falling
					// back to 12.
					if (_hmDataTypeConversionMap
						.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()
								+ "."
								+ (ApplicationUtil.replaceDataTypeSpecialCharactersWith(
										trgCol.getDataType().toLowerCase(),"")))
						!= null) {
					sbu
						.append("                   <Property Name=\"SqlType\">"
							+ _hmDataTypeConversionMap
								.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()
										+ "."
										+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),""))
							+ "</Property>\n");
				} else {
					//Default SqlType value
					sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
				}
			
					// Precision comes from the aMMDatatype set, as in the source pins.
					String tempPrecision = "";
					if (aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase())) {
						tempPrecision = trgCol.getPrecision();
					}else {
						tempPrecision = trgCol.getLength();
					}
		
					sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">" + trgCol.getScale() + "</Property>\n");

					if (trgCol.getNullableFlag().equalsIgnoreCase("Y")) {
					sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
				} else {
					sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
				}
			
			// The rule after '%n' removal; it must be non-null for the length test.
			String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
			
			if (businessRule.length() > 0) {
			
				// Derivation is the rule from rebuildpseudoCode followed by the input columns in
				// parentheses. Rule "UPPER" over NAME from table Cust gives
				// UPPER(S_Cust_Link.NAME).
				sbu.append("                   <Property Name=\"Derivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
				
					for (int i=0; i < mmdbTrans.getInputColumns().size();i++) {
						srcCol = mmdbTrans.getInputColumns().get(i);
						// With extract SQL across several sources, each input reads the combined
						// dataset link. When the transformation uses a lookup and the rule has no
						// '#', it reads the lookup output link, with the mapped lookup column if
						// there is one. Otherwise it reads the source link, suffixed _Link_Lookup
						// when lookups exist under the flag.
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else if(mmdbTrans.isLookupUsed() == true && !businessRule.contains("#")){
							MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
							if(LookUpcol != null){
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ LookUpcol.getColumnName());
							}else{
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ srcCol.getColumnName());
							}
						}else{
							if(LOOKUP_DSTG_LIST.size() >0) {
								if(BUSINESS_RULE_CONSTRAINT_FLAG) {
									sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link_Lookup";
									sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
								} else {
									sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link";
									sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
								}	
							} else {
								sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link";
								sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
							}
						}
						if (i != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(",");
						}
					}			
						sbu.append(")</Property>\n");
						// ParsedDerivation repeats that choice, but its last case falls back to
						// sourceLinkName as the Derivation loop left it.
						sbu.append("                   <Property Name=\"ParsedDerivation\">"+rebuildpseudoCode(businessRule)+"(");
					
					for (int k=0; k < mmdbTrans.getInputColumns().size();k++) {
						srcCol = mmdbTrans.getInputColumns().get(k);
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else if(mmdbTrans.isLookupUsed() == true && !businessRule.contains("#")){
							MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
							if(LookUpcol != null){
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ LookUpcol.getColumnName());
							}else{
								sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link_Lookup") +"."+ srcCol.getColumnName());
							}
						}				
						else{
							sbu.append(sourceLinkName +"."+ srcCol.getColumnName());
						}
						if (k != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(",");
						}
					}
					sbu.append(")</Property>\n");
					sbu.append("                   <Property Name=\"SourceColumn\">");
					
					// SourceColumn lists every input on the plain source link, separated by ';'.
					for (int p=0; p < mmdbTrans.getInputColumns().size();p++) {
						srcCol = mmdbTrans.getInputColumns().get(p);
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName());
						}else{
							sbu.append(("S_"+srcmmdbTable.getTableName()+"_Link") +"."+ srcCol.getColumnName());
						}
						if (p != (mmdbTrans.getInputColumns().size()-1)) {
							sbu.append(";");
						}
					}
					sbu.append("</Property>\n");
				
			} else {
				
						// With no rule the row is a straight copy of the first valid input column.
						// It is read through the combined link, the lookup link for lookup-using
						// tables, or the plain source link.
						if(useExtractSQL == true && isMultiSource(mapping)==true){
							sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName().trim()+"</Property>\n");
							sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName()+"</Property>\n");
							sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."+ srcCol.getColumnName()+"</Property>\n");
						}
	
						else{
							if (srcCol != null) {
								sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
								// For a lookup-using source table, the lookup column object is
								// used when one is mapped. Otherwise the column is read from the
								// lookup link under the flag, or from the captured DRS output link
								// name without it.
								if (srcCol.getParentTable().isLookupUsed()) {
									MMDBColumn LookUpcol = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(srcCol.getParentTable().getTableName()+"."+srcCol.getColumnName());
									if(LookUpcol != null){
										sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
										sbu.append("                   <Property Name=\"Group\">0</Property>\n");
										sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
										sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+LookUpcol.getColumnName()+"</Property>\n");
									} else { 
										if(BUSINESS_RULE_CONSTRAINT_FLAG) {
											sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"Group\">0</Property>\n");
											sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link_Lookup")+"."+srcCol.getColumnName()+"</Property>\n");
										} else {
											sbu.append("                   <Property Name=\"Derivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"Group\">0</Property>\n");
											sbu.append("                   <Property Name=\"ParsedDerivation\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
											sbu.append("                   <Property Name=\"SourceColumn\">"+sourceLinkName+"."+srcCol.getColumnName()+"</Property>\n");
										}
									}
								} else {			
									sbu.append("                   <Property Name=\"Derivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
									sbu.append("                   <Property Name=\"Group\">0</Property>\n");
									sbu.append("                   <Property Name=\"ParsedDerivation\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
									sbu.append("                   <Property Name=\"SourceColumn\">"+("S_"+srcmmdbTable.getTableName()+"_Link")+"."+srcCol.getColumnName()+"</Property>\n");
								}
							}
						}
			}
					// The identity flag gives key position 1; the remaining column properties are
					// fixed values.
					if ("Y".equalsIgnoreCase( trgCol.getIdentityFlag()) ){
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					} else {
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

	private static void buildHashedFileOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable srcmmdbTable, MMDBTable trgmmdbTable, int linkCnt,int transCount, SeriesHelper seriesHelper) {
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"HashedOutput\" Readonly=\"0\">\n");
		// With several sources the name gets _Join_Link. The partner is the final transformer's
		// pin P<linkCnt>, or target VOS(linkCnt + targetStart - 1) with its P1.
		if(multiSource)
			sbu.append("            <Property Name=\"Name\">T_"+trgmmdbTable.getTableName()+"_Join"+"_Link"+"</Property>\n");
		else
			sbu.append("            <Property Name=\"Name\">T_"+trgmmdbTable.getTableName()+"_Link"+"</Property>\n");
		if(multiSource)
			sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "|"+finalTrStgId+"P"+linkCnt+"</Property>\n");
		else
			sbu.append("            <Property Name=\"Partner\">VOS"+(linkCnt+seriesHelper.getTargetStartNumber()-1)+"|"+"VO"+"S"+(linkCnt+seriesHelper.getTargetStartNumber()-1)+"P1"+"</Property>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
		MMMappingTransformationMap trnsMap = mapping.getTransformations();
		Iterator<MMMappingTransformation> itrTrans  = null;
		MMMappingTransformation mmdbTrans = null;
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;
		int ref=1;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean newColumn = false; 
		itrTrans  = trnsMap.iterator();
		while ( itrTrans.hasNext() ) {
			mmdbTrans = itrTrans.next();
			if(mmdbTrans!=null){
				// Uses the first listed input and output columns, so every transformation needs at
				// least one of each.
				srcCol = mmdbTrans.getInputColumns().get(0);
				if(multiSource)
					trgCol = srcCol;
				else			
					trgCol = mmdbTrans.getOutputColumns().get(0);
				newColumn = DatastageUtil_SSMT.isNewColumn(listForDuplicates, trgCol.getColumnName());
				if(newColumn)
				{
					listForDuplicates.add(trgCol.getParentTable().getCompleteName()+"."+trgCol.getColumnName());
					// Only columns of this target table, compared by name ignoring case, are
					// written.
					if(trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())){
						sbu.append("               <SubRecord>\n");
						// Column names get a running suffix starting at 1, e.g. ID1 and then
						// NAME2.
						sbu.append("                   <Property Name=\"Name\">"+trgCol.getColumnName()+Integer.toString(ref)+"</Property>\n");
						ref=ref+1;
						if(_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),"")) != null)
							sbu.append("                   <Property Name=\"SqlType\">"+_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),""))+"</Property>\n");
						else
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
						String tempPrecision = "";
						if(aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase()))
							tempPrecision  = trgCol.getPrecision();
						else
							tempPrecision  = trgCol.getLength();
						sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
						sbu.append("                   <Property Name=\"Scale\">"+trgCol.getScale()+"</Property>\n");
						
						if(trgCol.getNullableFlag().equalsIgnoreCase("Y")) 
							sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
						else
							sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
						String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
						// A rule wraps all inputs from S_<source>_Link, or from the combined link
						// with extract SQL, in parentheses after the rebuilt rule name.
						if(businessRule.length()>0){
							sbu.append("                   <Property Name=\"Derivation\">"+DatastageUtil_SSMT.rebuildpseudoCode(businessRule).trim()+"(");							
							for(int i=0;i<mmdbTrans.getInputColumns().size();i++){
								srcCol = mmdbTrans.getInputColumns().get(i);
								if(useExtractSQL && isMultiSource(mapping))
									sbu.append("MULTI_TABLES_DATASET_Link."+srcCol.getColumnName());	
								else
									sbu.append("S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName());
								if(i!=(mmdbTrans.getInputColumns().size()-1))
									sbu.append(",");
							}
							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"ParsedDerivation\">"+DatastageUtil_SSMT.rebuildpseudoCode(businessRule)+"(");
							for(int k=0;k<mmdbTrans.getInputColumns().size();k++){
								srcCol = mmdbTrans.getInputColumns().get(k);
								if(useExtractSQL && isMultiSource(mapping))
									sbu.append("MULTI_TABLES_DATASET_Link."+srcCol.getColumnName());
								else
									sbu.append("S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName());	
								if(k!=(mmdbTrans.getInputColumns().size()-1))
									sbu.append(",");
							}
							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"SourceColumn\">");
							for(int p=0;p<mmdbTrans.getInputColumns().size();p++){
								srcCol = mmdbTrans.getInputColumns().get(p);
								if(useExtractSQL && isMultiSource(mapping))
									sbu.append("MULTI_TABLES_DATASET_Link."+srcCol.getColumnName());
								else
									sbu.append("S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName());	
								if(p!=(mmdbTrans.getInputColumns().size()-1))
									sbu.append(";");
							}
							sbu.append("</Property>\n");
						}
						else{
							if(useExtractSQL && isMultiSource(mapping)){ 
							
								sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."+srcCol.getColumnName().trim()+"</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."+srcCol.getColumnName()+"</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."+srcCol.getColumnName()+"</Property>\n");
							}
							else{
								sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
								sbu.append("                   <Property Name=\"Derivation\">S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName().trim()+"</Property>\n");
								sbu.append("                   <Property Name=\"Group\">0</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName()+"</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">S_"+srcmmdbTable.getTableName()+"_Link"+"."+srcCol.getColumnName()+"</Property>\n");
						}
						}
						if("Y".equalsIgnoreCase(trgCol.getIdentityFlag()))
							sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
						else
							sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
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
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");
	}
	
	private static void buildJoinStageDef(StringBuilder sbu, MMMapping mapping) {
		// The join stage has one input pin per transformer, and the next number is its output. Two
		// transformers give inputs VOS5P1|VOS5P2 and output VOS5P3.
		sbu.append("        <Record Identifier=\"" + joinStgId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">Join_" + joinStgId + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">8</Property>\n");
		String inPins = "";
		int cntn = 1;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		String stgId = "";
		while(keyIt.hasNext()){
			stgId = (String)keyIt.next();
			if(cntn == 1)
				inPins += joinStgId+"P"+cntn;
			else
				inPins += "|"+joinStgId+"P"+cntn;
			cntn++;
		} 
		sbu.append("            <Property Name=\"InputPins\">" + inPins + "</Property>\n");
		jnOutPin = joinStgId + "P" + cntn;
		sbu.append("            <Property Name=\"OutputPins\">" + jnOutPin + "</Property>\n");
		sbu.append("            <Property Name=\"StageType\">PxJoin</Property>\n");
		sbu.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">operator</Property>\n");
		// Fixed left outer join whose key property holds the fixed text DEFINE_COMMON_KEY.
		sbu.append("                    <Property Name=\"Value\">leftouterjoin</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">key</Property>\n");
		sbu.append("                    <Property Name=\"Value\">DEFINE_COMMON_KEY</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("            <Property Name=\"NextRecordID\">0</Property>\n");
		sbu.append("        </Record>\n");
		// Input pin i is partnered with the i-th transformer stage id, in TRANSFRMER_DSTG_LIST
		// order.
		Iterator keyIn = TRANSFRMER_DSTG_LIST.keySet().iterator();
		String instgId = "";
		cntn = 1;
		String jnStgInPin = "";
		while(keyIn.hasNext()){
			instgId = (String)keyIn.next();
			jnStgInPin = joinStgId+"P"+cntn;
			buildJoinInputPins(sbu,mapping,jnStgInPin, instgId, (MMDBTable)TRANSFRMER_DSTG_LIST.get(instgId));
			cntn++;
		}
		buildJoinOutputPins(sbu, mapping, jnOutPin);
	}

	private static void buildJoinInputPins(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable srcTable) {
		// Link T_<table>_Join_Link matches the name the transformer output pin uses when there are
		// several sources.
		sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">T_"+srcTable.getTableName()+"_Join"+"_Link"+"</Property>\n");
		// The partner is the transformer stage id alone, without a pin suffix.
		sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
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

    private static void buildJoinOutputPins(StringBuilder sbu, MMMapping mapping, String stgId) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">ALL_Join_Link</Property>\n");
        // Output link ALL_Join_Link feeds the final transformer, whose output pins derive their
        // columns from ALL_Join_Link.
        sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "</Property>\n");


        sbu.append("            <Collection Type=\"OutputColumn\" Name=\"Columns\">\n");

        MMMappingTransformationMap trnsMap = mapping.getTransformations();

        MMMappingTransformation mmdbTrans = null;
        Iterator<MMMappingTransformation> itrTrans = null;

        MMDBColumn srcCol = null;
        MMDBColumn inputCol = null;
        String businessRule = "";

        ArrayList<String> listForDuplicates = new ArrayList();
        boolean newColumn = false;
        itrTrans = trnsMap.iterator();
        while (itrTrans.hasNext() == true) {
            mmdbTrans = itrTrans.next();
            if (mmdbTrans != null) {
                // One column per distinct first input column across all transformations,
                // de-duplicated on complete table name plus column.
                srcCol = mmdbTrans.getInputColumns().get(0);
                newColumn = isNewColumn(listForDuplicates, srcCol.getParentTable().getCompleteName() + "." + srcCol.getColumnName());
                if (newColumn) {
                    listForDuplicates.add(srcCol.getParentTable().getCompleteName() + "." + srcCol.getColumnName());
                    sbu.append("               <SubRecord>\n");
                    sbu.append("                   <Property Name=\"Name\">" + srcCol.getColumnName() + "</Property>\n");
                    if (_hmDataTypeConversionMap.get(srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) != null) {
                        sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(srcCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcCol.getDataType().toLowerCase(), "")) + "</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                    }
                    String tempPrecision = "";
                    // Precision is used only for a data type spelled exactly "numeric" after
                    // trimming; every other type, including NUMERIC, writes the length.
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
                    // With a rule, each input is read from its own table's join link, e.g.
                    // T_Cust_Join_Link.NAME.
                    if (businessRule.length() > 0) {
                        sbu.append("                   <Property Name=\"Derivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
                        for (int i = 0; i < mmdbTrans.getInputColumns().size(); i++) {
                            inputCol = mmdbTrans.getInputColumns().get(i);
                            sbu.append("T_" + inputCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + inputCol.getColumnName());
                            if (i != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(",");
                            }
                        }
                        sbu.append(")</Property>\n");
                        sbu.append("                   <Property Name=\"ParsedDerivation\">"+rebuildpseudoCode(businessRule).trim()+"(");
                        for (int k = 0; k < mmdbTrans.getInputColumns().size(); k++) {
                            inputCol = mmdbTrans.getInputColumns().get(k);
                            sbu.append("T_" + inputCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + inputCol.getColumnName());
                            if (k != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(",");
                            }
                        }
                        sbu.append(")</Property>\n");
                        sbu.append("                   <Property Name=\"SourceColumn\">");
                        for (int p = 0; p < mmdbTrans.getInputColumns().size(); p++) {
                            inputCol = mmdbTrans.getInputColumns().get(p);
                            sbu.append("T_" + inputCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + inputCol.getColumnName());
                            if (p != mmdbTrans.getInputColumns().size() - 1) {
                                sbu.append(";");
                            }
                        }
                        sbu.append("</Property>\n");
                    } else {
                        // Without a rule, the first input column is copied through its table's
                        // join link.
                        sbu.append("                   <Property Name=\"Derivation\">" + "T_" + srcCol.getParentTable().getTableName().trim() + "_Join" + "_Link" + "." + srcCol.getColumnName().trim() + "</Property>\n");
                        sbu.append("                   <Property Name=\"ParsedDerivation\">" + "T_" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
                        sbu.append("                   <Property Name=\"SourceColumn\">" + "T_" + srcCol.getParentTable().getTableName() + "_Join" + "_Link" + "." + srcCol.getColumnName() + "</Property>\n");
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

        // The final transformer uses the id buildStagesInfo reserved in finalTrStgId.
        sbu.append("        <Record Identifier=\"" + finalTrStgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">Transformer_" + finalTrStgId + "</Property>\n");
        sbu.append("            <Property Name=\"NextID\">9</Property>\n");
        // Input pin numbers skip 2: k is 1 for the first transformer and then 3, 4 and so on, so
        // three transformers give P1|P3|P4. Parallel jobs list only P1, but k still ends at its
        // last value and is saved as the source count.
        if (multiSource) {
            Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
            int j = 2;
            int k = 1;
            String localStageId = "";
            String inputPins = "";
            while (keyIt.hasNext()) {
                localStageId = (String) keyIt.next();
                if (j == 2) {
                    k = 1;
                } else {
                    k = j;
                }

                if (inputPins.equalsIgnoreCase("")) {
                    inputPins = finalTrStgId + "P" + k;
                } else {
                    inputPins = inputPins + "|" + finalTrStgId + "P" + k;
                }
                j++;
            }
            if (DSTG_JOBTYPE_ID.equals("3")) {
                inputPins = finalTrStgId + "P1";
            }
            seriesHelper.setSourceCount(k);
            sbu.append("            <Property Name=\"InputPins\">" + inputPins + "</Property>\n");
        } else {
            sbu.append("            <Property Name=\"InputPins\">" + finalTrStgId + "P1" + "</Property>\n");
        }
        LinkedHashMap troutList = new LinkedHashMap();

        // Output pins start at P2, and each later one jumps by the source count. With source count
        // 3, the targets get P2, P6 and P10.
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
        // One input pin record per transformer is written with the same numbering. seriesHelper
        // hands the current table name and transformer id to buildFinalTransInputPin.
        if (multiSource) {

            Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
            int j = 2;
            int k = 1;
            String localStageId = "";
            String inputPins = "";
            int keyValue = 1;
            HashMap<String, String> inputPinMap = new HashMap<String, String>();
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

                // Transformer id to its final input pin, kept in seriesHelper.
                inputPinMap.put(localStageId, finalTrStgId + "P" + k);

                seriesHelper.setTrInputMap(inputPinMap);
                j++;

            }
        } else {
            DatastageUtil_SSMT.buildFinalTransInputPin(sbu, mapping, finalTrStgId + "P1", seriesHelper);
        }
        Iterator trgOutIt = troutList.keySet().iterator();
        int outCount = 1;
        String troutStgId = "";
        HashMap<String, String> outputPinMap = new HashMap<String, String>();
        while (trgOutIt.hasNext()) {
            troutStgId = (String) trgOutIt.next();
            DatastageUtil_SSMT.buildFinalTransOutputPin(sbu, mapping, troutStgId, (MMDBTable) troutList.get(troutStgId), outCount, seriesHelper);
            // Maps the target input pin id to this output pin id. With outCount 1 and target start
            // 2, the key is VOS2P1 and the value <finalTrStgId>P2. buildFileComponentInputPin
            // reads this map.
            outputPinMap.put("VOS" + (outCount + seriesHelper.getTargetStartNumber() - 1) + "P1", troutStgId);
            outCount++;
        }
        seriesHelper.setTrOutputMap(outputPinMap);

    }

    private static void buildFinalTransInputPin(StringBuilder sbu, MMMapping mapping,
                                                String stgId, SeriesHelper seriesHelper) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" " + "Readonly=\"0\">\n");

        // Parallel jobs with several sources read the combined link from VOS0. Otherwise the pin
        // reads the transformer's P2 over T_<table>_Join_Link.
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

   private static void buildFinalTransOutputPin(StringBuilder sb, MMMapping mapping, String stgId, MMDBTable trgmmdbTable, int linkCnt, SeriesHelper seriesHelper)
   {
      // build Output Pin per target
      sb.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
      // The output link and partner use target number linkCnt + targetStart - 1, which matches the
      // target's input link.
      sb.append("            <Property Name=\"Name\">T_" + trgmmdbTable.getTableName().trim() + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "_Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">VOS" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "|" + "VO" + "S" + (linkCnt + seriesHelper.getTargetStartNumber() - 1) + "P1" + "</Property>\n");
      sb.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

      MMMappingTransformationMap trnsMap = mapping.getTransformations();
      MMMappingTransformation mmDBTrans = null;

      MMDBColumn mmSrcColumn = null;
      MMDBColumn mmTrgColumn = null;

      ArrayList<String> listForDuplicates = new ArrayList<String>();
      boolean newColumn = false;
      for(Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator(); itrTrans.hasNext();)
      {
         mmDBTrans = itrTrans.next();

         if(mmDBTrans != null)
         {
            // The first input and output columns drive each row. A column already seen is skipped
            // before the table test, and only columns of this target table are written.
            mmSrcColumn = mmDBTrans.getInputColumns().get(0);
            mmTrgColumn = mmDBTrans.getOutputColumns().get(0);
            newColumn = isNewColumn(listForDuplicates, mmTrgColumn.getParentTable().getCompleteName() + "." + mmTrgColumn.getColumnName());
            if(!newColumn)
               continue;
            else
            	listForDuplicates.add(mmTrgColumn.getParentTable().getCompleteName() + "." + mmTrgColumn.getColumnName());

            // Checking for Target column belongs to same table
            if(mmTrgColumn.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName()))
            {
               sb.append("               <SubRecord>\n");
               sb.append("                   <Property Name=\"Name\">" + mmTrgColumn.getColumnName() + "</Property>\n");
               if(_hmDataTypeConversionMap.get(mmTrgColumn.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmTrgColumn.getDataType().toLowerCase(), "")) != null)
                  sb.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmTrgColumn.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmTrgColumn.getDataType().toLowerCase(), "")) + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"SqlType\">" + "12" + "</Property>\n");
               String tempPrecision = "";
               if(aMMDatatype.contains(mmTrgColumn.getDataType().trim().toLowerCase()))
               {
                  tempPrecision = mmTrgColumn.getPrecision();
               }
               else
               {
                  tempPrecision = mmTrgColumn.getLength();
               }
               sb.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
               sb.append("                   <Property Name=\"Scale\">" + mmTrgColumn.getScale() + "</Property>\n");
               if(mmTrgColumn.getNullableFlag().equalsIgnoreCase("Y"))
                  sb.append("                   <Property Name=\"Nullable\">" + "1" + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"Nullable\">" + "0" + "</Property>\n");

               // With a rule, each input is read from ALL_Join_Link, e.g.
               // TRIM(ALL_Join_Link.NAME). Otherwise the first input column is copied.
               String bussRule = replaceBusinessRule(mmDBTrans.getBussinessRule());

               if(bussRule.length() > 0)
               {
                  sb.append("                   <Property Name=\"Derivation\">" + rebuildpseudoCode(bussRule).trim() + "(");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(",");
                  }
                  sb.append(")</Property>\n");

                  sb.append("                   <Property Name=\"ParsedDerivation\">" + rebuildpseudoCode(bussRule) + "(");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(",");
                  }
                  sb.append(")</Property>\n");

                  sb.append("                   <Property Name=\"SourceColumn\">");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(";");
                  }
                  sb.append("</Property>\n");
               }
               else
               {
                  sb.append("                   <Property Name=\"Derivation\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName().trim() + "</Property>\n");
                  sb.append("                   <Property Name=\"ParsedDerivation\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName() + "</Property>\n");
                  sb.append("                   <Property Name=\"SourceColumn\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName() + "</Property>\n");
               }
               if(mmTrgColumn.getIdentityFlag().equalsIgnoreCase("Y"))
                  sb.append("                   <Property Name=\"KeyPosition\">" + "1" + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"KeyPosition\">" + "0" + "</Property>\n");
               sb.append("                   <Property Name=\"PadChar\"/>\n");
               sb.append("               </SubRecord>\n");
            }
         }
      }

      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">DiskWriteInc</Property>\n");
      sb.append("                    <Property Name=\"Value\">1048576</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufFreeRun</Property>\n");
      sb.append("                    <Property Name=\"Value\">50</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">3145728</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">QueueUpperSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
      sb.append("            <Property Name=\"TopTextPos\">200</Property>\n");
      sb.append("        </Record>\n");
   }

   private static void buildODBCComponent(StringBuilder sb, String stageId, MMDBTable mmTab, String tableType)
   {
      // Parallel ODBC stage record with fixed TimeModified and DateModified attributes and an
      // empty db_cs property.
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
      sb.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmTab.getParentEnvironment().getEnvironmentName() + "_" + mmTab.getTableName(), "_") + "</Property>\n");
      sb.append("            <Property Name=\"NextID\">" + "2" + "</Property>\n");

      if(tableType.equalsIgnoreCase("SOURCE"))
      {
         sb.append("         <Property Name=\"OutputPins\">" + stageId + "P1" + "</Property>\n");
      }
      else
         if(tableType.equalsIgnoreCase("TARGET"))
         {
            sb.append("         <Property Name=\"InputPins\">" + stageId + "P1" + "</Property>\n");
         }
      sb.append("            <Property Name=\"StageType\">" + "PxOdbc" + "</Property>\n");
      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "db_cs" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n"); 

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">Execmode</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">Preserve</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("        </Record>\n");

      // Followed by the output pin for a source or the input pin for a target, both named
      // <stageId>P1.
      if(tableType.equalsIgnoreCase("SOURCE"))
         buildODBCComponentOutputPin(sb, stageId + "P1", mmTab);
      else
         if(tableType.equalsIgnoreCase("TARGET"))
            buildODBCComponentInputPin(sb, stageId + "P1", mmTab);
   }

   private static void buildODBCComponentOutputPin(StringBuilder sb, String stageId, MMDBTable mmTab)
   {
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
      // Output link S_<table>_Link with a fixed partner VOS1 and fixed data_source text; the table
      // name is wrapped in fixed escape sequences.
      sb.append("            <Property Name=\"Name\">" + "S_" + mmTab.getTableName() + "_Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">" + "VOS1" + "</Property>\n");

      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "selection" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "table" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "data_source" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "SOURCE_DSN_NAME" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "tablename" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmTab.getTableName() + "\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
      MMColumnMap colMap = mmTab.getColumnMap();
      MMDBColumn mmColumn = null;
      ArrayList<String> listForDuplicates = new ArrayList<String>();
      boolean newColumn = false;
      for(Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
      {
         mmColumn = itrCol.next();

         if(mmColumn != null)
         {
            newColumn = isNewColumn(listForDuplicates, mmColumn.getParentTable().getCompleteName() + "." + mmColumn.getColumnName());
            if(!newColumn)
               continue;
            else
            	listForDuplicates.add(mmColumn.getParentTable().getCompleteName() + "." + mmColumn.getColumnName());

            // A null data type becomes "" on the column object so the lookups below can lower-case
            // it. The identity and nullable flags must be non-null here.
            mmColumn.setDataType(mmColumn.getDataType() == null ? "" : mmColumn.getDataType());

            sb.append("               <SubRecord>\n");
            sb.append("                   <Property Name=\"Name\">" + mmColumn.getColumnName() + "</Property>\n");
            if(_hmDataTypeConversionMap.get(mmTab.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmColumn.getDataType().toLowerCase(), "")) != null)
               sb.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmTab.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmColumn.getDataType().toLowerCase(), "")) + "</Property>\n");
            else
               sb.append("                   <Property Name=\"SqlType\">" + "12" + "</Property>\n");
            String tempPrecision = "";
            if(aMMDatatype.contains(mmColumn.getDataType().trim().toLowerCase()))
               tempPrecision = mmColumn.getPrecision();
            else
               tempPrecision = mmColumn.getLength();
            sb.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
            sb.append("                   <Property Name=\"Scale\">" + mmColumn.getScale() + "</Property>\n");
            if(mmColumn.getNullableFlag().equalsIgnoreCase("Y"))
               sb.append("                   <Property Name=\"Nullable\">" + "1" + "</Property>\n");
            else
               sb.append("                   <Property Name=\"Nullable\">" + "0" + "</Property>\n");
            if(mmColumn.getIdentityFlag().equalsIgnoreCase("Y"))
               sb.append("                   <Property Name=\"KeyPosition\">" + "1" + "</Property>\n");
            else
               sb.append("                   <Property Name=\"KeyPosition\">" + "0" + "</Property>\n");

            sb.append("                   <Property Name=\"DisplaySize\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"Group\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortKey\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortType\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"AllowCRLF\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"LevelNo\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"Occurs\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"PadNulls\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SignOption\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortingOrder\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SyncIndicator\">" + "0" + "</Property>\n");

            sb.append("                   <Property Name=\"PadChar\"/>\n");
            sb.append("                   <Property Name=\"ExtendedPrecision\">" + "0" + "</Property>\n");
            sb.append("               </SubRecord>\n");
         }
      }

      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufMode</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">DiskWriteInc</Property>\n");
      sb.append("                    <Property Name=\"Value\">1048576</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufFreeRun</Property>\n");
      sb.append("                    <Property Name=\"Value\">50</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">3145728</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">QueueUpperSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
      sb.append("            <Property Name=\"TopTextPos\">200</Property>\n");
      sb.append("        </Record>\n");
   }

   private static void buildODBCComponentInputPin(StringBuilder sb, String stageId, MMDBTable mmTab)
   {
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
      // Input link T_<table>Link with partner VOSO, written in append mode.
      sb.append("            <Property Name=\"Name\">" + "T_" + mmTab.getTableName() + "Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">" + "VOSO" + "</Property>\n");
      sb.append("            <Property Name=\"LinkType\">" + "1" + "</Property>\n");
      sb.append("            <Property Name=\"ConditionNotMet\">" + "continue" + "</Property>\n");
      sb.append("            <Property Name=\"LookupFail\">" + "drop" + "</Property>\n");
      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "operator" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "odbcwrite" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "data_source" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "TARGET_DSN_NAME" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "tablename" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmTab.getTableName() + "\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "mode" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "append" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "truncate" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\20" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
      sb.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
      sb.append("        </Record>\n");
   }

    private static boolean checkLookup(MMDBTable mmdbTable) {
        // Delegates to the table's own lookup flag.
        return mmdbTable.isLookupUsed();
    }

    private static void buildALLLookupStagesDef(StringBuilder sbu, MMMapping mapping) {
        // Writes one lookup stage per VOLn registered by buildStagesInfo, in registration order.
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

        // Reads back the one-entry map buildStagesInfo stored: the source stage id and its index.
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
        // Lookup stage pins: P1 takes the source stream, P2 takes the lookup table and P3 is the
        // output.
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

        // P1 is partnered with the source stage's output pin, e.g. VOS0|VOS0P1.
        buildLookupSrcInputPin(sbu, mapping, stgId + "P1", srcStgId + "|" + srcStgId + "P1", mmdbTable, srcCount);

        // Only the first lookup table of the source is wired to P2.
        LinkedHashMap lookupTabs = (LinkedHashMap) LOOKUP_TABLES_LIST.get(srcStgId);
        String lkStgId = (String) lookupTabs.keySet().iterator().next();
        MMDBTable lkTable = (MMDBTable) lookupTabs.get(lkStgId);

        buildLookupLKPInputPin(sbu, mapping, stgId + "P2", lkStgId + "|" + lkStgId + "P1", lkTable);

        // The output partner's number is targetCount + 1, so with two targets it is VOS3|VOS3P1.
        buildLookupOutputPin(sbu, mapping, stgId + "P3", mmdbTable, targetCount + 1);
    }

    private static void buildLookupSrcInputPin(StringBuilder sbu, MMMapping mapping, String stgId, String partner, MMDBTable mmdbTable, int cnt) {

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
        // Without the flag, the name and partner are the tokens TransformerOutputLinkname and
        // TransformerOutputPartner. In that layout the transformer feeds the lookup, and toXML
        // replaces the tokens with the single transformer's output link.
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
        // The lookup input is written with LinkType 2, while the source input pin writes 1.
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
        // The link name is S_<table>_Link_Lookup in both flag states. Without the flag, the
        // partner becomes the second transformer VOT7's input pin.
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
            partner = "VOT7";
            partner = partner + "|" + partner + "P1";
        }

        // Stored for buildLookUptoTransformerInputpin, which runs right after this for the VOT7
        // transformer.
        COMPONENT_LINKS_INFO.put("LookupOutputPartner", partner);
        COMPONENT_LINKS_INFO.put("LookupOutputStgId", stgId);
        COMPONENT_LINKS_INFO.put("LookupOutputLinkname", linkName);

        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");

        sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
        sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");

        sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;
        ArrayList<String> listForDuplicates = new ArrayList<String>();
        boolean newColumn = false;
        Iterator<MMDBColumn> itrCol = colMap.values().iterator();
        while (itrCol.hasNext()) {
            mmdbColumn = itrCol.next();
            MMDBColumn tableColumn = null;
            if (mmdbColumn != null) {
                // Every column needs a transformation for this mapping. A column whose
                // transformation uses a lookup with a non-empty lookup column is swapped for the
                // lookup column object, and tableColumn keeps the original.
                MMMappingTransformation transformation = mmdbColumn.getTransformation(mapping.getMappindId());
                if (transformation.isLookupUsed() && !"".equals(transformation.getLookupColumn())) {
                    tableColumn = mmdbColumn;
                    mmdbColumn = LOOKUP_SRC_COLUMNS_OBJECTS_MAP.get(mmdbColumn.getParentTable().getTableName() + "." + mmdbColumn.getColumnName());
                }
                // The swapped column must exist in LOOKUP_SRC_COLUMNS_OBJECTS_MAP, or the
                // dereference here fails. De-duplication is on table name plus column.
                newColumn = isNewColumn(listForDuplicates, mmdbColumn.getParentTable().getTableName() + "." +  mmdbColumn.getColumnName());
                // A missing identity flag is set to "N" on the column object itself.
                if (mmdbColumn.getIdentityFlag() == null) {
                    mmdbColumn.setIdentityFlag("N");
                }
                if (newColumn){
                  listForDuplicates.add(mmdbColumn.getParentTable().getTableName() + "." + mmdbColumn.getColumnName());    
                sbu.append("               <SubRecord>\n");
                if (BUSINESS_RULE_CONSTRAINT_FLAG) {
                    sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
                } else {
                    // Without the flag, the column takes the single output column's name, so VOT7
                    // can read it by target column name.
                    if (transformation.getOutputColumns() != null && transformation.getOutputColumns().size() == 1) {
                        sbu.append("                   <Property Name=\"Name\">" + transformation.getOutputColumns().get(0).getColumnName() + "</Property>\n");
                    } else {
                        sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");
                    }
                }

                // SqlType uses the source table's environment type, even for a swapped lookup
                // column.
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
                    // With no lookup condition, the original table column is restored before the
                    // drop test below.
                    if (transformation.getTransLookupCondition() == null) {
                        mmdbColumn = (tableColumn != null) ? tableColumn : mmdbColumn;
                    }
                    // Columns without a lookup condition, and the transformation's orphan column,
                    // are dropped from the list.
                    if (transformation.getTransLookupCondition() == null || (transformation.getOrphanColumn() != null && transformation.getOrphanColumn().getColumnName().equals(mmdbColumn.getColumnName()))) {
                        // discard the SubRecord already started for this column
                        sbu.append("               </SubRecord>\n");
                        // Removes from the last "<SubRecord>" through the end of the last
                        // "</SubRecord>", whose length is 12, leaving only indentation and a
                        // newline; the column stays in the duplicate list.
                        sbu = sbu.replace(sbu.lastIndexOf("<SubRecord>"), sbu.lastIndexOf("</SubRecord>") + 12, "");
                        continue;

                    } else if (transformation.getTransLookupCondition().equals("") || "".equals(transformation.getLookupColumn())) {
                        if (BUSINESS_RULE_CONSTRAINT_FLAG) {
                            sbu.append("                   <Property Name=\"Derivation\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName().trim() + "</Property>\n");
                            sbu.append("                   <Property Name=\"ParsedDerivation\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName() + "</Property>\n");
                            sbu.append("                   <Property Name=\"SourceColumn\">S_" + mmdbTable.getTableName() + "_Link" + "." + mmdbColumn.getColumnName() + "</Property>\n");
                        } else {
                            String columnName = transformation.getOutputColumns().get(0).getColumnName();
                            sbu.append("                   <Property Name=\"Derivation\">TransformerOutputLinkname." + columnName + "</Property>\n");
                            sbu.append("                   <Property Name=\"ParsedDerivation\">TransformerOutputLinkname." + columnName + "</Property>\n");
                            sbu.append("                   <Property Name=\"SourceColumn\">TransformerOutputLinkname." + columnName + "</Property>\n");
                        }
                    } else {
                        // Otherwise the lookup column is read from the lookup table's link.
                        // Condition "SELECT r FROM fx.Rates WHERE ..." gives S_Rates_Link.<lookup
                        // column>.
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

                // Key position reflects the identity flag of whichever column object ended up in
                // mmdbColumn.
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

        // Without the flag, the lookup output feeds the VOT7 transformer, which is built here
        // right after.
        if (!BUSINESS_RULE_CONSTRAINT_FLAG) {
            buildLookupToTransformerStage(linkName, stgId, sbu, mapping);
        }

    }

    /* Build In between Transformer Stage Info......*/
  private static void buildLookupToTransformerStage(String lookupLinkName, String lookUpStgId,
                                                    StringBuilder sbu, MMMapping mapping) {
    // Fixed id VOT7. Its OutputPins property is the token LOOKUPTRANSFORMEROUTPUTPINS, which toXML
    // fills with the collected pin ids.
    String transStgId = "VOT7";
    sbu.append("        <Record Identifier=\"" + transStgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
    sbu.append("            <Property Name=\"Name\">Transformer_" + transStgId + "</Property>\n");
    sbu.append("            <Property Name=\"NextID\">3</Property>\n");
    sbu.append("            <Property Name=\"InputPins\">" + transStgId + "P1" + "</Property>\n");
    sbu.append("            <Property Name=\"OutputPins\">LOOKUPTRANSFORMEROUTPUTPINS</Property>\n");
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
    sbu.append("                    <Property Name=\"Value\">V0S5_repos_Transformer_5</Property>\n");
    sbu.append("                </SubRecord>\n");
    sbu.append("            </Collection>\n");
    sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
    sbu.append("        </Record>\n");
    buildLookUptoTransformerInputpin(sbu, lookupLinkName, lookUpStgId, mapping);
  }

  private static void buildLookUptoTransformerInputpin(StringBuilder sbu, String lookupLinkName,
                                                       String lookUpStgId, MMMapping mapping) {
    // The link name was stored by buildLookupOutputPin just before this call.
    String linkName = COMPONENT_LINKS_INFO.get("LookupOutputLinkname");
    // The partner comes from the lookup output pin, so "VOL0P3" gives VOL0|VOL0P3.
    String partner = lookUpStgId.substring(0, lookUpStgId.length() - 2) + "|" + lookUpStgId;
    String stgId = "VOT7P1";
    sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" Readonly=\"0\">\n");
    COMPONENT_LINKS_INFO.put("SecondTransformerInputPartner", partner);
    COMPONENT_LINKS_INFO.put("SecondTransformerInputLinkname", linkName);
    COMPONENT_LINKS_INFO.put("SecondTransformerInputStageId", stgId);
    COMPONENT_LINKS_INFO.put("SecondTransformerStageId", stgId.substring(0, stgId.length() - 2));
    // stgId becomes the stage id VOT7, so the output pins are numbered VOT7P2, VOT7P3 and so on,
    // one per target.
    stgId = stgId.substring(0, stgId.length() - 2);
    sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
    sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");

    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
    sbu.append("                <SubRecord>\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
    sbu.append("                    <Property Name=\"Value\">1</Property>\n");
    sbu.append("                </SubRecord>\n");
    sbu.append("            </Collection>\n");
    sbu.append("        </Record>\n");
    // Targets are walked in the same order buildStagesInfo numbered them.
    String troutpins = "";
    int troutpin = 2;
    LinkedHashMap troutList = new LinkedHashMap();
    if (!mapping.getTargetSystems().isEmpty()) {
      MMDBSystem mmdbSystem = null;
      MMDBEnvironment mmdbEnvironment = null;
      MMDBTable mmdbTable = null;
      Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator();
      while (itrSys.hasNext()) {
        mmdbSystem = itrSys.next();

        if (mmdbSystem != null) {
          Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
          while (itrEnv.hasNext()) {
            mmdbEnvironment = (MMDBEnvironment)itrEnv.next();

            if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
              Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
              while (itrTab.hasNext()) {
                mmdbTable = (MMDBTable)itrTab.next();

                if (mmdbTable != null) {
                  if (troutpin == 2) {
                    troutpins += stgId + "P" + troutpin;
                    troutList.put(stgId + "P" + troutpin, mmdbTable);
                  } else {
                    troutpins += "|" + stgId + "P" + troutpin;
                    troutList.put(stgId + "P" + troutpin, mmdbTable);
                  }
                  troutpin++;
                }

              }
            }
          }
        }
      }
    }
    // output pins are built only when the business rule is not a constraint
    if (!BUSINESS_RULE_CONSTRAINT_FLAG) {
      int outCount = 1;
      int transCount = 0;
      Iterator trgOutIt = troutList.keySet().iterator();
      String troutStgId = "";
      while (trgOutIt.hasNext()) {
        troutStgId = (String)trgOutIt.next();
        // Every output pin reads from the first transformer's source table, so
        // TRANSFRMER_DSTG_LIST must be non-empty; transCount is 0 for all of them.
        buildLookUptoTransformerOutputpin(sbu, mapping, troutStgId,
                                          (MMDBTable)TRANSFRMER_DSTG_LIST.values().toArray()[0],
                                          (MMDBTable)troutList.get(troutStgId), outCount, transCount);
        outCount++;
      }

    }
  }
  ///Build Out between Transformer Stage Info......

  private static void buildLookUptoTransformerOutputpin(StringBuilder sbu, MMMapping mapping,
                                                        String troutStgId, MMDBTable srcmmdbTable,
                                                        MMDBTable trgmmdbTable, int outCount,
                                                        int transCount) {

    MMDBColumn srcCol = null;
    MMDBColumn trgCol = null;
    String linkName = "";
    String partner = "";
    String businessRule = "";
    String sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link_Lookup";

    // Link T_<table><pinId>_Link, e.g. T_OrdersVOT7P2_Link. The partner is the token
    // Input_<table>_DrsPartner, which the target's input pin registers for toXML.
    linkName = "T_" + trgmmdbTable.getTableName() + troutStgId + "_Link";
    partner = "Input_" + trgmmdbTable.getTableName() + "_DrsPartner";

    sbu.append("        <Record Identifier=\"" + troutStgId + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
    // The keys carry the table name, so each target's DRS input pin finds its own link, and toXML
    // counts the StageId keys for the layout.
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputPartner" + trgmmdbTable.getTableName(),
                             partner);
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputLinkname" + trgmmdbTable.getTableName(),
                             linkName);
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputStageId" + trgmmdbTable.getTableName(),
                             troutStgId);

    sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
    sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
    sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
    mapping.getTransformations();
    MMMappingTransformation mmdbTrans = null;
    boolean newColumn = false;
    ArrayList<String> listForDuplicates = new ArrayList<String>();

    // Walks the target table's own columns, and each column needs a transformation for this
    // mapping.
    for (MMDBColumn trgCol1 : trgmmdbTable.getColumnMap().values()) {
      mmdbTrans = trgCol1.getTransformation(mapping.getMappindId());
      srcCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getInputColumns());

      if (trgCol1 != null)
        newColumn =
            isNewColumn(listForDuplicates, trgCol1.getParentTable().getCompleteName() + "." +
                               trgCol1.getColumnName());

      if (newColumn) {
        if (trgCol1 != null)
          listForDuplicates.add(trgCol1.getParentTable().getCompleteName() + "." +
                                trgCol1.getColumnName());
        trgCol = trgCol1;

        if (trgCol != null) {
          trgCol.setDataType((trgCol.getDataType() == null) ? "" : trgCol.getDataType());
          // Skips columns with an empty name, and columns that have neither a source column nor a
          // lookup column.
          if (!(trgCol.getColumnName().equals("") ||
                ((srcCol == null) &&
                 ((mmdbTrans.getLookupColumn() == null) || (mmdbTrans.getLookupColumn().equals("")))))) {
            sbu.append("               <SubRecord>\n");
            String targetColumnName = trgCol.getColumnName();
            sbu.append("                   <Property Name=\"Name\">" + targetColumnName + "</Property>\n");
            if (_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() +
                                             "." +
                                             ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),
                                                                                                  "")) !=
                null)
              sbu.append("                   <Property Name=\"SqlType\">" +
                         _hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() +
                                                      "." +
                                                      ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),
                                                                                                           "")) +
                         "</Property>\n");
            else
              sbu.append("                   <Property Name=\"SqlType\">" + "12" +
                         "</Property>\n"); //default SqlType when no conversion is mapped
            String tempPrecision = "";
            if (aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase())) {
              tempPrecision = trgCol.getPrecision();
            } else {
              tempPrecision = trgCol.getLength();
            }
            sbu.append("                   <Property Name=\"Precision\">" + tempPrecision +
                       "</Property>\n");
            sbu.append("                   <Property Name=\"Scale\">" + trgCol.getScale() +
                       "</Property>\n");
            if (trgCol.getNullableFlag().equalsIgnoreCase("Y")) {
              sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
            } else {
              sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
            }
            businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
            // Both branches read the column from the lookup link under the target column's name,
            // which is the name the lookup output pin gave its columns.
            if (businessRule.length() > 0) {

              sbu.append("                   <Property Name=\"Derivation\">" + sourceLinkName + "." +
                         trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"ParsedDerivation\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"SourceColumn\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
            } else {
              sbu.append("                   <Property Name=\"Derivation\">" + sourceLinkName + "." +
                         trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"ParsedDerivation\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"SourceColumn\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
            }
            if ("Y".equalsIgnoreCase(trgCol.getIdentityFlag())) {
              sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
            } else {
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


    sbu.append("            </Collection>\n");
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

  private static LinkedHashMap findALLLookupsPERTable(MMMapping mapping, MMDBTable mmdbtable) throws Exception {
    // Returns a one-entry map from a lookup table stage id to a synthetic table built from the
    // mapping's lookup conditions. It also fills LOOKUP_SRC_COLUMNS_MAP and
    // LOOKUP_SRC_COLUMNS_OBJECTS_MAP.
    LinkedHashMap lookupTabs = new LinkedHashMap();
    try {
      MMDBColumn column = null;
      String lookUptableName = "";
      MMMappingTransformation transformation = null;
      String lookUpColumns = "";
      for (Iterator iterator = mmdbtable.getColumnMap().values().iterator();
           iterator.hasNext(); ) {

        column = (MMDBColumn)iterator.next();
        // Every column of the table needs a transformation accessor; transformations without a
        // lookup condition are skipped.
        transformation = column.getTransformation(mapping.getMappindId());
        if (transformation != null) {
          if (transformation.getTransLookupCondition() == null ||
              "".equals(transformation.getTransLookupCondition()))
            continue;
          //now we have a transformation. see if it is a lookup
          lookUptableName = getLookUptableName(transformation.getTransLookupCondition());
          lookUpColumns = transformation.getLookupOn();
          // The pair is recorded only when the lookupOn text is not already a stored value; the
          // key is "table.column".
          if (transformation.getLookupColumn() != null &&
              !LOOKUP_SRC_COLUMNS_MAP.containsValue(lookUpColumns)) {
            lookUpColumns += "," + transformation.getLookupColumn();
            LOOKUP_SRC_COLUMNS_MAP.put(mmdbtable.getTableName() + "." + column.getColumnName(),
                                       transformation.getLookupColumn());
          }
        }
      }


      String lookupTableName = "";
      String lookupCondition = "";
      String lookUpColumn = "";
      MMDBTable lookTab = null;
      MMDBColumn srcCol = null;
      MMDBColumn tgtCol = null;
      MMDBColumn col = null;

      MMMappingTransformationMap trans = mapping.getTransformations();

      // Second pass over every transformation of the mapping: each one with a non-blank lookup
      // condition adds columns to the single synthetic table.
      for (int i = 0; i < trans.size(); i++) {
        transformation = trans.get(i);
        lookupCondition = transformation.getTransLookupCondition();

        if (lookupCondition != null && !lookupCondition.equals("") &&
            lookupCondition.trim().length() > 0) {
          tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
          srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());

          lookupTableName = getLookUptableName(lookupCondition);
          lookUpColumn = transformation.getLookupColumn();
            // The table is created once, from the first condition's FROM name. "fx.Rates" gives
            // table Rates with schema fx, and a bare name gives a table without a schema. Its
            // environment is a new MMDBEnvironment created with "Lookup".
            if (lookTab == null) {
              if (lookupTableName.split("\\.").length > 1) {
                lookTab = new MMDBTable(mapping.getMappingUtil(), lookupTableName.split("\\.")[1]);
                lookTab.setSchemaName(lookupTableName.split("\\.")[0]);
              } else
                lookTab = new MMDBTable(mapping.getMappingUtil(), lookupTableName);

              MMDBEnvironment env = new MMDBEnvironment(mapping.getMappingUtil(), "Lookup");
              lookTab.setParentEnvironment(env);
            }
          // The lookup column copies type, precision, length and scale from the first valid output
          // column. The lookupOn column, when different, copies them from the first valid input
          // column; lookupOn must be non-null.
          if (!"".equals(lookUpColumn)) {
            col = new MMDBColumn(mapping.getMappingUtil(), lookUpColumn);
            if (tgtCol != null) {
              col.setPrecision(tgtCol.getPrecision());
              col.setLength(tgtCol.getLength());
              col.setDataType(tgtCol.getDataType());
              col.setScale(tgtCol.getScale());
            }
            lookTab.addColumn(col);
          }

          if (!transformation.getLookupOn().equals(lookUpColumn)) {
            col = new MMDBColumn(mapping.getMappingUtil(), transformation.getLookupOn());
            if (srcCol != null) {
              col.setPrecision(srcCol.getPrecision());
              col.setLength(srcCol.getLength());
              col.setDataType(srcCol.getDataType());
              col.setScale(srcCol.getScale());
            }
            lookTab.addColumn(col);
          }
        }
      }


      // Key V1S plus the current LOOKUP_TABLES_LIST size. The caller stores this map after return,
      // so the keys count 0, 1, 2 across sources. If no condition exists, the value is null.
      lookupTabs.put("V1S" + LOOKUP_TABLES_LIST.size(), lookTab);

      // Resolves every recorded lookup column name, from all sources so far, to this table's
      // column object with exactly that name.
      Iterator i = LOOKUP_SRC_COLUMNS_MAP.keySet().iterator();
      MMDBColumn col1 = null;
      String key = "";
      while (i.hasNext()) {
        key = (String)i.next();

        String lookuprefColumn = LOOKUP_SRC_COLUMNS_MAP.get(key);
        for (Iterator iterator = lookTab.getColumnMap().values().iterator();
             iterator.hasNext(); ) {
          col1 = (MMDBColumn)iterator.next();
          if (col1.getColumnName().equals(lookuprefColumn))
            LOOKUP_SRC_COLUMNS_OBJECTS_MAP.put(key, col1);
        }
      }

    } catch (Exception ex) {
      // Any failure, including a null table while LOOKUP_SRC_COLUMNS_MAP has entries, is rethrown
      // naming the source table, with the cause kept.
      throw new Exception("Lookup tables not built for " + mmdbtable.getCompleteName(), ex);
    }
    return lookupTabs;
  }

  public static String getLookUptableName(String sql) {
    String lkpTblName = "";
    // Splits on whitespace and returns the token after the first FROM in any case. "SELECT rate
    // FROM fx.Rates WHERE id = 1" gives fx.Rates, and text with no FROM gives "". A trailing FROM
    // throws ArrayIndexOutOfBoundsException, and null text throws NullPointerException.
    String lkpCondition[] = sql.split("\\s+");
    for (int i = 0; i < lkpCondition.length; i++) {
      if (lkpCondition[i].equalsIgnoreCase("FROM")) {
        lkpTblName = lkpCondition[i + 1];
        break;
      }
    }
    return lkpTblName;
  }

  private static void buildALLSrcLookupStagesDef(StringBuilder sbu, MMMapping mapping) {
    // For each source with lookups, one source stage is written per lookup table.
    if (LOOKUP_TABLES_LIST.size() > 0) {
      String stgId = "";
      Iterator keyIt = LOOKUP_TABLES_LIST.keySet().iterator();

      while (keyIt.hasNext()) {
        stgId = (String)keyIt.next();
        //source tables (external/internal) that are used in lookup
        LinkedHashMap srcLookupMap = (LinkedHashMap)LOOKUP_TABLES_LIST.get(stgId);
        if (srcLookupMap.size() > 0) {

          String srcStgId = "";

          Iterator srcKeyIt = srcLookupMap.keySet().iterator();
          while (srcKeyIt.hasNext()) {
            srcStgId = (String)srcKeyIt.next();
            buildSrcLookupStageDef(sbu, mapping, srcStgId, (MMDBTable)srcLookupMap.get(srcStgId),
                                   stgId); //table stage

          }

        }
      }

    }

  }

    private static void buildSrcLookupStageDef(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable,
            String parentStgId) {
        // A lookup table stage is a DRS source stage whose connection values are read from the
        // synthetic table's environment.
        sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomStage\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">"+ApplicationUtil.replaceNonAlphaNumericWith(mmdbTable.getParentEnvironment().getEnvironmentName()+"_"+mmdbTable.getTableName(), "_")+"</Property>\n");
        sbu.append("            <Property Name=\"NextID\">2</Property>\n");
        sbu.append("            <Property Name=\"OutputPins\">"+stgId+"P1"+"</Property>\n");
        if(DSTG_JOBTYPE_ID.equalsIgnoreCase("3"))
            sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
        else
            sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDBMSType()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getHostAddress()+"|"+mmdbTable.getParentEnvironment().getHostPort()+"|"+mmdbTable.getParentEnvironment().getDBMSName()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDbUserName()+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+mmdbTable.getParentEnvironment().getDbPassword()+"</Property>\n");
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
        // The output is partnered with the lookup stage's P2, e.g. VOL0|VOL0P2.
        String partner = (String)LOOKUP_PARENT_LIST.get(parentStgId);
        partner=partner+"|"+partner+"P2";
        buildSrcLookupOutputPin(sbu,stgId+"P1",mmdbTable,partner,mapping);
    }

    private static void buildSrcLookupOutputPin(StringBuilder sbu, String stgId, MMDBTable mmdbTable, String partner,MMMapping mapping)
    {
        sbu.append("        <Record Identifier=\""+stgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">S_"+mmdbTable.getTableName()+"_Link"+"</Property>\n");
        sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
        sbu.append("               <SubRecord>\n");
        String table="";
        // Table naming is the same as the DRS output pin: bracket-quoted schema and table unless
        // the type lower-cases to "oracle".
        if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
            table="["+mmdbTable.getSchemaName()+"].["+mmdbTable.getTableName()+"]";
        }else{
            table=mmdbTable.getTableName();
        }
        sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">"+table+"</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
        // When the mapping uses its extract query, this pin writes SELECT * FROM <table> with
        // generation off. Otherwise generation is on and USERSQL carries mappingExtractSQL, which
        // is empty when there is none.
        if(mapping.isUseSQLExtractQuery()){
            sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        }else{
            sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
        }
        sbu.append("               </SubRecord>\n");
        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
        if(mapping.isUseSQLExtractQuery()){
            sbu.append("                   <Property Name=\"Value\">SELECT * FROM "+mmdbTable.getTableName()+"</Property>\n");
        }else{
            sbu.append("                   <Property Name=\"Value\">"+mappingExtractSQL+"</Property>\n");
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
        MMDBColumn mmdbColumn = null;
        ArrayList<String> listForDuplicates = new ArrayList<String>();
        boolean newColumn = false;
        for(Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
        {
             mmdbColumn = itrCol.next();
             if(mmdbColumn!=null){
                 String columnName = null;
                 // De-duplication on complete table name plus column, ignoring case.
                 newColumn = isNewColumn(listForDuplicates,mmdbColumn.getParentTable().getCompleteName()+"."+ mmdbColumn.getColumnName());
                 if(newColumn){
                 int identity=0;
                 listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName()+"."+ mmdbColumn.getColumnName());
                 sbu.append("               <SubRecord>\n");
                 columnName = mmdbColumn.getColumnName(); 
                 sbu.append("                   <Property Name=\"Name\">"+columnName+"</Property>\n");
                 //SqlType
                 if(mmdbColumn.getDataType()!=null &&  _hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")) != null)
                 {
                     sbu.append("                   <Property Name=\"SqlType\">"+_hmDataTypeConversionMap.get(mmdbTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))+"</Property>\n");
                 }
                 else
                 {
                     // 12 is meant for varchar
                     sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                 }
                 //Precision
                 String tempPrecision="";
                 // Precision follows aMMDatatype only when the data type is non-null; otherwise
                 // the length is used.
                 if(mmdbColumn.getDataType()!=null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase())){
                     tempPrecision=mmdbColumn.getPrecision();
                 }else{
                    tempPrecision=mmdbColumn.getLength();
                 }
                 sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
                 //Scale
                 sbu.append("                   <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
                 //Nullable
                 if(mmdbColumn.getNullableFlag() == null)
                     sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                 else
                 {
                     if(mmdbColumn.getNullableFlag().equalsIgnoreCase("Y"))
                         sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                     else
                         sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                 }
                 //Derivation
                 sbu.append("                   <Property Name=\"Derivation\">"+mmdbColumn.getColumnName().trim()+"</Property>\n");
                 if("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())){
                    identity=1;
                     sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
                 }
                 // A column matched by some transformation's lookupOn adds KeyExpression and the
                 // parsed key lines. It also adds key position 1, unless the identity flag already
                 // wrote it.
                 String LookupOnColumn = returnLookUpOnColumn(mmdbTable,mmdbColumn,mapping);
                 if(!"".equals(LookupOnColumn)){
                     sbu.append(
                             "                   <Property Name=\"KeyExpression\">"+LookupOnColumn+
                             "</Property>");
                     sbu.append(
                             "                   <Property Name=\"PKeyParsedDerivation\">"+LookupOnColumn+
                             "</Property>");
                     sbu.append(
                             "                   <Property Name=\"PKeySourceColumn\">"+LookupOnColumn+
                             "</Property>");
                     if(identity==0)
                       sbu.append(
                           "                   <Property Name=\"KeyPosition\">1</Property>\n");
                 }
                 //PadChar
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
    
    public static String returnLookUpOnColumn(MMDBTable mmdbTable,MMDBColumn mmdbColumn,MMMapping mapping){
         
        // Finds a transformation whose trimmed lookupOn equals this column and whose i-th input
        // comes from a lookup-using table. Its FROM name must also equal this lookup table's
        // schema.table. The result is the key expression for that input.
        for(MMMappingTransformation transformation : mapping.getTransformations()){
         if(transformation.getLookupOn().trim().equals(mmdbColumn.getColumnName())){
            for(int i=0;i<transformation.getInputColumns().size();i++){
                 MMDBColumn column = transformation.getInputColumns().get(i);
                    if(column.getParentTable().isLookupUsed()){
                        if(getLookUptableName(transformation.getTransLookupCondition()).equals((mmdbTable.getSchemaName()+"."+mmdbTable.getTableName()))){
                           String tableName=column.getParentTable().getTableName();
                           String outputColumnName = transformation.getOutputColumns().get(i).getColumnName();
                            if(tableName.contains("."))
                                tableName=tableName.substring(tableName.lastIndexOf(".")+1);
                             // Under the flag the result is S_<input table>_Link.<input column>,
                             // using the last dotted part of the table name. Otherwise it is the
                             // token TransformerOutputLinkname with the i-th output column, so
                             // there must be at least as many output columns as inputs.
                             if(BUSINESS_RULE_CONSTRAINT_FLAG)
                                return "S_"+tableName+"_Link"+"."+column.getColumnName();
                            else
                                return "TransformerOutputLinkname"+"."+outputColumnName;
                        }
                    }
                }
            }
        }
        // Returns "" when no transformation matches, and then no key lines are written.
        return "";
    }

    // Text between FROM and WHERE of the mapping's extract SQL.
    private static String getFromClause() {
        
        String fromClause="";
       
        // Lower-cases the query, splits wherever the letters from occur, and keeps the text up to
        // the first where. "SELECT a FROM t1 JOIN t2 WHERE x = 1" gives " t1 join t2 ", spaces
        // included.
        String[] vals=mappingExtractSQL.toLowerCase().split("from");
            if(vals.length>1 && vals[1]!=null){
                String[] wvals=vals[1].split("where");
                fromClause=wvals[0];
            }
        return fromClause;
    }

    // True when the mapping has more than one source table.
    private static boolean isMultiSource(MMMapping mapping) {
        // Walks every source table on each call, and is called repeatedly during one run.
        boolean mSrc=false;
        int dstgsCount=0;
        if(!mapping.getSourceSystems().isEmpty()){
            for (MMDBSystem mmdbSystem : mapping.getSourceSystems().values()) {
                if (mmdbSystem != null) {
                    for (MMDBEnvironment mmdbEnvironment : mmdbSystem.getEnvironmentMap().values()) {
                        if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
                            for (MMDBTable mmdbTable : mmdbEnvironment.getTableMap().values()) {
                                if(mmdbTable!=null)
                                    dstgsCount++;
                            }
                        }
                    }
                }
            }
        }
        if(dstgsCount>1)
            mSrc=true;
        return mSrc;
    }

    private static int targetCount(MMMapping mapping) {
        // Counts every table entry, null ones included, in environments with non-blank names.
        int intTargetCount=0;
        if(!mapping.getTargetSystems().isEmpty()){
            MMDBEnvironment mmdbEnvironment=null;
            MMDBTable mmdbTable=null;
            MMDBSystem mmdbSystem = null;
            for(Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator(); itrSys.hasNext();)
            {
                mmdbSystem = itrSys.next();
                    if(mmdbSystem!=null){
                        for(Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator(); itrEnv.hasNext();)
                        {
                            mmdbEnvironment = (MMDBEnvironment) itrEnv.next();
                            if(mmdbEnvironment!=null && mmdbEnvironment.getEnvironmentName().trim().length() != 0)
                            {
                                for(Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator(); itrTab.hasNext();)
                                {
                                    mmdbTable = (MMDBTable) itrTab.next();
                                    intTargetCount++;
                                }
                            }
                        }
                    }
                }
            }
        return intTargetCount;
    }
    
    
    public static boolean isNewColumn(ArrayList listForDuplicates,String column){
        // Null or empty names count as already seen. Otherwise a linear scan ignoring case runs,
        // so "dbo.Orders.ID" matches "DBO.ORDERS.id".
        if(column !=null && !"".equalsIgnoreCase(column)){
            if(listForDuplicates.size()!=0){
                for(int i=0;i<listForDuplicates.size();i++){
                    if(column.equalsIgnoreCase(listForDuplicates.get(i).toString())){
                        return false;
                    }
                }
            }
        }else{
            return false;
        }
        return true;
    }
    
    static public String rebuildpseudoCode(String pseudoCode)
    {
        // With a non-empty BUSINESS_RULE_LIST and a '(' in the rule, the text is cut before '('. A
        // key equal to the upper-cased result returns its mapped value unescaped; the cut remains
        // even when no key matches.
        if(BUSINESS_RULE_LIST!=null ){
            if(!BUSINESS_RULE_LIST.isEmpty()){
                if(pseudoCode.contains("(")){
                    pseudoCode=pseudoCode.substring(0,pseudoCode.indexOf("("));
                    Set set = BUSINESS_RULE_LIST.entrySet();
                    Iterator i = set.iterator();
                    while(i.hasNext()){
                         Map.Entry<String, String> entrySet = (Map.Entry<String, String>) i.next();
                        String key = entrySet.getKey();
                        String value = entrySet.getValue();
                        if(pseudoCode.toUpperCase().equals(key)){
                         return value;
                    }
                 }
               
                }
            }
        }
        
        // "(#1)" is removed, so "TRIM(#1)" becomes "TRIM", and the callers then append the input
        // column list in parentheses.
        if(pseudoCode.contains("#")){
            pseudoCode=pseudoCode.replace("(#1)", "");
        }
        
        // escaped for the XML that the derivation goes into
        return escapeXml(pseudoCode);
    }
    
    public static void checkForLookUp(MMMapping mapping,String stageList,int dstgsCount,int lkstageXPos,int lkstageYPos,String stageXPosStr,String stageYPosStr,String stageTypeList,int lktstageYPos,int lktstageXPos){
        for(MMMappingTransformation transformation:mapping.getTransformations()){
            if(transformation !=null){
                String lookUpCondition=transformation.getTransLookupCondition();
                    if(lookUpCondition !=null ){
                     if("".equals(lookUpCondition)){
                      }
                    }
                }
        }
    }
}
