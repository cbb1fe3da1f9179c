/*
 * Turns a mapping object into a DSExport XML job string made of these stages: a database stage and
 * a transformer for each source table, an inner-join stage over them, an optional lookup stage,
 * then a final transformer and a database stage for each target table. toXML is the entry point.
 * It clears the class's static maps and flags, computes the layout strings, collects source
 * tables, target tables and join columns, and then calls the build methods in a fixed order. Those
 * methods pass data through static state, mainly COMPONENT_LINKS_INFO, where earlier steps store
 * pin ids, link names and column owners that later steps read, so that order matters. Stage ids
 * and pin numbers come from fixed prefixes plus table positions, and the records of two linked
 * stages must agree on them.
 */
package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.icc.util.ApplicationUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Has only static members, so all state below belongs to the class; toXML resets or replaces each
 * mutable field at the start of a call.
 */
public class DatastageUtil_MSST {

	
	/**
	 * Directory, appended to the application path, from which loadDataTypeConversionMap reads its
	 * properties files.
	 */
	public static final String DATATYPE_CONVERSION_MAP_FILE_DIR = "/WEB-INF/classes/com/ads/mm/etl/xml/prop/";
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG = "DSTG";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	/**
	 * String concatenation renders the int 2 as the text "2", so this evaluates to
	 * "DBTYPE2DSTG.properties"; loadDataTypeConversionMap builds its own concrete file names
	 * instead of reading this constant.
	 */
	public static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE
			+ 2
			+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG
			+ "."
			+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;
	/**
	 * Reset to true by toXML and set to false by buildSourceTargetInformation once any cleaned
	 * business rule contains "#". While true, rules are applied in the final target transformer;
	 * while false, they are applied in the per-source transformers instead.
	 */
	private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;
	
	
	/**
	 * Layout strings keyed by the component count given to toXML: ComponentsInfo holds
	 * "xPositions#yPositions", ComponentsStagesInfo the stage id list and ComponentsTypesInfo the
	 * stage type list, each pipe-separated and written by loadComponentsInfo.
	 */
	public static LinkedHashMap<Integer, String> ComponentsInfo = new LinkedHashMap<Integer, String>();
	public static LinkedHashMap<Integer, String> ComponentsStagesInfo = new LinkedHashMap<Integer, String>();
	public static LinkedHashMap<Integer, String> ComponentsTypesInfo=new LinkedHashMap<Integer, String>();
	
	/**
	 * Maps a table name, taken as the text before the last dot of one side of JOIN_CONDITION, to
	 * its join column. Later lookups use a table's complete name as the key, so the condition must
	 * name tables the same way; a table named twice keeps only its last column.
	 */
	public static LinkedHashMap<String, String> JoinColumnsInfo = new LinkedHashMap<String, String>();
	
	/**
	 * Source table name to its stage id ("VOS0" for the first table, then "V1S0", "V1S1" and so
	 * on), filled by buildAllStageIdsMap.
	 */
	public static LinkedHashMap<String, String> sourceStageIdsMap = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> targetStageIdsMap = new LinkedHashMap<String, String>();
	/**
	 * Source table name to the join stage id "VOS3", plus the temporary keys "inputPins" and
	 * "outputPins"; buildJoinerStage reads and removes those two keys so the remaining keys are
	 * table names only.
	 */
	public static LinkedHashMap<String, String> joinStageIdsMap = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> lookupStageIdsMap = new LinkedHashMap<String, String>();
	/**
	 * Role name (SOURCE, TRANSFORMER1, JOINER, LOOKUP, TRANSFORMER) to a stage id or id prefix.
	 * Its contents depend on whether two or four stages remain after the source stages.
	 */
	public static LinkedHashMap<String, String> partnerStageIdsMap = new LinkedHashMap<String, String>();
	
	/**
	 * Keyed by table name in first-seen order. A later column from a table of the same name
	 * replaces the stored table object but keeps its position.
	 */
	public static LinkedHashMap<String, MMDBTable> sourceTablesMap = new LinkedHashMap<String, MMDBTable>();
	public static LinkedHashMap<String, MMDBTable> targetTablesMap = new LinkedHashMap<String, MMDBTable>();
	/**
	 * Replaced as a whole by findALLLookupsPERTable and keyed by the lookup stage id "V4S0", so it
	 * holds at most one entry.
	 */
	public static LinkedHashMap<String, MMDBTable> lookUpTablesMap = new LinkedHashMap<String, MMDBTable>();
	/**
	 * Keys have the form lowercased DBMS type, a dot, then the lowercased data type with special
	 * characters removed; values are written as the SqlType property. toXML swaps in the caller's
	 * map.
	 */
	private static HashMap<String, String> hmDataTypeConversionMap = new HashMap<String, String>();
	/**
	 * Data types (lowercased, special characters removed) for which Precision is written from the
	 * column's precision rather than its length. toXML swaps in the caller's set.
	 */
	private static Set<String> mmDatatypes = new TreeSet<String>();
	private static final String DSTG_CONTAINER_ID="VO";
	/**
	 * Set by toXML to "0" for a job type of "SERVERJOB" (case-insensitive) and to "3" otherwise;
	 * written as the JobType property and used to pick the lookup source stage type.
	 */
	private static String DSTG_JOBTYPE_ID="3";
	private static final String DSTG_JOBS_DIR="ANALYTIX";
	/**
	 * A cleaned business rule containing this marker switches BUSINESS_RULE_CONSTRAINT_FLAG off.
	 */
	private static final String BUSINESS_RULE_CONSTRAINT="#";
	 /**
	  * Source-type name to stage-type string, filled once by the static block below.
	  */
	 private static final HashMap DSTG_TYPE_MAP= new HashMap();
	 private static final String CONST_ALPHANUMERIC_REPLACEVALUE = "_";
	/**
	 * First join column name with a trailing "_" (for example "CUST_ID_"), set while the source
	 * transformers are written and reset to "" by toXML. The join stage uses it as its key, and
	 * later stages strip the trailing "_".
	 */
	private static String JOIN_COLUMN_NAME = "";
	static{
		  // Database-style types map to "CCustomStage.DRS", file, model and most other types to
		  // "CCustomStage", and the two palette ids map to themselves.
		  DSTG_TYPE_MAP.put("DEFAULT",			"CCustomStage");
		  DSTG_TYPE_MAP.put("ERWin",			"CCustomStage");
		  DSTG_TYPE_MAP.put("SqlServer","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("SqlServerWindows","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("Oracle","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("DB2","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("Sybase","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("Teradata","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("ODBC","CCustomStage");
		  DSTG_TYPE_MAP.put("Netezza","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("CSV","CCustomStage");
		  DSTG_TYPE_MAP.put("ID_PALETTEUNATTACHEDSRC","ID_PALETTEUNATTACHEDSRC");
		  DSTG_TYPE_MAP.put("ID_PALETTEUNATTACHEDDST","ID_PALETTEUNATTACHEDDST");
		  DSTG_TYPE_MAP.put("MS Excel File","CCustomStage");
		  DSTG_TYPE_MAP.put("CWM_XMI_v1.1","CCustomStage");
		  DSTG_TYPE_MAP.put("XSD","CCustomStage");
		  DSTG_TYPE_MAP.put("Pervasive","CCustomStage");
		  DSTG_TYPE_MAP.put("Greenplum","CCustomStage");
		  DSTG_TYPE_MAP.put("Vertica","CCustomStage");
		  DSTG_TYPE_MAP.put("MDB","CCustomStage");
		  DSTG_TYPE_MAP.put("MySQL","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("NeoView","CCustomStage");
		  // "Netezza" is put a second time here; HashMap keeps this later value, "CCustomStage",
		  // in place of the earlier "CCustomStage.DRS".
		  DSTG_TYPE_MAP.put("Netezza","CCustomStage");
		  DSTG_TYPE_MAP.put("SAP","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("Cloudera","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("Hortonworks","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("MapR","CCustomStage.DRS");
		  DSTG_TYPE_MAP.put("DSV","CCustomStage");
		  DSTG_TYPE_MAP.put("JSON","CCustomStage");
		  DSTG_TYPE_MAP.put("XMI","CCustomStage");
		  }
	
	
	
	
	
	/**
	 * Fills hmDataTypeConversionMap from two conversion properties files and mmDatatypes from a
	 * third, all read from the application path plus DATATYPE_CONVERSION_MAP_FILE_DIR. The file
	 * names and key prefixes are fixed in the body, so the dbType argument does not change what is
	 * loaded.
	 */
	private static void loadDataTypeConversionMap(String dbType) {
		try {
			Properties prop = new Properties();
			HashMap<String, String> hmProp = null;
			StringTokenizer stk = null;
			String text = null;
			Object obj = null;
			String key = null;
			// Keys from the first file are stored as "sqlserver." plus the key with special
			// characters removed, matching the lowercased DBMS-type lookups done by the build
			// methods.
			prop.load(new FileInputStream(MMMappingUtil.getAppPath()+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_DIR+ "SqlServer"
							+ 2+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG
							+ "."+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			
			Iterator itr = prop.keySet().iterator();
			while (itr.hasNext()) {
				obj = itr.next();
				// A null key from the key set becomes "" so the later string operations have a
				// value to work on.
				key = (obj != null) ? obj.toString() : "";
				obj = prop.getProperty(key);

				hmDataTypeConversionMap.put("sqlserver."
						+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""),(String) obj);
			}
			// A fresh Properties object keeps the first file's keys out of the second file's loop.
			prop = new Properties();
			prop.load(new FileInputStream(MMMappingUtil.getAppPath()
					+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_DIR
					+ "Oracle"
					+ 2
					+ 2
					+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DSTG
					+ "."
					+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));

			Iterator oracleItr = prop.keySet().iterator();
			while (oracleItr.hasNext()) {
				obj = oracleItr.next();
				key = (obj != null) ? obj.toString() : "";
				obj = prop.getProperty(key);

				// Keys from the second file go under the "oracle." prefix, so a column whose DBMS
				// type lowercases to "oracle" finds them.
				hmDataTypeConversionMap
						.put("oracle."
								+ ApplicationUtil
										.replaceDataTypeSpecialCharactersWith(
												key, ""), (String) obj);
			}
			prop = new Properties();
			// Only the keys of this third file are used; its values are ignored, and each cleaned
			// key becomes a member of mmDatatypes.
			prop.load(new FileInputStream(MMMappingUtil.getAppPath()+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_DIR+ "AMMDatatype"+ "."+ DatastageUtil_MSST.DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION));
			Iterator mmItr = prop.keySet().iterator();
			while (mmItr.hasNext()) {
				obj = mmItr.next();
				key = (obj != null) ? obj.toString() : "";
				mmDatatypes.add(ApplicationUtil.replaceDataTypeSpecialCharactersWith(key, ""));
			}
		}catch(Exception e){
			// Any exception, such as a missing file, is printed and swallowed, so the maps keep
			// whatever entries were loaded before the failure.
			e.printStackTrace();	
		}
	}

	
	
	/**
	 * Builds the layout strings for one component count: a stage list, x and y positions and stage
	 * types, each pipe-separated with one entry per stage in the same order, then stores them
	 * under noOfComponents. It returns how many stages follow the source stages, 2 or 4, and toXML
	 * uses that to choose the job shape. A type text that matches none of the five scenarios gives
	 * 0 sources and 0 remaining, and the result is 0.
	 */
	private static int loadComponentsInfo(int noOfComponents,String type){
		int noOfSources=0;
		int noOfRemaining=0;
		int xcoordinates=168;
		int transxcoordinates=168;
		int ycoordinates=120;
		String componentXInfo=xcoordinates+"|888";
		String componentYInfo=ycoordinates+"|144";
		String stageList="VOS0|VOS1|";
		String drsStageType="CCustomStage.DRS";
		String stageTypes="";
		String transformerStageType="CTransformerStage";
		String[] remainingStageTypes=null;
		String[] remainingStageIds=null;
		String[] remainingStageXPos=null;
		// Scenario names are compared exactly after trimming, including the double space inside
		// "with businessRule and  LookUp"; the three fixed stages are subtracted from the
		// component count to get the number of sources.
		if(type.trim().equals("with Only Business Rule") || type.trim().equals("No Business & No lookUp")){
			noOfSources=noOfComponents-3;
			noOfRemaining=2;
			remainingStageTypes=new String[] {"CTransformerStage","CCustomStage"};
			remainingStageIds=new String[] {"VOS2","VOS3"};
			remainingStageXPos=new String[] {"624","360"};
		}
		// Lookup scenarios reserve five fixed stages, and four of them follow the sources: the
		// lookup, the lookup table source, the final transformer and the target.
		if(type.trim().equals("with Only LookUp") || type.trim().equals("with businessRule and  LookUp") || type.trim().equals("with Hash")){
			noOfSources=noOfComponents-5;
			noOfRemaining=4;
			remainingStageTypes=new String[]{"CCustomStage","CCustomStage.DRS","CTransformerStage","CCustomStage"};
			remainingStageIds=new String[]{"V4S0","V2S0","VOS2","VOS3"};
			remainingStageXPos=new String[]{"480","480","624","360"};
		}
		// Worked example for "with Only Business Rule" with 5 components: 2 sources, and the
		// strings become stages "VOS0|VOS1|V5S0|V1S0|V5S1|VOS2|VOS3", x
		// "168|888|348|168|573|624|360", y "120|144|295|285|275|168|168", with seven types to
		// match. Every source pair is placed at the same coordinates, because xcoordinates never
		// changes.
		for(int i=0;i<noOfSources;i++){
			stageTypes=stageTypes+drsStageType+"|"+transformerStageType+"|";
			stageList=stageList+"V5S"+i;
			// The "V1S" id and its position pair are added between sources, so the last source
			// adds no pair; with one source the stage list stays "VOS0|VOS1|V5S0".
			if(i!=(noOfSources-1)){
				stageList=stageList+"|"+"V1S"+i+"|"; 
				transxcoordinates=xcoordinates+180;
				componentXInfo=componentXInfo+"|"+transxcoordinates+"|"+xcoordinates;
				componentYInfo=componentYInfo+"|"+(ycoordinates+175)+"|"+(ycoordinates+165);
			}
			
		}
		// The closing DRS type and the extra position balance the counts. With a single source,
		// transxcoordinates keeps 168, so the extra x is 393.
		stageTypes=stageTypes+drsStageType;
		componentXInfo=componentXInfo+"|"+(transxcoordinates+225);
		componentYInfo=componentYInfo+"|"+(ycoordinates+155);
		for(int i=0;i<noOfRemaining;i++){
			stageTypes=stageTypes+"|"+remainingStageTypes[i];
			stageList=stageList+"|"+remainingStageIds[i];
			componentXInfo=componentXInfo+"|"+remainingStageXPos[i];
			// The y value of the remaining stages reuses xcoordinates, so each of them is placed
			// at y 168.
			componentYInfo=componentYInfo+"|"+xcoordinates;
		}
		// buildContainerDef later reads these entries with the same noOfComponents key and splits
		// ComponentsInfo on "#".
		ComponentsInfo.put(noOfComponents,componentXInfo+"#"+componentYInfo);
		ComponentsStagesInfo.put(noOfComponents,stageList);
		ComponentsTypesInfo.put(noOfComponents, stageTypes);
		return noOfRemaining;
	}
	
	
	
	
	/**
	 * Walks every transformation to collect source tables from input columns and target tables
	 * from output columns, rebuilds the lookup table map when a transformation uses a lookup, and
	 * clears BUSINESS_RULE_CONSTRAINT_FLAG when a rule contains "#". It then parses the shared
	 * JOIN_CONDITION value into JoinColumnsInfo. buildAllStageIdsMap and every stage writer depend
	 * on the maps filled here.
	 */
	private static void buildSourceTargetInformation(MMMapping mapping){
		String sourceTableName="";
		String targetTableName="";
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;
		MMMappingTransformationMap transformations = mapping.getTransformations();
		for (int j=0;j<transformations.size();j++){
			ArrayList<MMDBColumn> columns = new ArrayList<MMDBColumn>();
			MMMappingTransformation transformation = transformations.get(j);
			ArrayList<MMDBColumn> inputColumns=transformation.getInputColumns();
			if (transformation != null){
				if (inputColumns != null){
					for (int i =0; i < inputColumns.size(); i++)
					{
						srcCol = inputColumns.get(i);
						sourceTableName=(inputColumns.get(i).getParentTable().getTableName());
						columns.add(srcCol);
						// findALLLookupsPERTable depends only on the mapping, so calling it once
						// for each input column rebuilds the same single-entry map.
						if(transformation.isLookupUsed()){
							lookUpTablesMap=findALLLookupsPERTable(mapping, srcCol.getParentTable());
						}
						// The rule is cleaned before the "#" test, so a rule like "UPPER(#1)"
						// (which has no "%") keeps its "#" and turns the flag off.
						String businessRule = replaceBusinessRule(transformation
								.getBussinessRule());
						if ((businessRule != null) && businessRule.contains(BUSINESS_RULE_CONSTRAINT)){
							BUSINESS_RULE_CONSTRAINT_FLAG = false;
						}
						// Keyed by plain table name, so two source columns from the same table add
						// one source stage.
						sourceTablesMap.put(sourceTableName, srcCol.getParentTable());
					}
				}
				// Output columns are collected even when the transformation has no input columns,
				// so a target fed only by a rule still gets its table.
				columns = new ArrayList<MMDBColumn>();
				for (int i =0; i < transformation.getOutputColumns().size(); i++)
				{
					trgCol = transformation.getOutputColumns().get(i);
					targetTableName=transformations.get(j).getOutputColumns().get(i).getParentTable().getTableName();
					columns.add(trgCol);
					targetTablesMap.put(targetTableName, trgCol.getParentTable());
				}
			}
		}
		
		String joinCondition="";
		try{
			// The shared key-value map is read only when it is non-empty; otherwise joinCondition
			// stays "" and no join columns are recorded.
			if(DataStageScenarioFinder.keyvalueUtilMap.size()>0){
				joinCondition = DataStageScenarioFinder.keyvalueUtilMap.get("JOIN_CONDITION");
			}
			if(!"".equals(joinCondition)){
				// Example: "db.A.CUST_ID = db.B.ID" yields one pair, and JoinColumnsInfo gets
				// "db.A" to "CUST_ID" and "db.B" to "ID" after trimming.
				String[] join=joinCondition.split(",");
				if(join.length>=1){
					for(int i=0;i<join.length;i++){
						// A part without exactly one "=" is skipped. Any exception while parsing,
						// including one from a missing JOIN_CONDITION entry, is printed by the
						// catch below.
						if(join[i].split("=").length==2){
							String tbl1="";
							String tbl2="";
							String col1=join[i].split("=")[0];
							String col2=join[i].split("=")[1];
							// Splitting at the last dot keeps a schema-qualified table name whole:
							// "db.A.CUST_ID" gives table "db.A" and column "CUST_ID".
							if(col1.contains(".")){
								tbl1=col1.substring(0, col1.lastIndexOf("."));
								col1=col1.substring(col1.lastIndexOf(".")+1);
							}
							if(col2.contains(".")){
								tbl2=col2.substring(0, col2.lastIndexOf("."));
								col2=col2.substring(col2.lastIndexOf(".")+1);
							}
							// A side without a dot is stored under the empty table name "".
							JoinColumnsInfo.put(tbl1.trim(), col1.trim());
							JoinColumnsInfo.put(tbl2.trim(), col2.trim());
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Cleans a rule only when it contains "%": parentheses and commas are removed, then each "%"
	 * followed by one digit. Example: "CONCAT(%1,%2)" becomes "CONCAT%1%2" and then "CONCAT".
	 * Rules without "%", and null, are returned unchanged.
	 */
	public static String replaceBusinessRule(String businessRule){
		if(businessRule!=null &&  businessRule.contains("%"))
		{
			businessRule = businessRule.replace("(","").replace(")", "").replace(",", "");
			// The regex removes "%" plus a single digit, so "%12" leaves "2" behind.
			businessRule = businessRule.replaceAll("%[0-9]","");
		}
		return businessRule;
	}
	
	/**
	 * Method to convert a mapping object to a DataStage export XML.
	 * 
	 * @param mapping
	 *            mapping object
	 * @param noOfComponents
	 *            number of stages in the job
	 * @param type
	 *            job scenario
	 * @returns XML string
	 */
	public static String toXML(MMMapping mapping, String jobType, String srcType,
			String trType, int noOfComponents,String type,HashMap<String, String> dataTypeConversionMap,final Set<String> mmDatatypeSet) throws Exception{
		// The caller's map and set themselves are assigned, not copied, so the build methods read
		// the caller's conversion data directly.
		hmDataTypeConversionMap = dataTypeConversionMap;
		mmDatatypes = mmDatatypeSet;
		// Every static map and flag is reset before building, so nothing from a previous call
		// leaks into this job.
		ComponentsInfo.clear();
		ComponentsStagesInfo.clear();
		ComponentsTypesInfo.clear();
		LOOKUP_SRC_COLUMNS_MAP.clear();
		LOOKUP_SRC_COLUMNS_OBJECTS_MAP.clear();
		COMPONENT_LINKS_INFO.clear();
		JoinColumnsInfo.clear();
		sourceStageIdsMap.clear();
		joinStageIdsMap.clear();
		targetStageIdsMap.clear();
		partnerStageIdsMap.clear();
		lookupStageIdsMap.clear();
		lookUpTablesMap.clear();
		sourceTablesMap.clear();
		targetTablesMap.clear();
		JOIN_COLUMN_NAME = "";
		LOOKUP_FLAG = false;
		BUSINESS_RULE_CONSTRAINT_FLAG = true;
		// The job type chosen here is read later by buildJobDef and buildLookupSRCInputStage.
		if(jobType.equalsIgnoreCase("SERVERJOB")){
			DSTG_JOBTYPE_ID="0";
		}else{
			DSTG_JOBTYPE_ID="3";
		}
		StringBuilder sbu = new StringBuilder();
		sbu.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbu.append("<DSExport>\n");
		sbu.append("    <Header CharacterSet=\"ENGLISH\" ExportingTool=\"Ascential DataStage Export\"  />\n");
		// Whitespace runs become "_", and "&", "<" and double quotes are escaped for the
		// attribute: "Load Orders & Items" becomes "Load_Orders_&amp;_Items".
		sbu.append("    <Job Identifier=\""+mapping.getMappingInfo().getMappingName().replaceAll("\\s+", "_").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")+"\"" +">\n");
		
		// The layout must be stored before buildContainerDef reads it, and the table maps must be
		// filled before ids are assigned; the returned count picks the branch below.
		int noOfRemaining=loadComponentsInfo(noOfComponents,type);
		buildSourceTargetInformation(mapping);
		buildJobDef(sbu, mapping);
		buildContainerDef(sbu, mapping, noOfComponents);
		buildAllStageIdsMap(sourceTablesMap,noOfRemaining);
		// Source stages go first: their transformers register the link names and pin keys, and set
		// JOIN_COLUMN_NAME, which the join stage needs.
		buildSourceStageDef(sbu, mapping, noOfRemaining);
		buildJoinerStage(sbu, mapping);
		// With two remaining stages the join feeds the final transformer directly; with four, the
		// lookup stage is written first so its output link keys exist. Any other count writes no
		// final transformer or target.
		if(noOfRemaining==2){
			buildTransformerStage(sbu, mapping, noOfRemaining, "TARGET", "", 0, "");
			// The target stage is written after the final transformer, so the transformer output
			// keys it reads belong to that transformer and not to a source one.
			buildDrsInputStageDef(sbu, mapping);
		}else if(noOfRemaining==4){
			buildLookupStageDef(sbu, mapping);
			buildTransformerStage(sbu, mapping, noOfRemaining, "TARGET", "", 0, "");
			buildDrsInputStageDef(sbu, mapping);
		}
		sbu.append("    </Job>\n");		
		sbu.append("</DSExport>\n");
		String strRet = sbu.toString();
		// The literal placeholder texts are replaced in the finished XML only when all three keys
		// are present; otherwise the XML is returned as built.
		String transformerOutputLinkname=COMPONENT_LINKS_INFO.get("TransformerOutputLinkname");
		String transformerStgId=COMPONENT_LINKS_INFO.get("TransformerStageId");
		String transformerOutputStgId=COMPONENT_LINKS_INFO.get("TransformerOutputStageId");
		if(transformerOutputLinkname!=null && transformerStgId!=null && transformerOutputStgId!=null){
			strRet=strRet.replace("TransformerOutputLinkname",transformerOutputLinkname);
			strRet=strRet.replace("TransformerOutputPartner",transformerStgId+"|"+transformerOutputStgId);
		}
		sbu = null;
		return strRet;
	}
	
	/**
	 * Writes the fixed JobDefn record named ROOT, with the mapping name, container id, job type
	 * and category filled in.
	 */
	private static void buildJobDef(StringBuilder sbu,MMMapping mapping){
		sbu.append("        <Record Identifier=\"ROOT\" Type=\"JobDefn\" Readonly=\"0\">\n");
		// Here the name is trimmed and only "&" and "<" are escaped; whitespace is kept, unlike
		// the Job Identifier in toXML.
		sbu.append("            <Property Name=\"Name\">"+mapping.getMappingInfo().getMappingName().trim().replace("&", "&amp;").replace("<", "&lt;")+ "</Property>\n");
		sbu.append("            <Property Name=\"Container\">"+DSTG_CONTAINER_ID+"</Property>\n");
		sbu.append("            <Property Name=\"JobVersion\">56.0.0</Property>\n");
		sbu.append("            <Property Name=\"ControlAfterSubr\">0</Property>\n");
		sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("                    <Property Name=\"Name\">AdvancedRuntimeOptions</Property>\n");
		sbu.append("                    <Property Name=\"Value\">#DSProjectARTOptions#</Property>\n");
		sbu.append("                </SubRecord>\n");
		sbu.append("            </Collection>\n");
		sbu.append("            <Property Name=\"JobType\">"+DSTG_JOBTYPE_ID+"</Property>\n");
		sbu.append("            <Property Name=\"Category\">"+DSTG_JOBS_DIR+"</Property>\n");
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
	 * Writes the ContainerView record whose stage list, positions and types come from the layout
	 * strings stored by loadComponentsInfo.
	 */
	private static void buildContainerDef(StringBuilder sbu,MMMapping mapping,int noOfComponents){
		sbu.append("        <Record Identifier=\""+DSTG_CONTAINER_ID+"\" Type=\"ContainerView\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">Job</Property>\n");
		sbu.append("            <Property Name=\"IsTopLevel\">0</Property>\n");
		sbu.append("             <Property Name=\"StageList\">"+ComponentsStagesInfo.get(noOfComponents) +"</Property>\n");
		// Splitting the "x#y" entry at "#" gives the x list at index 0 and the y list at index 1;
		// if there is no entry for noOfComponents, get returns null and this line throws.
		sbu.append("             <Property Name=\"StageXPos\">"+ComponentsInfo.get(noOfComponents).split("#")[0]+"</Property>\n");
		sbu.append("             <Property Name=\"StageYPos\">"+ComponentsInfo.get(noOfComponents).split("#")[1]+"</Property>\n");
		sbu.append("             <Property Name=\"StageTypes\">"+ComponentsTypesInfo.get(noOfComponents)+"</Property>\n");
		sbu.append("             <Property Name=\"NextStageID\">18</Property>\n");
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
		sbu.append("            <Property Name=\"ContainerViewSizing\">0029 0029 0832 0461 0000 0001 0000 0000</Property>\n");
		sbu.append("        </Record>\n");		
	}
	
	
	/**
	 * Assigns stage ids to source and target tables and builds the join stage's pin lists. Example
	 * with sources A and B: A gets "VOS0", B gets "V1S0", both join through "VOS3", input pins are
	 * "VOS3P1|VOS3P2" and the output pin is "VOS3P3".
	 */
	private static void buildAllStageIdsMap(LinkedHashMap<String, MMDBTable> sourceTablesMap,int noOfRemaining){
		Object[] sourceTablesArray=sourceTablesMap.keySet().toArray();
		Object[] targetTablesArray=targetTablesMap.keySet().toArray();
		String inputPins="";
		String joinstgId="VOS3";
		// The output pin number follows the last input pin: with n sources it is n+1.
		String outputPins=joinstgId+"P"+(sourceTablesArray.length+1);
		for(int i=0;i<sourceTablesArray.length;i++){
			String key=sourceTablesArray[i].toString();
			String sourceStgId="VOS";
			
			// The first source uses "VOS0"; later ones use "V1S" plus their position minus one.
			if(i==0){
				sourceStgId=sourceStgId+i;
			}else{
				sourceStgId="V1S"+(i-1);
			}
			sourceStageIdsMap.put(key, sourceStgId);
			if("".equals(inputPins)){
				inputPins=joinstgId+"P"+(i+1);
			}else{
				inputPins=inputPins+"|"+joinstgId+"P"+(i+1);
			}
			joinStageIdsMap.put(key, joinstgId);
		}
		// These two temporary entries are removed again by buildJoinerStage.
		joinStageIdsMap.put("inputPins", inputPins);
		joinStageIdsMap.put("outputPins", outputPins);
		for(int i=0;i<targetTablesArray.length;i++){
			String key=targetTablesArray[i].toString();
			// Target tables are numbered from "VOS1" in first-seen order.
			String targetstgId="VOS";
			targetstgId=targetstgId+(i+1);
			targetStageIdsMap.put(key, targetstgId);
		}
		
		// With two remaining stages, the JOINER entry "VOS2" is the stage that receives the join
		// output and later serves as the final transformer's id; TRANSFORMER1 "VOS3" is the join
		// stage that the source transformers feed.
		if(noOfRemaining==2){
			partnerStageIdsMap.put("SOURCE", "V5S");
			partnerStageIdsMap.put("TRANSFORMER1", "VOS3");
			partnerStageIdsMap.put("JOINER", "VOS2");
			partnerStageIdsMap.put("TRANSFORMER", "VOS1");
		}
		// With four remaining stages, the join output goes to "V4S0" (the lookup stage), and the
		// LOOKUP entry "VOS2" becomes the final transformer that receives the lookup output.
		if(noOfRemaining==4){
			partnerStageIdsMap.put("SOURCE", "V5S");
			partnerStageIdsMap.put("TRANSFORMER1", "VOS3");
			partnerStageIdsMap.put("JOINER", "V4S0");
			partnerStageIdsMap.put("LOOKUP", "VOS2");
			partnerStageIdsMap.put("TRANSFORMER", "VOS1");
		}
		
	}

	
	/**
	 * Writes, for each source table in first-seen order, a database stage record, its output link
	 * and the transformer that reads it. Ids come from sourceStageIdsMap, and the output pin is
	 * that id plus "P" and the table's position plus one: A gives "VOS0P1" and B gives "V1S0P2".
	 */
	private static void buildSourceStageDef(StringBuilder sbu,MMMapping mapping,int noOfRemaining) {
		String DRSStgId="";
		String DRSOutputStgId="";
		Object[] sourceTableKeySet = sourceTablesMap.keySet().toArray();
		for(int i=0;i<sourceTableKeySet.length;i++){
			String sourceTableName = sourceTableKeySet[i].toString();
			MMDBTable srcTable= sourceTablesMap.get(sourceTableName);
			DRSStgId= sourceStageIdsMap.get(sourceTableName);
			DRSOutputStgId=DRSStgId+"P"+(i+1);
			sbu.append("        <Record Identifier=\""+DRSStgId+"\" Type=\"CustomStage\" Readonly=\"0\">\n");
			// Every character that is not a letter, digit or dot becomes "_", so environment "DEV
			// ENV" and table "Orders" give "DEV_ENV_Orders".
			sbu.append("            <Property Name=\"Name\">"+replaceNonAlphaNumericWith(srcTable.getParentEnvironment().getEnvironmentName()+"_"+srcTable.getTableName(), CONST_ALPHANUMERIC_REPLACEVALUE)+"</Property>\n");
			sbu.append("            <Property Name=\"NextID\">2</Property>\n");
			sbu.append("         <Property Name=\"OutputPins\">"+DRSOutputStgId+"</Property>\n");
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
			sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
			sbu.append("                   <Property Name=\"Value\">"+srcTable.getParentEnvironment().getDBMSType()+"</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
			// DATABASE is host, port and DBMS name joined by "|"; the environment's user name and
			// password values are written as is into USERID and PASSWORD.
			sbu.append("                   <Property Name=\"Value\">"+srcTable.getParentEnvironment().getHostAddress()+"|"+srcTable.getParentEnvironment().getHostPort()+"|"+srcTable.getParentEnvironment().getDBMSName()+"</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
			sbu.append("                   <Property Name=\"Value\">"+srcTable.getParentEnvironment().getDbUserName()+"</Property>\n");
			sbu.append("               </SubRecord>\n");
			sbu.append("               <SubRecord>\n");
			sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
			sbu.append("                   <Property Name=\"Value\">"+srcTable.getParentEnvironment().getDbPassword()+"</Property>\n");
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
			
			// Stored for each table as "stageId|outputPin", the same partner text passed to the
			// source transformer below.
			COMPONENT_LINKS_INFO.put("DRSOutputPartnerId"+srcTable.getTableName(), DRSStgId+"|"+DRSOutputStgId);
			buildSourceOutputLinkDef(sbu, mapping, srcTable, DRSOutputStgId,i,noOfRemaining);
			// The transformer gets this stage and pin as its input partner and "S_<table>_Link" as
			// its input link name, matching the output link record written just before.
			buildTransformerStage(sbu, mapping, noOfRemaining,"SOURCE",DRSStgId+"|"+DRSOutputStgId,i,"S_"+srcTable.getTableName()+"_Link");
		}
	}

	
	/**
	 * Writes the output link of one source database stage: its partner is the transformer for that
	 * source, its TABLE and USERSQL properties name the table, and its columns list the table's
	 * columns. The partner pin must match the one computed in buildTransformerStage for the same
	 * position and remaining count.
	 */
	private static void buildSourceOutputLinkDef(StringBuilder sbu,
			MMMapping mapping, MMDBTable srcTable, String DRSOutputStgId,int i,int noOfRemaining) {
		String DRSOutputLinkName="";
		String partner="";
		String sourceTableName = srcTable.getTableName();
		DRSOutputLinkName="S_"+sourceTableName+"_Link";
		// Example for position 0 with two remaining stages: partner becomes "V5S0|V5S0P2", which
		// is exactly the input pin built for transformer "V5S0".
		partner=partnerStageIdsMap.get("SOURCE")+i;
		i=i+noOfRemaining;
		partner=partner+"|"+partner+"P"+i;
		COMPONENT_LINKS_INFO.put("DrsOutputPartner"+sourceTableName, partner);
		COMPONENT_LINKS_INFO.put("DrsOutputLinkname"+sourceTableName, DRSOutputLinkName);
		sbu.append("        <Record Identifier=\""+DRSOutputStgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+DRSOutputLinkName+"</Property>\n");
		sbu.append("          <Property Name=\"Partner\">"+partner+"</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String tableName="";
		// Any DBMS type other than "oracle" (case-insensitive) gets "[schema].[table]"; "oracle"
		// gets the bare table name.
		if(!srcTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
			tableName="["+srcTable.getSchemaName()+"].["+srcTable.getTableName()+"]";
		}else{
			tableName=srcTable.getTableName();	
		}
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+tableName+"</Property>\n");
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
		sbu.append("                   <Property Name=\"Value\">SELECT * FROM "+srcTable.getTableName()+"</Property>\n");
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
		
		
		// Duplicate column names within the table are written once, compared without regard to
		// case.
		ArrayList listForDuplicates = new ArrayList();
		boolean newColumn = false;
		
		// The column list, and also the closing tags of this Collection and of the record below,
		// are written only when the mapping has source systems.
		if(!mapping.getSourceSystems().isEmpty()){	
			MMDBTable sourceTable =  sourceTablesMap.get(sourceTableName);	
			Object[] columnKeys = null;
			MMDBColumn mmdbColumn = null;
			if(sourceTable!=null){
			  columnKeys =  sourceTable.getColumnMap().keySet().toArray();
			}
			if(columnKeys != null || columnKeys.length > 0) {
				for(int j=0;j<columnKeys.length;j++){					
					mmdbColumn = sourceTable.getColumnMap().get(columnKeys[j].toString());
					if(mmdbColumn != null){	
						// isNewColumn also returns false for an empty or null name, so such
						// columns are skipped.
						newColumn = isNewColumn(listForDuplicates, mmdbColumn.getColumnName());
						if(newColumn){
						listForDuplicates.add(mmdbColumn.getColumnName());
						if (!mmdbColumn.getColumnName().equals("")) {
								sbu.append("               <SubRecord>\n");
								sbu.append("                   <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");
								// SqlType comes from the conversion map, keyed by the lowercased
								// DBMS type, a dot, and the cleaned lowercased data type; a
								// missing key falls back to 12.
								if (hmDataTypeConversionMap.get(srcTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))!= null){
								sbu.append("                   <Property Name=\"SqlType\">"+ hmDataTypeConversionMap.get(srcTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))+ "</Property>\n");
								} else {
									sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
								}
								String tempPrecision = "";
								// A data type listed in mmDatatypes uses the column's precision,
								// and any other uses its length.
								if (mmDatatypes.contains(mmdbColumn.getDataType().trim().toLowerCase())) {
									tempPrecision = mmdbColumn.getPrecision();
								} else {
									tempPrecision = mmdbColumn.getLength();
								}
								sbu.append("                   <Property Name=\"Precision\">"+ tempPrecision + "</Property>\n");
								sbu.append("                   <Property Name=\"Scale\">"+ mmdbColumn.getScale() + "</Property>\n");
								// Only a nullable flag of "Y" (any case) gives 1; a null flag
								// would throw here.
								if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
									sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
								} else {
									sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
								}
								// The identity flag decides KeyPosition; comparing from the
								// literal keeps a null flag at 0.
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
		}
		
		
	}
	
	/**
	 * Returns true when the name is non-empty and not yet in the list, ignoring case; null or ""
	 * returns false. Example: with ["ID"] in the list, "id" returns false and "NAME" returns true.
	 * The scan is linear over the list.
	 */
	private static boolean isNewColumn(ArrayList listForDuplicates,
			String column) {
		if (column != null && !"".equalsIgnoreCase(column)) {
			if (listForDuplicates.size() != 0) {
				for (int i = 0; i < listForDuplicates.size(); i++) {
					if (column.equalsIgnoreCase(listForDuplicates.get(i)
							.toString())) {
						return false;
					}
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the single PxJoin stage record and then one input link record for each source table.
	 * The join stage record is written only for the first table, since every source shares the id
	 * "VOS3". Removing the temporary pin keys first leaves table names as the only keys, in source
	 * order.
	 */
	private static void buildJoinerStage(StringBuilder sbu,MMMapping mapping){
		boolean firstTable=true;
		
		String joinStgId="";
		String joinLinkName="";
		String inputPins=joinStageIdsMap.get("inputPins");
		String outputPins=joinStageIdsMap.get("outputPins");
		String tableName="";
		joinStageIdsMap.remove("inputPins");
		joinStageIdsMap.remove("outputPins");
		Object[] joinTableKeySet=joinStageIdsMap.keySet().toArray();
		for(int i=0;i<joinTableKeySet.length;i++){
			tableName=joinTableKeySet[i].toString();
		if(firstTable){
			joinStgId=joinStageIdsMap.get(tableName);
			joinLinkName="Join_Link";
			sbu.append("<Record Identifier=\""+joinStgId+"\" Readonly=\"0\" Type=\"CustomStage\">\n");
			sbu.append("    <Property Name=\"Name\">"+joinLinkName+"</Property>\n");
			sbu.append("    <Property Name=\"NextID\">4</Property>\n");
			sbu.append("    <Property Name=\"InputPins\">"+inputPins+"</Property>\n");
			sbu.append("    <Property Name=\"OutputPins\">"+outputPins+"</Property>\n");
			sbu.append("    <Property Name=\"StageType\">PxJoin</Property>\n");
			sbu.append("    <Property Name=\"AllowColumnMapping\">0</Property>\n");
			sbu.append("    <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
			sbu.append("        <SubRecord>\n");
			sbu.append("            <Property Name=\"Name\">operator</Property>\n");
			sbu.append("            <Property Name=\"Value\">innerjoin</Property>\n");
			sbu.append("        </SubRecord>\n");
			sbu.append("        <SubRecord>\n");
			sbu.append("            <Property Name=\"Name\">key</Property>\n");
			// The join key is JOIN_COLUMN_NAME, set earlier while the source transformers were
			// written, so it carries the trailing "_" that those transformers gave the join
			// column.
			sbu.append("             <Property Name=\"Value\">"+JOIN_COLUMN_NAME+"</Property>"); 
			sbu.append("        </SubRecord>\n");
			sbu.append("    </Collection>\n");
			sbu.append("    <Property Name=\"NextRecordID\">0</Property>\n");
			sbu.append("</Record>\n");	
		}
		firstTable=false;
			// Swapping "|" for "#" before splitting avoids the regex meaning of "|" in
			// String.split; the i-th pin belongs to the i-th table because both follow source
			// order.
			buildJoinInputLinks(sbu, inputPins.replace("|", "#").split("#")[i],tableName);
		}
		// The join output link is written after all input links, so Transformer1OutputLinkName
		// entries exist for every table when its columns are derived.
		buildJoinOutputLink(sbu,mapping,outputPins);
	}
	
	/**
	 * Resolves the link in two steps: the pin id maps to the source transformer's output link
	 * name, and that link name maps to its "stage|pin" partner, both stored by
	 * buildTransformerOutputPin. Example: "VOS3P1" gives "T_AV5S0P4_Link", whose partner is
	 * "V5S0|V5S0P4".
	 */
	private static void buildJoinInputLinks(StringBuilder sbu,String inputStgId,String tableName){
		String joinPartnerLinkName=COMPONENT_LINKS_INFO.get(inputStgId);
		String joinPartner=COMPONENT_LINKS_INFO.get(joinPartnerLinkName);
		// The link name is saved per table so buildJoinOutputLink can derive each column from the
		// link that carries it.
		COMPONENT_LINKS_INFO.put("Transformer1OutputLinkName"+tableName, joinPartnerLinkName);
		sbu.append("<Record Identifier=\""+inputStgId+"\" Readonly=\"0\" Type=\"CustomInput\">\n");
		sbu.append("    <Property Name=\"Name\">"+joinPartnerLinkName+"</Property>\n");
		sbu.append("    <Property Name=\"Partner\">"+joinPartner+"</Property>\n");
		sbu.append("    <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("    <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("    <Property Name=\"LookupFail\">drop</Property>\n");
		sbu.append("    <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("        <SubRecord>\n");
		sbu.append("            <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("            <Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("            <Property Name=\"Value\">0</Property>\n");
		sbu.append("        </SubRecord>\n");
		sbu.append("    </Collection>\n");
		sbu.append("    <Property Name=\"TransactionSize\">0</Property>\n");
		sbu.append("    <Property Name=\"TXNBehaviour\">0</Property>\n");
		sbu.append("    <Property Name=\"EnableTxGroup\">0</Property>\n");
		sbu.append("    <Property Name=\"LinkMinimised\">0</Property>\n");
		sbu.append("</Record>\n");	
	}
	
	/**
	 * Set by buildLookupStageDef and reset by toXML; when true, the target transformer derives its
	 * columns from the lookup output link instead of the join output link.
	 */
	private static boolean LOOKUP_FLAG = false;
	/**
	 * Writes the join output link and its columns: the union of all source tables' columns, with
	 * the join column emitted once under JOIN_COLUMN_NAME. A column name that an earlier table
	 * already used gets the table's position appended, so A.ID and B.ID appear as "ID" and "ID1".
	 */
	private static void buildJoinOutputLink(StringBuilder sbu,MMMapping mapping,String joinOutputStgId) {
		String joinOutputLinkName="Join_Transformer_Link";
		String JoinOutputPartner=partnerStageIdsMap.get("JOINER");
		// The partner's pin is the JOINER id plus the last two characters of the output pin:
		// "VOS3P3" with JOINER "VOS2" gives "VOS2|VOS2P3", the same pin the final transformer
		// computes as its input.
		JoinOutputPartner=JoinOutputPartner+"|"+JoinOutputPartner+joinOutputStgId.substring(joinOutputStgId.length()-2);
		String sourceLinkName="";
		COMPONENT_LINKS_INFO.put("JoinOutputStgId", joinOutputStgId);
		COMPONENT_LINKS_INFO.put("JoinOutputLinkName", joinOutputLinkName);
		COMPONENT_LINKS_INFO.put("JoinOutputPartner", JoinOutputPartner);
		sbu.append("<Record Identifier=\""+joinOutputStgId+"\" Readonly=\"0\" Type=\"CustomOutput\">\n");
		sbu.append("    <Property Name=\"Name\">"+joinOutputLinkName+"</Property>\n");
		sbu.append("    <Property Name=\"Partner\">"+JoinOutputPartner+"</Property>\n");
		sbu.append("    <Collection Type=\"OutputColumn\" Name=\"Columns\">\n");
		// Column name to the complete name of the table that last used it; a name seen before from
		// a different table marks the column as new, which gets the numeric suffix.
		LinkedHashMap<String,String>  listForDuplicates = new LinkedHashMap<String,String> ();
		String linkNameforjoinOutput = "";
		Object[] tbl = sourceTablesMap.keySet().toArray();
		for (int i = 0; i< tbl.length; i++){		
		String sourceTableName = tbl[i].toString();
		MMDBTable sourceTable =  sourceTablesMap.get(sourceTableName);	
		sourceLinkName = COMPONENT_LINKS_INFO.get("Transformer1OutputLinkName"+sourceTableName);
		Object[] columnKeys = null;
		MMDBColumn mmdbColumn = null;
			if(sourceTable!=null){
			  columnKeys =  sourceTable.getColumnMap().keySet().toArray();
			}
			if(columnKeys != null || columnKeys.length > 0) {
				for(int j=0;j<columnKeys.length;j++){					
					mmdbColumn = sourceTable.getColumnMap().get(columnKeys[j]);
					boolean newColumn = false;
						if(mmdbColumn != null){
							String completeTableName = mmdbColumn.getParentTable().getCompleteName();
							String columnName = mmdbColumn.getColumnName();
							if(listForDuplicates.get(mmdbColumn.getColumnName())!=null && !listForDuplicates.get(mmdbColumn.getColumnName()).equals(completeTableName)){
									newColumn = true;
							} 
							listForDuplicates.put(mmdbColumn.getColumnName(), completeTableName);
							if(!columnName.equals("")){
								Object[] joinColumn=null;
								// A column counts as the join column only if its name appears in
								// JoinColumnsInfo and is the entry for its own table's complete
								// name.
								if(JoinColumnsInfo.size()>0 && JoinColumnsInfo.values().contains(columnName) && JoinColumnsInfo.get(mmdbColumn.getParentTable().getCompleteName()).equals(columnName)){
									columnName=JOIN_COLUMN_NAME;
									if(!"".equals(linkNameforjoinOutput))
									{
										continue;
									}
									// The first join column seen fixes the link name used in its
									// derivation; later join columns are skipped by the continue
									// above.
									linkNameforjoinOutput = ("".equals(linkNameforjoinOutput)) ? sourceLinkName : linkNameforjoinOutput;
									sourceLinkName = linkNameforjoinOutput;
								} else {
									sourceLinkName = COMPONENT_LINKS_INFO.get("Transformer1OutputLinkName"+sourceTableName);	
								}
								sbu.append("        <SubRecord>\n");
								// The suffix is the table's position in sourceTablesMap, the same
								// suffix that the source transformers give the clashing column.
								if(newColumn){
									sbu.append("            <Property Name=\"Name\">"+mmdbColumn.getColumnName()+i+"</Property>\n");
								}else{
									sbu.append("            <Property Name=\"Name\">"+mmdbColumn.getColumnName()+"</Property>\n");
								}
								// Conversion and precision follow the same rules as the source
								// stage's columns, using the column's own table environment.
								if(hmDataTypeConversionMap.get(mmdbColumn.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))!=null){
								sbu.append("            <Property Name=\"SqlType\">"+hmDataTypeConversionMap.get(mmdbColumn.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))+"</Property>\n");
								}
								else{
									sbu.append("            <Property Name=\"SqlType\">12</Property>\n");	
								}
							    String tempPrecision = "";
								if (mmDatatypes.contains(mmdbColumn.getDataType().trim().toLowerCase())) {
									tempPrecision = mmdbColumn.getPrecision();
								} else {
									tempPrecision = mmdbColumn.getLength();
								}
								sbu.append("            <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
								sbu.append("            <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
								if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
									sbu.append("            <Property Name=\"Nullable\">1</Property>\n");
								} else {

									sbu.append("            <Property Name=\"Nullable\">0</Property>\n");
								}
								if ("Y".equalsIgnoreCase(mmdbColumn
										.getIdentityFlag())) {
									sbu.append("            <Property Name=\"KeyPosition\">1</Property>\n");
								} else {
									sbu.append("            <Property Name=\"KeyPosition\">0</Property>\n");
								}
								sbu.append("            <Property Name=\"PadChar\"/>\n");
								// The derivation names the column on the source transformer's
								// output link, which carries the suffixed or join name written
								// there.
								if (newColumn) {
									sbu.append("            <Property Name=\"Derivation\">"+sourceLinkName+"."+columnName+i+"</Property>\n");
									sbu.append("            <Property Name=\"Group\">0</Property>\n");
									sbu.append("            <Property Name=\"ParsedDerivation\">"+sourceLinkName+"."+columnName+i+"</Property>\n");
									sbu.append("            <Property Name=\"SourceColumn\">"+sourceLinkName+"."+columnName+i+"</Property>\n");
								}else {
									sbu.append("            <Property Name=\"Derivation\">"+sourceLinkName+"."+columnName+"</Property>\n");
									sbu.append("            <Property Name=\"Group\">0</Property>\n");
									sbu.append("            <Property Name=\"ParsedDerivation\">"+sourceLinkName+"."+columnName+"</Property>\n");
									sbu.append("            <Property Name=\"SourceColumn\">"+sourceLinkName+"."+columnName+"</Property>\n");
								}
								sbu.append("            <Property Name=\"SortKey\">0</Property>\n");
								sbu.append("            <Property Name=\"SortType\">0</Property>\n");
								sbu.append("        </SubRecord>\n");
							}
						}
					}
				}
			}
				
		sbu.append("    </Collection>\n");
		sbu.append("    <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("        <SubRecord>\n");
		sbu.append("            <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("            <Property Name=\"Name\">DiskWriteInc</Property>\n");
		sbu.append("            <Property Name=\"Value\">1048576</Property>\n");
		sbu.append("        </SubRecord>\n");
		sbu.append("        <SubRecord>\n");
		sbu.append("            <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("            <Property Name=\"Name\">BufFreeRun</Property>\n");
		sbu.append("            <Property Name=\"Value\">50</Property>\n");
		sbu.append("        </SubRecord>\n");
		sbu.append("        <SubRecord>\n");
		sbu.append("            <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("            <Property Name=\"Name\">MaxMemBufSize</Property>\n");
		sbu.append("            <Property Name=\"Value\">3145728</Property>\n");
		sbu.append("        </SubRecord>\n");
		sbu.append("        <SubRecord>\n");
		sbu.append("            <Property Name=\"Owner\">APT</Property>\n");
		sbu.append("            <Property Name=\"Name\">QueueUpperSize</Property>\n");
		sbu.append("            <Property Name=\"Value\">0</Property>\n");
		sbu.append("        </SubRecord>\n");
		sbu.append("    </Collection>\n");
		sbu.append("    <Property Name=\"LeftTextPos\">457</Property>\n");
		sbu.append("    <Property Name=\"TopTextPos\">192</Property>\n");
		sbu.append("    <Property Name=\"LinkMinimised\">0</Property>\n");
		sbu.append("</Record>\n");
	}
	
	
	
	
	/**
	 * Writes a transformer record plus its input and output link records, in one of two roles. As
	 * "SOURCE" it reads one source table at position i; as "TARGET" it reads the join or lookup
	 * output and feeds the target. Pin ids are derived so that each partner text written elsewhere
	 * resolves to this stage.
	 */
	private static void buildTransformerStage(StringBuilder sbu,
			MMMapping mapping, int noOfremaining, String type,String sourcePartner,int i,String outputLinkName) {
		String transformerStgId = "";
		String transformerInputPin = "";
		String transformerOutputPin = "";
		int inputPinNumber=0;
		// The TARGET role expects the two or four remaining stages that toXML passes; its stage id
		// and input partner come from entries written by the join or lookup output link.
		if (type.equals("TARGET")) {
			if (noOfremaining == 2) {
				transformerStgId = partnerStageIdsMap.get("JOINER");
				transformerInputPin = COMPONENT_LINKS_INFO
						.get("JoinOutputPartner");
			} else if (noOfremaining == 4) {
				transformerStgId = partnerStageIdsMap.get("LOOKUP");
				transformerInputPin = COMPONENT_LINKS_INFO
						.get("lookupOutputPartner");
			}
			// The final transformer's output pin is fixed at "VOS2P6", and the target database
			// stage reads it back from COMPONENT_LINKS_INFO.
			transformerOutputPin = "VOS2P6";
			// Keeps only the last two characters of the partner, for example "P3" from
			// "VOS2|VOS2P3", so the input pin becomes "VOS2P3".
			transformerInputPin=transformerStgId+transformerInputPin.substring(transformerInputPin.length()-2);
		} else if (type.equals("SOURCE")) {
			transformerStgId = partnerStageIdsMap.get("SOURCE")+i;
			inputPinNumber=i+noOfremaining;
			transformerInputPin=transformerStgId+"P"+inputPinNumber;
			transformerOutputPin=transformerStgId+"P"+(inputPinNumber+2);
		}
		sbu.append("<Record Identifier=\""+transformerStgId+"\" Readonly=\"0\" Type=\"TransformerStage\">\n");
		sbu.append("<Property Name=\"Name\">Transformer_"+transformerStgId+"</Property>\n");
		sbu.append("<Property Name=\"NextID\">7</Property>\n");
		sbu.append("<Property Name=\"InputPins\">"+transformerInputPin+"</Property>\n");
		sbu.append("<Property Name=\"OutputPins\">"+transformerOutputPin+"</Property>\n");
		sbu.append("<Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">TrxGenCache</Property>\n");
		sbu.append("<Property Name=\"Value\">0</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">TrxClassName</Property>\n");
		// The class name repeats the stage id on both sides, for example
		// "VOS2_SSMT_Tmerge_Transformer_VOS2".
		sbu.append("<Property Name=\"Value\">"+transformerStgId+"_SSMT_Tmerge_Transformer_"+transformerStgId+"</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("</Collection>\n");
		sbu.append("<Property Name=\"ValidationStatus\">0</Property>\n");
		sbu.append("<Property Name=\"StageType\">CTransformerStage</Property>\n");
		sbu.append("<Property Name=\"BlockSize\">0</Property>\n");
		sbu.append("<Property Name=\"StageVarsMinimised\">1</Property>\n");
		sbu.append("<Property Name=\"LoopVarsMaximised\">0</Property>\n");
		sbu.append("<Property Name=\"MaxLoopIterations\">0</Property>\n");
		sbu.append("</Record>\n");
        // The input link is written before the output link, and the output link registers the keys
        // that the join input links read later.
        buildTransformerInputPin(sbu,mapping,transformerInputPin,noOfremaining,type,sourcePartner,outputLinkName);
		buildTransformerOutputPin(sbu,mapping,transformerOutputPin,type,i);
	}
	
	/**
	 * Writes the transformer's input link record. For TARGET the partner is derived from the
	 * stored join or lookup output pin by dropping its last two characters and appending the pin
	 * again, so "VOS3P3" gives "VOS3|VOS3P3" and "V4S0P5" gives "V4S0|V4S0P5". For SOURCE the
	 * caller's partner and link name are used as given.
	 */
	private static void buildTransformerInputPin(StringBuilder sbu,
			MMMapping mapping, String transformerInputPin, int noOfRemaining,
			String type,String sourcePartner,String outputLinkName) {
		String transformerInputPartner = "";
		String transformerInputLinkName = "";
		if (type.equals("TARGET")) {
			if (noOfRemaining == 2) {
				transformerInputPartner = COMPONENT_LINKS_INFO
						.get("JoinOutputStgId");
				// Dropping two characters assumes a pin suffix of "P" plus one digit.
				transformerInputPartner = transformerInputPartner.substring(0,
						transformerInputPartner.length() - 2)
						+ "|" + transformerInputPartner;
				transformerInputLinkName = COMPONENT_LINKS_INFO
						.get("JoinOutputLinkName");
			} else if (noOfRemaining == 4) {
				transformerInputPartner = COMPONENT_LINKS_INFO
						.get("LookupOutputstgid");
				transformerInputPartner = transformerInputPartner.substring(0,
						transformerInputPartner.length() - 2)
						+ "|" + transformerInputPartner;
				transformerInputLinkName = COMPONENT_LINKS_INFO
						.get("lookupOutputLinkName");
			}
		} else if (type.equals("SOURCE")) {
			transformerInputPartner=sourcePartner;
			transformerInputLinkName=outputLinkName;
		}
		sbu.append("<Record Identifier=\""+transformerInputPin+"\" Readonly=\"0\" Type=\"TrxInput\">\n");
		sbu.append("<Property Name=\"Name\">"+transformerInputLinkName+"</Property>\n");
		sbu.append("<Property Name=\"Partner\">"+transformerInputPartner+"</Property>\n");
		sbu.append("<Property Name=\"LinkType\">1</Property>\n");
		sbu.append("<Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">RTColumnProp</Property>\n");
		sbu.append("<Property Name=\"Value\">0</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("</Collection>\n");
		sbu.append("<Property Name=\"MultiRow\">0</Property>\n");
		sbu.append("<Property Name=\"LinkMinimised\">0</Property>\n");
		sbu.append("</Record>\n");	
	}
	
	/**
	 * Writes the transformer's output link and its columns, and stores "transformerOutputPin" and
	 * "transformerOutputLinkName", overwriting the previous call's values. The target database
	 * stage reads them, so the final transformer must be the last one written before
	 * buildDrsInputStageDef.
	 */
	private  static void buildTransformerOutputPin(StringBuilder sbu,MMMapping mapping,String transformerOutputPin,String type,int i){
		String transformerPartner = "";
		String targetTableName = "";
		String transformerLinkName = "";
		String sourceLinkName="";
		MMDBTable srcTable = null;
		if (type.equals("TARGET")) {
			// The target transformer sends to the TRANSFORMER partner, giving "VOS1|VOS1P0", the
			// input pin of the first target database stage.
			transformerPartner = partnerStageIdsMap.get("TRANSFORMER");
			transformerPartner = transformerPartner + "|"
					+ transformerPartner + "P0";
			// Only the first target table's name is used in the output link name.
			targetTableName = targetTablesMap.keySet().toArray()[0]
					.toString();
			transformerLinkName = "T_" + targetTableName
					+ transformerOutputPin + "_Link";
			sourceLinkName =  COMPONENT_LINKS_INFO
					.get("JoinOutputLinkName");
			
		} else if (type.equals("SOURCE")) {
			// A source transformer at position i sends to the join stage's input pin i+1, so
			// position 0 gives "VOS3|VOS3P1".
			transformerPartner = partnerStageIdsMap.get("TRANSFORMER1");
			transformerPartner = transformerPartner + "|"
					+ transformerPartner + "P" + (i+1);
			String sourceTableName = sourceTablesMap.keySet().toArray()[i]
					.toString();
			srcTable=sourceTablesMap.get(sourceTableName);
			transformerLinkName = "T_" + sourceTableName
					+ transformerOutputPin + "_Link";
			sourceLinkName = "S_" + sourceTableName + "_Link";
			// Records the "stage|pin" partner of this output under its link name, for example
			// "V5S0|V5S0P4".
			String JoinPartnerId=transformerOutputPin.substring(0, transformerOutputPin.length()-2)+"|"+transformerOutputPin;
			// Maps the join input pin to this link's name; buildJoinInputLinks uses the pin id to
			// find it.
			COMPONENT_LINKS_INFO.put(partnerStageIdsMap.get("TRANSFORMER1") + "P" + (i+1),transformerLinkName);
			COMPONENT_LINKS_INFO.put(transformerLinkName,JoinPartnerId); //join OutputPartnerId for sourcetransformer
		}
		COMPONENT_LINKS_INFO.put("transformerOutputPin", transformerOutputPin);
		COMPONENT_LINKS_INFO.put("transformerOutputLinkName", transformerLinkName);
		sbu.append("<Record Identifier=\""+transformerOutputPin+"\" Readonly=\"0\" Type=\"TrxOutput\">\n");
		sbu.append("<Property Name=\"Name\">"+transformerLinkName+"</Property>\n");
		sbu.append("<Property Name=\"Partner\">"+transformerPartner+"</Property>\n");
		sbu.append("<Property Name=\"Reject\">0</Property>\n");
		sbu.append("<Property Name=\"ErrorPin\">0</Property>\n");
		sbu.append("<Property Name=\"RowLimit\">0</Property>\n");
		sbu.append("<Collection Type=\"OutputColumn\" Name=\"Columns\">\n");
		// Target columns come from the mapping's transformations, source columns from the source
		// table's column map.
		if (type.equals("TARGET")) {
			buildTransformerOutputColumnsForTarget(sbu,mapping,sourceLinkName);
		} else if (type.equals("SOURCE")) {
			buildTransformerOutputColumnsForSource(sbu,srcTable, sourceLinkName,mapping,i);
		}
		sbu.append("</Collection>\n");
		sbu.append("<Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">DiskWriteInc</Property>\n");
		sbu.append("<Property Name=\"Value\">1048576</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">BufFreeRun</Property>\n");
		sbu.append("<Property Name=\"Value\">50</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">MaxMemBufSize</Property>\n");
		sbu.append("<Property Name=\"Value\">3145728</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("<SubRecord>\n");
		sbu.append("<Property Name=\"Owner\">APT</Property>\n");
		sbu.append("<Property Name=\"Name\">QueueUpperSize</Property>\n");
		sbu.append("<Property Name=\"Value\">0</Property>\n");
		sbu.append("</SubRecord>\n");
		sbu.append("</Collection>\n");
		sbu.append("<Property Name=\"LeftTextPos\">704</Property>\n");
		sbu.append("<Property Name=\"TopTextPos\">152</Property>\n");
		sbu.append("<Property Name=\"LinkMinimised\">0</Property>\n");
		sbu.append("</Record>\n");
		
	}
	
	
	/**
	 * Writes one output column for each transformation that reaches a new target column, fed by
	 * the first valid input column. The derivation is the input column on the join or lookup
	 * output link, optionally wrapped in the cleaned business rule. Suffixed and join-column names
	 * are resolved so they match the names the upstream links actually carry.
	 */
	private static void buildTransformerOutputColumnsForTarget(StringBuilder sbu,MMMapping mapping,String sourceLinkName)
	{
		String columnName = "";
		String completeName = "";
		// Once a lookup stage has been written, derivations point at "Lookup_Transformer_Link"
		// rather than the join output link passed in.
		if(LOOKUP_FLAG){
		sourceLinkName = COMPONENT_LINKS_INFO
				.get("lookupOutputLinkName");
		}
		MMDBColumn srcCol = null;
		MMDBColumn tgtCol = null;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		for (MMMappingTransformation transformation : mapping.getTransformations()) {
			boolean newColumn = false;
			boolean suffixedName = false;
			columnName = "";
			srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());
			tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
			completeName = tgtCol.getParentTable().getCompleteName()+"."+tgtCol.getColumnName();
			// Looks for a suffixed name that the source transformer stored for this column and its
			// own table. Example: if COMPONENT_LINKS_INFO maps "ID1" to "db.B", an input column
			// B.ID is derived as "ID1".
			for(int i=0;srcCol!=null && i<sourceTablesMap.keySet().size();i++){
				
			if(!newColumn &&(COMPONENT_LINKS_INFO.get(srcCol.getColumnName()+i) !=null) && COMPONENT_LINKS_INFO.get(srcCol.getColumnName()+i).equals(srcCol.getParentTable().getCompleteName())){
				suffixedName=true;
				columnName = srcCol.getColumnName()+i;
				break;
			} 
			}
			// De-duplication is by the target's complete name plus column name, so two
			// transformations writing the same target column produce one SubRecord, and the first
			// one in transformation order wins.
			newColumn = isNewColumn(listForDuplicates, completeName);
			if(newColumn){
				listForDuplicates.add(tgtCol.getColumnName()); // add the column name
				// The join column is renamed to the shared join name without its trailing "_",
				// matching the single join column on the join output link; "CUST_ID_" becomes
				// "CUST_ID".
				if(srcCol!=null && JoinColumnsInfo.size()>0 && JoinColumnsInfo.values().contains(srcCol.getColumnName()) && JoinColumnsInfo.get(srcCol.getParentTable().getCompleteName()).equals(srcCol.getColumnName())){
					columnName = JOIN_COLUMN_NAME.replaceAll(DatastageUtil_MSST.CONST_ALPHANUMERIC_REPLACEVALUE + "$", "");
				} else if (srcCol!=null && !suffixedName){
					columnName = srcCol.getColumnName();
				}
				sbu.append("<SubRecord>\n");
				listForDuplicates.add(completeName);
				sbu.append("<Property Name=\"Name\">"+tgtCol.getColumnName()+"</Property>\n");
				if (hmDataTypeConversionMap.get(tgtCol.getParentTable()
						.getParentEnvironment().getDBMSType().toLowerCase()
						+ "."
						+ ApplicationUtil
								.replaceDataTypeSpecialCharactersWith(
										tgtCol.getDataType().toLowerCase(), ""))!= null) {
					sbu.append("            <Property Name=\"SqlType\">"+hmDataTypeConversionMap.get(tgtCol
							.getParentTable().getParentEnvironment().getDBMSType().toLowerCase()+ "."
									+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(tgtCol.getDataType().toLowerCase(), ""))+ "</Property>\n");
				} else {
					sbu.append("            <Property Name=\"SqlType\">"+ 12 + "</Property>\n");
				}
				String tempPrecision = "";
				if (mmDatatypes.contains(tgtCol.getDataType().trim().toLowerCase())) {
					tempPrecision = tgtCol.getPrecision();
				} else {
					tempPrecision = tgtCol.getLength();
				}
				sbu.append("<Property Name=\"Precision\">"+ tempPrecision+ "</Property>\n");
				sbu.append("<Property Name=\"Scale\">"+ tgtCol.getScale()+ "</Property>\n");
				if (tgtCol.getNullableFlag().equalsIgnoreCase("Y")) {
					sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
				} else {
					sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
				}
				// The target transformer's columns always get KeyPosition 0, whatever the identity
				// flag.
				sbu.append("<Property Name=\"KeyPosition\">0</Property>\n");
				sbu.append("<Property Name=\"DisplaySize\">0</Property>\n");
				String businessRule = replaceBusinessRule(transformation.getBussinessRule());
				if (srcCol == null) {
					// a target column with no input is fed by its rule alone
					sbu.append("<Property Name=\"Derivation\">"+ rebuildpseudoCode(businessRule)+ "</Property>\n");
					sbu.append("<Property Name=\"ParsedDerivation\">"+ rebuildpseudoCode(businessRule)+ "</Property>\n");
				} else if ((BUSINESS_RULE_CONSTRAINT_FLAG) && (businessRule != null) && (businessRule.length() > 0)){
					String pseudoCode=rebuildpseudoCode(businessRule);
					sbu.append("<Property Name=\"Derivation\">"+ pseudoCode+ "("+sourceLinkName+"."+ columnName + ")</Property>\n");
					sbu.append("<Property Name=\"ParsedDerivation\">"+ pseudoCode+ "("+ sourceLinkName+ "."+ columnName + ")"+ "</Property>\n");
				} else {
					sbu.append("<Property Name=\"Derivation\">"+ sourceLinkName+ "."+ columnName + "</Property>\n");
					sbu.append("<Property Name=\"ParsedDerivation\">"+ sourceLinkName+ "."+ columnName+ "</Property>\n");
				}
				sbu.append("<Property Name=\"Group\">0</Property>\n");
				// A target column without an input column gets an empty SourceColumn.
				sbu.append("<Property Name=\"SourceColumn\">"+ (srcCol == null ? "" : sourceLinkName+ "."+ columnName) + "</Property>\n");
				sbu.append("<Property Name=\"PadChar\"/>\n");
				sbu.append("</SubRecord>\n");
			}
		}
	}
	
	/**
	 * Writes one source transformer's output columns, one for each column of the source table. It
	 * records in COMPONENT_LINKS_INFO which table owns each column name, adding the table's
	 * position when another table already claimed the name, and renames the join column to the
	 * shared join name. Those entries feed the join output, lookup output and target columns that
	 * are written later.
	 */
	private static void buildTransformerOutputColumnsForSource(StringBuilder sbu, MMDBTable srcTable, String sourceLinkName,MMMapping mapping,int i) {
		MMColumnMap colMap = srcTable.getColumnMap();
		MMDBColumn srcColumn = null;
		boolean newColumn = false;
		ArrayList listForDuplicates = new ArrayList();
		MMMappingTransformation transformation = null;
		Object[] joinColumn=null;
		Object[] columnKeys = colMap.keySet().toArray();
		// When a join condition exists, the source table must be named in it; otherwise an
		// IllegalArgumentException stops the export.
		if(JoinColumnsInfo.size()>0){
			joinColumn=JoinColumnsInfo.values().toArray();
			if(!JoinColumnsInfo.containsKey(srcTable.getCompleteName())){
				throw new IllegalArgumentException("The join condition names no column of "+srcTable.getCompleteName());
			}
		}
		for (int j = 0; j < columnKeys.length; j++) {
			String columnName = columnKeys[j].toString();
			srcColumn = colMap.get(columnName);
			// The column's transformation for this mapping id supplies the business rule used for
			// the derivation below.
			transformation = srcColumn.getTransformation(mapping.getMappindId());
			
			columnName = srcColumn.getColumnName();
			// Column names share COMPONENT_LINKS_INFO with pin and link keys. Example: A (position
			// 0) stores "ID" for "db.A"; then B (position 1) finds "ID" owned by "db.A", so it
			// uses "ID1" and stores "ID1" for "db.B".
			if(COMPONENT_LINKS_INFO.get(columnName)!=null && !COMPONENT_LINKS_INFO.get(columnName).equals(srcTable.getCompleteName())){
				columnName = columnName+i;
			}
			COMPONENT_LINKS_INFO.put(columnName, srcTable.getCompleteName());
			// Duplicates within the table are checked by the original column name, ignoring case.
			newColumn = isNewColumn(listForDuplicates, srcColumn
					.getColumnName());
			if (newColumn) {
				listForDuplicates.add(columnName);
				sbu.append("<SubRecord>\n");
				if(JoinColumnsInfo!=null && JoinColumnsInfo.size()>0 && JoinColumnsInfo.get(srcTable.getCompleteName()).equals(srcColumn.getColumnName())){
					// Every source's join column takes the first join column value plus "_": with
					// {"db.A" to "CUST_ID", "db.B" to "ID"}, both become "CUST_ID_", and
					// JOIN_COLUMN_NAME is set to it once.
					columnName=joinColumn[0].toString()+"_";
					JOIN_COLUMN_NAME=("".equals(JOIN_COLUMN_NAME)) ? columnName:JOIN_COLUMN_NAME; 
				}
				sbu.append("<Property Name=\"Name\">"+columnName+"</Property>\n");
				if (hmDataTypeConversionMap.get(srcTable
						.getParentEnvironment().getDBMSType().toLowerCase()
						+ "."
						+ ApplicationUtil
								.replaceDataTypeSpecialCharactersWith(
										srcColumn.getDataType().toLowerCase(),
										"")) != null) {
					sbu.append("            <Property Name=\"SqlType\">"
							+hmDataTypeConversionMap.get(srcTable.getParentEnvironment().getDBMSType()
											.toLowerCase()+ "."
											+ ApplicationUtil.replaceDataTypeSpecialCharactersWith(srcColumn.getDataType().toLowerCase(),""))
									+ "</Property>\n");
				} else {
					sbu.append("            <Property Name=\"SqlType\">"
							+ 12 + "</Property>\n");
				}
				String tempPrecision="";
				if (mmDatatypes.contains(srcColumn.getDataType().trim().toLowerCase())) {
					tempPrecision = srcColumn.getPrecision();
				} else {
					tempPrecision = srcColumn.getLength();
				}
				sbu.append("<Property Name=\"Precision\">"
						+ tempPrecision
						+ "</Property>\n");
				sbu.append("<Property Name=\"Scale\">"
						+ srcColumn.getScale()
						+ "</Property>\n");
				if (srcColumn.getNullableFlag().equalsIgnoreCase("Y")) {
					sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
				} else {
					sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
				}
				sbu
						.append("<Property Name=\"KeyPosition\">0</Property>\n");
				sbu
						.append("<Property Name=\"DisplaySize\">0</Property>\n");

				String businessRule = replaceBusinessRule(transformation
						.getBussinessRule());
				// The rule is applied here only when some rule contained "#". The derivation reads
				// the original column name from the source link, because the database output link
				// carries unrenamed names.
				if ((!BUSINESS_RULE_CONSTRAINT_FLAG)
						&& businessRule != null
						&& businessRule.length() > 0) {
					String pseudoCode=rebuildpseudoCode(businessRule);
					sbu.append("<Property Name=\"Derivation\">"
							+ pseudoCode + "("
							+ sourceLinkName + "."
							+ srcColumn.getColumnName()+ ")</Property>\n");
					sbu.append("<Property Name=\"ParsedDerivation\">"
									+ pseudoCode + "("+ sourceLinkName
									+ "."+ srcColumn.getColumnName()+ ")"+ "</Property>\n");
				} else {
					// Without a rule, or while rules are applied at the target transformer, the
					// column passes through unchanged.
					sbu.append("<Property Name=\"Derivation\">"
							+ sourceLinkName + "."
							+ srcColumn.getColumnName()+ "</Property>\n");
					sbu.append("<Property Name=\"ParsedDerivation\">"
							+ sourceLinkName + "."
							+ srcColumn.getColumnName()+ "</Property>\n");
				}
				sbu.append("<Property Name=\"Group\">0</Property>\n");
				sbu.append("<Property Name=\"SourceColumn\">"
						+ sourceLinkName + "."
						+ srcColumn.getColumnName()
						+ "</Property>\n");
				sbu.append("<Property Name=\"PadChar\"/>\n");
				sbu.append("</SubRecord>\n");
			}
		}
	}
	
	/**
	 * Writes a database stage record and an input link record for each target table in first-seen
	 * order, with connection properties taken from the table's environment.
	 */
	private static void buildDrsInputStageDef(StringBuilder sbu, MMMapping mapping) {
		Object[] targetTables=targetTablesMap.keySet().toArray();
		for(int i=0;i<targetTables.length;i++){
			String tableName=targetTables[i].toString();
			String DrsStageId=targetStageIdsMap.get(tableName);
			// The input pin is the stage id plus "P" and the table's position: the first target
			// gives "VOS1P0", which is the partner the final transformer's output names.
			String DrsInputStageId=targetStageIdsMap.get(tableName)+"P"+i;
			MMDBTable mmdbTable=targetTablesMap.get(tableName);
			sbu.append("<Record Identifier=\""+DrsStageId+"\" Readonly=\"0\" Type=\"CustomStage\">");
			// Unlike the source stages, this name is written without replacing non-alphanumeric
			// characters.
			sbu.append("<Property Name=\"Name\">"+mmdbTable.getParentEnvironment().getEnvironmentName()+ "_"+tableName+"</Property>"); 
			sbu.append("<Property Name=\"NextID\">2</Property>");
			sbu.append("<Property Name=\"InputPins\">"+DrsInputStageId+"</Property>");
			sbu.append("<Property Name=\"StageType\">DRSPX</Property>");
			sbu.append("<Property Name=\"AllowColumnMapping\">0</Property>");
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
			buildDrsInputLinkPin(sbu,mapping,mmdbTable,DrsInputStageId);
		}
	}
	
	/**
	 * Reads the output pin and link name last stored by buildTransformerOutputPin, which belong to
	 * the final transformer when toXML keeps its order, and turns "VOS2P6" into the partner
	 * "VOS2|VOS2P6".
	 */
	private static void buildDrsInputLinkPin(StringBuilder sbu, MMMapping mapping,MMDBTable mmdbTable,String InputStageId) {
		String DRSInputLinkName = COMPONENT_LINKS_INFO.get("transformerOutputLinkName");
		String DRSInputPartner = COMPONENT_LINKS_INFO.get("transformerOutputPin");
		// Drops the two-character pin suffix to get the partner's stage id.
		DRSInputPartner=DRSInputPartner.substring(0, DRSInputPartner.length()-2)+"|"+DRSInputPartner;
		sbu.append("        <Record Identifier=\""+InputStageId+"\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+DRSInputLinkName+"</Property>\n");
		sbu.append("          <Property Name=\"Partner\">"+DRSInputPartner+"</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
		sbu.append("            <Property Name=\"ConditionNotMet\">continue</Property>\n");
		sbu.append("            <Property Name=\"LookupFail\">drop</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		String tableName="";
		// The same "oracle" check as for the source tables decides whether the name is bracketed
		// with its schema.
		if(!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
			tableName="["+mmdbTable.getSchemaName()+"].["+mmdbTable.getTableName()+"]";
		}else{
			tableName=mmdbTable.getTableName();	
		}
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+tableName+"</Property>\n");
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
		// USERSQL, the create and drop DDL and the other values below are fixed texts; only the
		// table name in USERSQL varies.
		sbu.append("                   <Property Name=\"Value\">INSERT INTO ("+mmdbTable.getTableName()+") VALUES (?)</Property>\n");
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
	

	
	/**
	 * Writes the lookup stage and its two inputs (from the join and from the lookup table), the
	 * lookup table's source stage and the lookup output link. The map holds at most one entry, and
	 * the table is fetched by the fixed lookup stage id, so the loop runs at most once.
	 */
	private static void buildLookupStageDef(StringBuilder sbu, MMMapping mapping){
		// Set even when the map is empty, so the target transformer then still derives its columns
		// from the lookup output link name.
		LOOKUP_FLAG = true;
		if(lookUpTablesMap.size()>0){
			for(int i=0;i<lookUpTablesMap.size();i++){
				String lookupStageId=lookupStageIdsMap.get("lookupStageId");
				MMDBTable lookUpTable=lookUpTablesMap.get(lookupStageId);
				// With i at 0 the pins are inputs "V4S0P3|V4S0P4" and output "V4S0P5"; "V4S0P3"
				// matches the join output partner computed in buildJoinOutputLink.
				String inputPins=lookupStageId+"P"+(i+3)+"|"+lookupStageId+"P"+(i+4);
				String outputPins=lookupStageId+"P"+(i+5);
				// Named from the environment ("Lookup" for the table built in
				// findALLLookupsPERTable), the table name and "_Lookup", with non-alphanumerics
				// replaced by "_".
				String lookupStageName=replaceNonAlphaNumericWith(lookUpTable.getParentEnvironment().getEnvironmentName()+"_"+lookUpTable.getTableName()+"_Lookup", CONST_ALPHANUMERIC_REPLACEVALUE);
				sbu.append("        <Record Identifier=\""+lookupStageId+"\" Type=\"CustomStage\" Readonly=\"0\">\n");
				sbu.append("            <Property Name=\"Name\">"+lookupStageName+"</Property>\n");
				sbu.append("            <Property Name=\"NextID\">4</Property>\n");
				sbu.append("            <Property Name=\"InputPins\">"+inputPins+"</Property>\n");
				sbu.append("            <Property Name=\"OutputPins\">"+outputPins+"</Property>\n");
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
				sbu.append("<Property Name=\"Owner\">APT</Property>");
				sbu.append("<Property Name=\"Name\">RefKeysUsed</Property>");
				String link="";
				// RefKeysUsed lists, for each lookup-table column that some transformation looks
				// up on, "S_<table>_Link.<column>" with a leading "|". Example:
				// "Join_Transformer_Link.CUST_ID" contributes "|S_REF_Link.CUST_ID".
				for(int columnIndex=0;columnIndex<lookUpTable.getColumnMap().keySet().toArray().length;columnIndex++){
					MMDBColumn column=lookUpTable.getColumnMap().get(lookUpTable.getColumnMap().keySet().toArray()[columnIndex]);
					 String keyLink=returnLookUpOnColumn(lookUpTable,column,mapping);
					 if(!"".equals(keyLink)){
						// Splitting on an escaped dot takes the text after the first dot, which is
						// the input column name.
						link=link+"|S_"+lookUpTable.getTableName()+"_Link."+keyLink.split("\\.")[1]; 
					}
				}
				sbu.append("<Property Name=\"Value\">"+link+"</Property>");
				sbu.append("                </SubRecord>\n");
				sbu.append("                <SubRecord>\n");
				sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
				sbu.append("                    <Property Name=\"Name\">LookupOperator</Property>\n");
				sbu.append("                    <Property Name=\"Value\">lookup</Property>\n");
				sbu.append("                </SubRecord>\n");
				sbu.append("            </Collection>\n");
				sbu.append("        </Record>\n");
				COMPONENT_LINKS_INFO.put("LookupStageLinkName", lookupStageName);
				// The first input pin is fed by the join output and the second by the lookup
				// table's source stage.
				String[] inp=inputPins.replace("|", "#").split("#");
				buildLookupInputLinkFromJoin(sbu,mapping,inp[0]);
				buildLookupInputLinkFromLKPTable(sbu,mapping,inp[1],lookUpTable);
				buildLookupSRCInputStage(sbu,mapping,inp[1],lookUpTable);
				buildLookupOutputPin(sbu,mapping,lookUpTable,outputPins);
			}
		}
	}
	
	/**
	 * Writes the database stage that reads the lookup table, with fixed id "V2S0" and output pin
	 * "V2S0P1", and partners it with the lookup stage's second input pin. Example: "V4S0P4" gives
	 * the partner "V4S0|V4S0P4".
	 */
	private static void buildLookupSRCInputStage(StringBuilder sbu,MMMapping mapping,String inputpin,MMDBTable lookupTable){
		String sourceLookupStgId=lookupStageIdsMap.get("lookupLKPStageId");
		String sourceLookupPartner=inputpin.substring(0, inputpin.length()-2)+"|"+inputpin;
		String sourceLookupStageName=replaceNonAlphaNumericWith(lookupTable.getParentEnvironment().getEnvironmentName()+"_"+lookupTable.getTableName(), CONST_ALPHANUMERIC_REPLACEVALUE);
		String sourceLookupOutputId=sourceLookupStgId+"P1";
		sbu.append("        <Record Identifier=\""+sourceLookupStgId+"\" Type=\"CustomStage\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+sourceLookupStageName+"</Property>\n");
		sbu.append("            <Property Name=\"NextID\">1</Property>\n");
		sbu.append("            <Property Name=\"OutputPins\">"+sourceLookupOutputId+"</Property>\n");
		// Job type "3" gives stage type DRSPX; the server job type "0" gives DRS.
		if(DatastageUtil_MSST.DSTG_JOBTYPE_ID.equalsIgnoreCase("3")){
			sbu.append("            <Property Name=\"StageType\">DRSPX</Property>\n");
		}else{
			sbu.append("            <Property Name=\"StageType\">DRS</Property>\n");
		}
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">RDBMS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+lookupTable.getParentEnvironment().getDBMSType()+"</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">DATABASE</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+lookupTable.getParentEnvironment().getHostAddress()+"|"+lookupTable.getParentEnvironment().getHostPort()+"|"+lookupTable.getParentEnvironment().getDBMSName()+"</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERID</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+lookupTable.getParentEnvironment().getDbUserName()+"</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">PASSWORD</Property>\n");
		sbu.append("                   <Property Name=\"Value\">"+lookupTable.getParentEnvironment().getDbPassword()+"</Property>\n");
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
		buildSourceLookupOutputPin(sbu,mapping,sourceLookupOutputId,lookupTable,sourceLookupPartner);
		
	}
	
	/**
	 * Writes the lookup source stage's output link and its columns. Key columns are marked from
	 * the identity flag or from a lookup-on match, and the match also writes the key expression
	 * that points at the join output column.
	 */
	private static void buildSourceLookupOutputPin(StringBuilder sbu, MMMapping mapping,String outputPinId, MMDBTable lookupTable,String sourceLookupPartner) {
		sbu.append("        <Record Identifier=\""+outputPinId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+"S_"+lookupTable.getTableName()+"_Link"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"+sourceLookupPartner+"</Property>\n");
		sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
		String tableName="";
		if(!lookupTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")){
			tableName="["+lookupTable.getSchemaName()+"].["+lookupTable.getTableName()+"]";
		}else{
			tableName=lookupTable.getTableName();	
		}
		sbu.append("                   <Property Name=\"Value\">"+ tableName +"</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
		sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
		// When the mapping uses an SQL extract query, GENSQL is "No"; the USERSQL value is still
		// "SELECT * FROM" the table.
		if (mapping.isUseSQLExtractQuery()) {
			sbu.append("                   <Property Name=\"Value\">No</Property>\n");
		} else {
			sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
		}
		sbu.append("               </SubRecord>\n");
		sbu.append("               <SubRecord>\n");
		sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
		sbu.append("                   <Property Name=\"Value\">SELECT * FROM "+lookupTable.getTableName()+"</Property>\n");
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
		MMColumnMap colMap = lookupTable.getColumnMap();
		MMDBColumn mmdbColumn = null;
		ArrayList listForDuplicates = new ArrayList();
		boolean newColumn = false;
		Iterator itrCol = colMap.values().iterator();
		while (itrCol.hasNext()) {
			mmdbColumn = (MMDBColumn) itrCol.next();
			if (mmdbColumn != null) {
				newColumn = isNewColumn(listForDuplicates, mmdbColumn.getColumnName());
				if (newColumn) {
					int identity = 0;
					listForDuplicates.add(mmdbColumn.getColumnName());
					sbu.append("               <SubRecord>\n");
					String columnName = mmdbColumn.getColumnName();
					sbu.append("                   <Property Name=\"Name\">"+ columnName + "</Property>\n");
					if (mmdbColumn.getDataType() != null
							&& hmDataTypeConversionMap.get(lookupTable
								.getParentEnvironment().getDBMSType()
								.toLowerCase()
								+ "."
								+ ApplicationUtil
										.replaceDataTypeSpecialCharactersWith(
												mmdbColumn.getDataType()
														.toLowerCase(), "")) != null) {
						sbu
								.append("                   <Property Name=\"SqlType\">"
										+ hmDataTypeConversionMap
												.get(lookupTable
														.getParentEnvironment()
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
						sbu.append("                   <Property Name=\"SqlType\">"
								+ 12 + "</Property>\n");
					}
					String tempPrecision = "";
					// Only a data type that is exactly "numeric" after trimming uses the precision
					// here; this stage does not consult mmDatatypes.
					if("numeric".equals(mmdbColumn.getDataType().trim())) {
						tempPrecision = mmdbColumn.getPrecision();
					} else {
						tempPrecision = mmdbColumn.getLength();
					}
					sbu
							.append("                   <Property Name=\"Precision\">"
									+ tempPrecision + "</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">"
							+ mmdbColumn.getScale() + "</Property>\n");
					// A null nullable flag is treated as not nullable here.
					if (mmdbColumn.getNullableFlag() != null
							&& mmdbColumn.getNullableFlag().equalsIgnoreCase(
									"Y")) {
						sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					} else {
						sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					}
					
				    sbu.append("                   <Property Name=\"Derivation\">" + mmdbColumn.getColumnName().trim() + "</Property>\n");
				    // The local identity flag stops a second KeyPosition from being written when
				    // the column is both an identity column and a lookup key.
				    if("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())) {
				    	identity = 1;
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
				    } 
			        // A non-empty result such as "Join_Transformer_Link.CUST_ID" marks this column
			        // as the lookup key and names the join output column it is matched against.
			        String LookupOnColumn = returnLookUpOnColumn(lookupTable,mmdbColumn,mapping);
			        if (!"".equals(LookupOnColumn)) {
						sbu.append("                   <Property Name=\"KeyExpression\">"+LookupOnColumn+"</Property>");
						sbu.append("                   <Property Name=\"PKeyParsedDerivation\">"+LookupOnColumn+"</Property>");
						sbu.append("                   <Property Name=\"PKeySourceColumn\">"+LookupOnColumn+"</Property>");
						if (identity == 0) {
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
	
	/**
	 * Finds the join output column that a lookup-table column is matched on. The first
	 * transformation whose trimmed lookup-on text equals the column name, that has an input column
	 * from a lookup-used table, and whose lookup condition reads "schema.table" of mmdbTable,
	 * gives JoinOutputLinkName plus "." plus that input column's name. The result is "" when
	 * nothing matches.
	 */
	public static String returnLookUpOnColumn(MMDBTable mmdbTable,
			MMDBColumn mmdbColumn, MMMapping mapping) {
		for (MMMappingTransformation transformation : mapping.getTransformations()) {
			if (transformation.getLookupOn().trim().equals(mmdbColumn.getColumnName())) {
				for (int i = 0; i < transformation.getInputColumns().size(); i++) {
					MMDBColumn column = transformation
							.getInputColumns().get(i);
					if (column.getParentTable().isLookupUsed()) {
						// The FROM table of the condition must equal the table's schema and name
						// joined by a dot. Example: "SELECT * FROM dbo.REF WHERE ..." matches
						// schema "dbo" with table "REF".
						if (getLookUptableName(
										transformation.getTransLookupCondition())
										.equals(mmdbTable.getSchemaName() + "."+ mmdbTable.getTableName())) {
							String tableName = column.getParentTable().getTableName();
							String columnName = transformation
									.getOutputColumns().get(i).getColumnName();
							if (tableName.contains(".")) {
								tableName = tableName.substring(tableName
										.lastIndexOf(".") + 1);
							}
							// JoinOutputLinkName must already be stored, so this is called only
							// after buildJoinOutputLink has run.
							return COMPONENT_LINKS_INFO.get("JoinOutputLinkName")+ "." + column.getColumnName();
						}
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Writes the lookup stage's primary input link, fed by the join output: the stored join output
	 * pin "VOS3P3" becomes the partner "VOS3|VOS3P3".
	 */
	private static void buildLookupInputLinkFromJoin(StringBuilder sbu, MMMapping mapping, String inputpin) {
		String linkName=COMPONENT_LINKS_INFO.get("JoinOutputLinkName");
		String partner=COMPONENT_LINKS_INFO.get("JoinOutputStgId");
		partner=partner.substring(0, partner.length()-2)+"|"+partner;
		sbu.append("        <Record Identifier=\""+inputpin+"\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+linkName+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"+partner+"</Property>\n");
		sbu.append("            <Property Name=\"LinkType\">1</Property>\n");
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
	
	/**
	 * Writes the lookup stage's reference input link, named "S_<table>_Link" and partnered with
	 * the lookup source stage's only output pin.
	 */
	private static void buildLookupInputLinkFromLKPTable(StringBuilder sbu,	MMMapping mapping, String inputpin, MMDBTable lookupTable) {
		String lookupSrcPartner=lookupStageIdsMap.get("lookupLKPStageId");//V2S0
		lookupSrcPartner=lookupSrcPartner+"|"+lookupSrcPartner+"P"+1;//V2S0P1
		sbu.append("        <Record Identifier=\""+inputpin+"\" Type=\"CustomInput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+"S_"+lookupTable.getTableName()+"_Link"+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"+lookupSrcPartner+"</Property>\n");
		// LinkType 2 here, where the primary input from the join uses 1.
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
	
	/**
	 * Writes the lookup output link that feeds the final transformer, listing every source table's
	 * columns with the join column once. Columns whose transformation has a lookup column are
	 * derived from the lookup source link; the others pass through from the join output link.
	 */
	private static void buildLookupOutputPin(StringBuilder sbu, MMMapping mapping, MMDBTable lookupTable, String lookupOutputStgId) {
		String lookupOutputLinkName="Lookup_Transformer_Link";
		String lookupPartner=partnerStageIdsMap.get("LOOKUP");
		// The partner "VOS2|VOS2P3" is the input pin that the final transformer computes from the
		// stored lookupOutputPartner.
		lookupPartner=lookupPartner+"|"+lookupPartner+"P3";
		String joinOutputLinkName=COMPONENT_LINKS_INFO.get("JoinOutputLinkName");
		String lookupSourceLinkName="S_"+lookupTable.getTableName()+"_Link";
		// These three keys are read by the final transformer's stage, input link and output
		// columns.
		COMPONENT_LINKS_INFO.put("LookupOutputstgid", lookupOutputStgId);
		COMPONENT_LINKS_INFO.put("lookupOutputLinkName", lookupOutputLinkName);
		COMPONENT_LINKS_INFO.put("lookupOutputPartner", lookupPartner);
		sbu.append("        <Record Identifier=\""+lookupOutputStgId+"\" Type=\"CustomOutput\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"+lookupOutputLinkName+"</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"+lookupPartner+"</Property>\n");
		sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
		Object[] sourceTableKeySet = sourceTablesMap.keySet().toArray();
		MMDBColumn mmdbColumn=null;
		Set<String> listForDuplicates = new HashSet<String>();
		boolean firstJoinColumn=true;
		for(int i=0;i<sourceTableKeySet.length;i++){
			String sourceTableName = sourceTableKeySet[i].toString();
			MMDBTable mmdbTable= sourceTablesMap.get(sourceTableName);
			MMColumnMap columnMap = mmdbTable.getColumnMap();
			Object[] columnKeys = columnMap.keySet().toArray();
			mmdbColumn=null;
			MMMappingTransformation transformation=null;
			for(int j=0;j<columnKeys.length;j++){					
				mmdbColumn = columnMap.get(columnKeys[j]);
				transformation=mmdbColumn.getTransformation(mapping.getMappindId());
				String columnName=mmdbColumn.getColumnName();
				// The first join column seen is emitted under JOIN_COLUMN_NAME without its "_"
				// ("CUST_ID_" becomes "CUST_ID"); later join columns are skipped.
				if (JoinColumnsInfo.size()>0 &&JoinColumnsInfo.values().contains(columnName) && JoinColumnsInfo.get(mmdbColumn.getParentTable().getCompleteName()).equals(columnName)) {
					 if(firstJoinColumn) {
					 columnName=JOIN_COLUMN_NAME.replaceAll("_$", "");
					 }
					 if(!firstJoinColumn) {
					 continue;
					 }
					firstJoinColumn=false;
				} else {
					columnName=mmdbColumn.getColumnName();
				}
				// A name already listed takes the table's position as a suffix when the source
				// transformer stored that suffixed name for this table: "ID" from B at position 1
				// becomes "ID1".
				if (listForDuplicates.contains(columnName) && COMPONENT_LINKS_INFO.get(columnName + i).equals(mmdbTable.getCompleteName())) {
					columnName = columnName + i;
				}
					listForDuplicates.add(columnName);
					sbu.append("               <SubRecord>\n");
					sbu.append("                   <Property Name=\"Name\">"+columnName+"</Property>\n");
					// The conversion key uses the lookup table's DBMS type for every column here,
					// including columns of the source tables.
					if(hmDataTypeConversionMap.get(lookupTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))!=null){
					sbu.append("                   <Property Name=\"SqlType\">"+hmDataTypeConversionMap.get(lookupTable.getParentEnvironment().getDBMSType().toLowerCase()+"."+ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))+"</Property>\n");
					}
					else{
						sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
					}
					String tempPrecision="";
					if("numeric".equals(mmdbColumn.getDataType().trim())) {
						tempPrecision = mmdbColumn.getPrecision();
					} else {
						tempPrecision = mmdbColumn.getLength();
					}
					sbu.append("                   <Property Name=\"Precision\">"+tempPrecision+"</Property>\n");
					sbu.append("                   <Property Name=\"Scale\">"+mmdbColumn.getScale()+"</Property>\n");
					if (mmdbColumn.getNullableFlag()!=null && mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
						sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
					} else {
						sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
					}
					// A non-empty lookup column on the column's transformation makes the value
					// come from the lookup table's link, for example "S_REF_Link.NAME".
					if(transformation.isLookupUsed() && !"".equals(transformation.getLookupColumn())){
						sbu.append("                   <Property Name=\"Derivation\">"+lookupSourceLinkName+"."+transformation.getLookupColumn().trim()+"</Property>\n");
						sbu.append("                   <Property Name=\"ParsedDerivation\">"+lookupSourceLinkName+"."+transformation.getLookupColumn()+"</Property>\n");
						sbu.append("                   <Property Name=\"SourceColumn\">"+lookupSourceLinkName+"."+transformation.getLookupColumn()+"</Property>\n");
					} else {
						sbu.append("                   <Property Name=\"Derivation\">"+joinOutputLinkName+"."+columnName.trim()+"</Property>\n");
						sbu.append("                   <Property Name=\"ParsedDerivation\">"+joinOutputLinkName+"."+columnName+"</Property>\n");
						sbu.append("                   <Property Name=\"SourceColumn\">"+joinOutputLinkName+"."+columnName+"</Property>\n");
					}
					if(mmdbColumn.getIdentityFlag()!=null && mmdbColumn.getIdentityFlag().equalsIgnoreCase("Y")){
						sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
					} else {
						sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
					}
					sbu.append("                   <Property Name=\"PadChar\"/>\n");
					sbu.append("               </SubRecord>\n");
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
	
	
	
	
	/**
	 * Builds a single lookup table from the transformations that have a non-blank lookup
	 * condition. The table name comes from the first such condition's FROM clause, and columns
	 * accumulate from all of them: the lookup column is typed like the first valid output column,
	 * and the lookup-on column like the first valid input column. It also fixes the lookup stage
	 * ids "V4S0" and "V2S0" that the lookup writers read.
	 */
	private static LinkedHashMap findALLLookupsPERTable(
			MMMapping mapping, MMDBTable mmdbtable) {
		// These fixed ids are the keys that buildLookupStageDef and the lookup source writers read
		// back.
		lookupStageIdsMap.put("lookupStageId","V4S0");
		lookupStageIdsMap.put("lookupLKPStageId","V2S0");
		LinkedHashMap lookupTabs = new LinkedHashMap();
		String lookupTableName="";
		String lookUpColumn="";
		MMDBTable lookTab=null;
		MMDBColumn srcCol = null;
		MMDBColumn tgtCol = null;
		MMMappingTransformationMap transformationMap = mapping.getTransformations();
		for(int i=0;i<transformationMap.size();i++){
			MMMappingTransformation transformation = transformationMap.get(i);
			String lookupCondition = transformation.getTransLookupCondition();
			// Null, empty and whitespace-only conditions are skipped.
			if(lookupCondition != null && !lookupCondition.equals("") && lookupCondition.trim().length() > 0) {
				tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
				srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());							
				lookupTableName=getLookUptableName(lookupCondition);
				lookUpColumn=transformation.getLookupColumn();
				// The table is created once, from the first condition found, and later conditions
				// only add columns to it.
				if(lookTab==null){
					// schema-qualified name: split into schema and table
					if(lookupTableName.split("\\.").length>1){
						lookTab=new MMDBTable(mapping.getMappingUtil(), lookupTableName.split("\\.")[1]);
						lookTab.setSchemaName(lookupTableName.split("\\.")[0]);
					}else{
						lookTab=new MMDBTable(mapping.getMappingUtil(), lookupTableName);
					}	
				// The environment named "Lookup" supplies the environment name used in the lookup
				// stage names.
				MMDBEnvironment env=new MMDBEnvironment(mapping.getMappingUtil(), "Lookup");
				lookTab.setParentEnvironment(env);
				}
				// An empty lookup column adds no column; when the lookup-on name equals the lookup
				// column, it is added only once.
				if(!"".equals(lookUpColumn)){
					MMDBColumn col = new MMDBColumn(mapping.getMappingUtil(),lookUpColumn);
					if (tgtCol!= null) {
						col.setPrecision(tgtCol.getPrecision());
						col.setLength(tgtCol.getLength());
						col.setDataType(tgtCol.getDataType());
						col.setScale(tgtCol.getScale());
					}
					lookTab.addColumn(col);
				}
				if(!transformation.getLookupOn().equals(lookUpColumn)){
					MMDBColumn col = new MMDBColumn(mapping.getMappingUtil(),transformation.getLookupOn());
					if(srcCol!=null){
						col.setPrecision(srcCol.getPrecision());
						col.setLength(srcCol.getLength());
						col.setDataType(srcCol.getDataType());
						col.setScale(srcCol.getScale());
					}
					lookTab.addColumn(col);
				}
			}
		}
		// The result holds exactly one entry under "V4S0"; its value is null when no
		// transformation has a lookup condition.
		lookupTabs.put(lookupStageIdsMap.get("lookupStageId"), lookTab);
		
		if(lookupTabs.size()>0) {
			return lookupTabs;
		}
		return null;
	}
	
	/**
	 * Returns the whitespace-separated token that follows the first "FROM", matched without regard
	 * to case; "select a from dbo.REF where x=1" gives "dbo.REF". Returns "" when there is no
	 * FROM. A FROM as the last token indexes past the array and throws.
	 */
	public static String getLookUptableName(String sql){
		String lkpTblName="";
		String[] lkpCondition=sql.split("\\s+");
		for(int i=0;i<lkpCondition.length;i++){
			if(lkpCondition[i].equalsIgnoreCase("FROM")){
				lkpTblName = lkpCondition[i+1];
				break;
			}
		}
		return lkpTblName;
	}
	private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP = new LinkedHashMap<String, String>();
	/**
	 * Shared registry for the whole build. It maps pin ids to link names, link names to
	 * "stage|pin" partners, fixed keys such as "JoinOutputLinkName" to stored values, and column
	 * names to the complete name of the table that owns them. Keys of all these kinds share one
	 * namespace.
	 */
	private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
	private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP = new LinkedHashMap<String, MMDBColumn>();
	/**
	 * Removes each literal "(#1)" and then escapes the text for XML. "UPPER(#1)" becomes "UPPER",
	 * which the callers wrap as "UPPER(link.column)"; other markers such as "(#2)" are kept. A
	 * null rule throws.
	 */
	public static String rebuildpseudoCode(String pseudoCode){
		
		if(pseudoCode.contains("#")){
			pseudoCode=pseudoCode.replace("(#1)", "");
		}
		// escaped for the XML that the derivation goes into
		return pseudoCode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		
	}
	/**
	 * Replaces each character that is not an ASCII letter, digit or dot; "DEV ENV_Order-Items"
	 * with "_" gives "DEV_ENV_Order_Items". Null is returned as null.
	 */
	public static String replaceNonAlphaNumericWith(String text,
			String replaceWith) {
		if (text != null) {
			text = text.replaceAll("[^A-Za-z0-9.]",replaceWith);
		}
		return text;
	}

}
