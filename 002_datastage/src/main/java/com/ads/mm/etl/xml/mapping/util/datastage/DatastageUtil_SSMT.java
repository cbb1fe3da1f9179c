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

public class DatastageUtil_SSMT {
	//Files
	public static final String DATATYPE_CONVERSION_MAP_FILE_DIR = "/WEB-INF/classes/com/ads/mm/etl/xml/prop/";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS = "DSTG";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE + 2 + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;

	//Maps
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	//Data Types
	private static Set<String> aMMDatatype = new TreeSet<String>();
	private static final String DSTG_CONTAINER_ID = "VO";
	private static final String DSTG_CONTAINER_LOOKUP_ID = "V1";
	private static String DSTG_JOBTYPE_ID = "3";
	private static final String DSTG_JOBS_DIR = "ANALYTIX";
	private static final String BUSINESS_RULE_CONSTRAINT="#";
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
	
	//Datastage object containers
	private static LinkedHashMap SRC_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRG_DSTG_LIST = new LinkedHashMap();
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	//Lookup
	private static LinkedHashMap LOOKUP_DSTG_LIST=new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARENT_LIST=new LinkedHashMap();
	private static LinkedHashMap LOOKUP_PARTNER_LIST=new LinkedHashMap();
	private static LinkedHashMap LOOKUP_TABLES_LIST=new LinkedHashMap();
	private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP=new LinkedHashMap<String, String>();
	//Links Information
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO=new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP=new LinkedHashMap<String, MMDBColumn>();
	
	private static LinkedHashMap<String, String> BUSINESS_RULE_LIST = new LinkedHashMap<String, String>();
	
	private static boolean srcEmpty = true;
	private static boolean trgEmpty = true;
	private static boolean multiSource = false;
	private static int targetCount = 2;
	//Include Business Rules
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	//Join Stage
	private static String joinStgId = "";
	private static String joinInPins = "";
	private static String jnOutPin = "";
	//Final Trans stage
	private static String finalTrStgId = "";
	
	private static String mappingExtractSQL = "";
	private static boolean useExtractSQL = false;
	
	private static final String APPEND_SOURCE_TEXT = "S";
	private static final String APPEND_TARGET_TEXT = "S";
	private static final String APPEND_TRANSFORMATION_TEXT = "S";
	
	//Alphanumeric-SQL Expression
	private static final String CONST_ALPHANUMERIC_REPLACEVALUE = "_";
	private static final String APPEND_TARGET_LINK = "T";
		
	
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
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "SqlServer2" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS+ "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				key = (obj != null) ? (obj.toString()) : "";
				obj = prop.getProperty(key);
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				_hmDataTypeConversionMap.put("sqlserver." + key, (String) obj);
			}
			
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "Oracle22" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				key = (obj != null) ? (obj.toString()) : "";
				obj = prop.getProperty(key);
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				_hmDataTypeConversionMap.put("oracle." + key, (String) obj);
			}
			
			prop = new Properties();
			prop.load(new FileInputStream(MMMappingUtil.getAppPath() + DATATYPE_CONVERSION_MAP_FILE_DIR + "AMMDatatype" + "." + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			for (Iterator itr = prop.keySet().iterator(); itr.hasNext();) {
				obj = itr.next();
				key = (obj != null) ? (obj.toString()) : "";
				key = ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, "");
				aMMDatatype.add(key);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @param mapping
	 * @param jobType
	 * @param srcType
	 * @param trType
	 * @param targetTableCount
	 * @param _DataTypeConversionMap
	 * @param _aMMDatatype
	 * @return XML DataStage definitions
	 * @throws java.lang.Exception
	 */
	@SuppressWarnings("unchecked")
	public static String toXML(final MMMapping mapping, final String jobType, final String srcType,
			final String trType, final int targetTableCount, final HashMap<String, String> _DataTypeConversionMap, final Set<String> _aMMDatatype) throws Exception {
		SeriesHelper seriesHelper = null;
		_hmDataTypeConversionMap = _DataTypeConversionMap;
		aMMDatatype = _aMMDatatype;
		//Cleanup
		SRC_DSTG_LIST.clear();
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
		srcEmpty=true;
		trgEmpty=true;
		targetCount=targetTableCount;
		multiSource=false;
		joinStgId="";
		joinInPins="";
		jnOutPin="";
		finalTrStgId="";
		mappingExtractSQL = "";
		useExtractSQL = false;
		BUSINESS_RULE_CONSTRAINT_FLAG = true;
		
		if(jobType.equalsIgnoreCase("SERVERJOB")) {
			DSTG_JOBTYPE_ID = "0";
		} else {
			DSTG_JOBTYPE_ID = "3";
		}
		mappingExtractSQL = ((MMMapping) mapping).getMappingInfo().getSourceExtractQuery();
		if(mappingExtractSQL==null || mappingExtractSQL.equalsIgnoreCase("null")) {
			mappingExtractSQL = "";
		}
		if(null != mappingExtractSQL && mappingExtractSQL.trim().length()>0)
		{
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
		sbu.append("    <Job Identifier=\"" + mapping.getMappingInfo().getMappingName().replaceAll("\\s+","_") + "\""+ ">\n");

		buildJobDef(sbu, mapping);
		multiSource = isMultiSource(mapping);
		seriesHelper = buildContainerDef(sbu, mapping);
		buildStagesDef(sbu, mapping, "SOURCE", seriesHelper, srcType);
		
		//Lookup stages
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
		
		String strRet = sbu.toString();
		String transformerOutputLinkname = COMPONENT_LINKS_INFO.get("TransformerOutputLinkname");
		String transformerStgId = COMPONENT_LINKS_INFO.get("TransformerStageId");
		String transformerOutputStgId = COMPONENT_LINKS_INFO.get("TransformerOutputStageId");
		if(transformerOutputLinkname != null && transformerStgId != null && transformerOutputStgId != null){
			strRet = strRet.replace("TransformerOutputLinkname", transformerOutputLinkname);
			strRet = strRet.replace("TransformerOutputPartner", transformerStgId+"|"+transformerOutputStgId);
		}
		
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
		int j = 0;
		if (BUSINESS_RULE_CONSTRAINT_FLAG && (LOOKUP_TABLES_LIST.size() > 0)) {
			etlXValues = "<Property Name=\"StageXPos\">24|360|648|240";
			etlYValues = "<Property Name=\"StageYPos\">240|72|240|240";
			etlStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS333";
			etlStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CTransformerStage";
			String transformerOutputStageIds = "";
			j = 2;
			String table = COMPONENT_LINKS_INFO.get("SINGLETRANSFORMEROUTPUT");
			if(table != null){
				j = table.replace("|", "#").split("#").length;
			}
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
			etlXValues = etlXValues+"</Property>";
			etlYValues = etlYValues+"</Property>";
			etlStageList = etlStageList+"</Property>";
			etlStageTypes = etlStageTypes+"</Property>";
		} else if(!BUSINESS_RULE_CONSTRAINT_FLAG){
			etlXValues = "<Property Name=\"StageXPos\">24|456|360|648|240";
			etlYValues = "<Property Name=\"StageYPos\">240|240|72|240|240";
			etlStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS7|VOS333";
			etlStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS|CTransformerStage|CTransformerStage";
			String transformerOutputStageIds = "";
			j = 0;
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
			strRet = strRet.replace("LOOKUPTRANSFORMEROUTPUTPINS", transformerOutputStageIds);

			programStageList = "<Property Name=\"StageList\">VOS0|VOS5|V1S0|VOS1|VOS2|VOS3|VOS4</Property>";
			programStageTypes = "<Property Name=\"StageTypes\">CCustomStage.DRS|CCustomStage|CCustomStage.DRS||CCustomStage.DRS|CCustomStage.DRS|CCustomStage.DRS|CTransformerStage</Property>";
			programXValues = "<Property Name=\"StageXPos\">50|150|150|850|850|850|300</Property>";
			programYValues = "<Property Name=\"StageYPos\">150|75|0|150|250|350|100</Property>";
		}
		if(LOOKUP_TABLES_LIST.size() > 0){
			etlStageList = etlStageList.replace("VOS333", "VOS"+(j+1));
			String componentDefs = strRet.substring(strRet.indexOf("<Property Name=\"StageList\">"), strRet.indexOf("<Property Name=\"NextStageID\">"));
			strRet = strRet.replace(componentDefs, etlStageList+"\n"+etlXValues+"\n"+etlYValues+"\n"+etlStageTypes+"\n");
		}
		//End:Stage layout for Business Rules
		sbu = null;
		return strRet;
	}
	
	/**
	 * @param sbu
	 * @param mapping
	 */
	private static void buildJobDef(StringBuilder sbu, final MMMapping mapping) {
		sbu.append("        <Record Identifier=\"ROOT\" Type=\"JobDefn\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">" + mapping.getMappingInfo().getMappingName().trim() + "</Property>\n");
		sbu.append("            <Property Name=\"Container\">"+ DSTG_CONTAINER_ID + "</Property>\n");
		sbu.append("            <Property Name=\"JobVersion\">56.0.0</Property>\n");
		sbu.append("            <Property Name=\"ControlAfterSubr\">0</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">AdvancedRuntimeOptions</Property>\n");
		sbu.append("                    <Property Name=\"Value\">#DSProjectARTOptions#</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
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
			businessRule = businessRule.replace("(","").replace(")","").replaceAll("%[0-9]","");
		}
		return businessRule;
	}
	
}
