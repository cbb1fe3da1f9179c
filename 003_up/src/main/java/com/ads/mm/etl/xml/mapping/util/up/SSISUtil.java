/*
 * Turns one mapping into the text of an SSIS package. toXML loads data-type conversion tables into
 * a static map and reloads the mapping through MMMappingUtil. It then concatenates a fixed header,
 * one OLE DB connection manager per named environment, a single data flow task and a footer.
 * Inside the data flow, each builder walks systems, environments, tables and columns and writes
 * one component kind, and pathToXML then links the components. Components find each other only
 * through refId and lineageId strings built from shared patterns (PARENT_TAG, kind,
 * environment_table), so renaming in one builder means renaming in every builder and path method
 * that rebuilds that string.
 */
package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMEnvironmentMap;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.ads.mm.etl.xml.mapping.MMSystemMap;
import com.icc.util.ApplicationUtil;
import java.util.HashMap;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;

public class SSISUtil {
	/**
	 * Directory prefix for the conversion properties files, set by loadDataTypeConversion before
	 * each load. The file name is appended with no separator, so the value must carry its own
	 * trailing path separator. While it is still null, the composed file name begins with the text
	 * null and opening it fails.
	 */
	private static String DATATYPE_CONVERSION_MAP_FILE_DIR = null;
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS = "SSIS";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_ETL = "ETL";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	/**
	 * Composes to DBTYPE2ETL.properties, a template whose DBTYPE and ETL parts stand for two type
	 * names. loadDataTypeConversionMap builds the same template from a literal and substitutes
	 * both parts, so loading Oracle for SSIS opens Oracle2SSIS.properties in the configured
	 * directory.
	 */
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE
			+ "2" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_ETL
			+ "."
			+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;
	/**
	 * Key of the fallback entry in each conversion table. getDataType, getCodePage, getDataLength,
	 * getExpressionDataType and getCastDataType retry with this key when a data type's entry lacks
	 * the field they need. Every lookup is an exact, case-sensitive string match against the keys
	 * as written in the properties file.
	 */
	private static final String DATATYPE_CONVERSION_MAP_KEY_DEFAULT = "DEFAULT";
	/**
	 * Field keys of each per-data-type map, filled by loadDataTypeConversionMap from a
	 * comma-separated property value in this order: NAME, LENGTH, CODEPAGE, EXPRESSION_DATATYPE,
	 * CAST_DATATYPE. The getters read the fields through string literals with the same text, so
	 * these constants and those literals have to stay equal.
	 */
	private static final String DATATYPE_CONVERSION_MAP_SSIS_NAME = "NAME";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_LENGTH = "LENGTH";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_CODEPAGE = "CODEPAGE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_EXPRESSION_DATATYPE = "EXPRESSION_DATATYPE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_CAST_DATATYPE = "CAST_DATATYPE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DELIMITER = ",";
	/**
	 * Last-resort values. They equal the literals returned when no entry supplies a field: wstr
	 * from getDataType, the percent sign that makes getDataLength use the column's own length, 0
	 * from getCodePage and getPrecision, System.String from getExpressionDataType and DI_WSTR from
	 * getCastDataType.
	 */
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_DATATYPE = "wstr";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_LENGTH = "%";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_CODEPAGE = "0";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_PRECISION = "0";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_EXPRESSION_DATATYPE = "System.String";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_CAST_DATATYPE = "DI_WSTR";

	public static final String OBJECT_TARGET_WITHOUT_SOURCE = "OBJECT_TARGET_WITHOUT_SOURCE";
	/**
	 * Database type loaded by loadDataTypeConversion alongside Oracle. getConversionMap falls back
	 * to the literal SqlServer table when it receives a null database type, so the constant and
	 * that literal must keep the same spelling for null types to reach this table.
	 */
	public static final String DEFAULT_DB_FOR_CONVERSION = "SqlServer";
	/**
	 * Conversion tables shared by every caller in the JVM. The first key is the dbType passed to
	 * loadDataTypeConversionMap, the second the data type exactly as written in the file, the
	 * third a field key such as NAME. Each load replaces the whole table for its dbType, so of the
	 * two loads whose first name is SSIS only the later one, SSIS2Oracle, remains under that key.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, String>>> _hmDataTypeConversionMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	// Keys of the column maps built by parseColumns
	private static String CONST_COLUMN_NAME = "COLUMN_NAME";
	private static String CONST_COLUMN_ALIAS = "COLUMN_ALIAS";
	private static String CONST_TABLE_NAME = "TABLE_NAME";
	/**
	 * Prefix of every component refId in the data flow. It equals the refId of the pipeline
	 * executable written by CreateDataflow plus a backslash, so a source table becomes
	 * Package\Data Flow Task\OLE DB Source - ENV_TABLE.
	 */
	private static String PARENT_TAG = "Package\\Data Flow Task\\";
	/**
	 * Component kind text in source refIds. Several refIds and names are built with the literal
	 * OLE DB Source instead, so the two spellings agree only while this value stays OLE DB.
	 */
	private static String sourceDbType = "OLE DB";
	public static int componentCursor = 1;

	/**
	 * Sets the properties directory, then loads four tables: SqlServer2SSIS, SSIS2SqlServer,
	 * Oracle2SSIS and SSIS2Oracle. Each load throws a RuntimeException if its file can't be read,
	 * and the tables already loaded stay in place. Column types are later converted with the table
	 * whose key equals the environment's DBMS type, so SqlServer and Oracle are the two source
	 * types served here.
	 */
	public void loadDataTypeConversion(String propetyFilePath) {
		DATATYPE_CONVERSION_MAP_FILE_DIR = propetyFilePath;
		loadDataTypeConversionMap(DEFAULT_DB_FOR_CONVERSION,
				DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS);
		loadDataTypeConversionMap(DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS,
				DEFAULT_DB_FOR_CONVERSION);
		loadDataTypeConversionMap("Oracle",
				DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS);
		loadDataTypeConversionMap(DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS,
				"Oracle");
	}

	/**
	 * Produces the whole package text for one mapping. The conversion tables are reloaded on every
	 * call. A fresh MMMappingUtil then fills the mapping by its id, and the filled copy replaces
	 * the argument, so every builder below works on that copy. A failure while filling is rethrown
	 * as RuntimeException and nothing is returned.
	 */
	public String toXML(MMMapping mapping, String propetyFilePath) {
		loadDataTypeConversion(propetyFilePath);
		// Configuration applied before the fill: unused metadata is added for the target side
		// only, and both unique ids and GUIDs are switched on.
		MMMappingUtil mmmUtil = new MMMappingUtil(ApplicationUtil.APP_PATH);
		mmmUtil.setGenerateUniqueId(true);
		mmmUtil.setAddUnsuedMetadata(MMSystemMap.Type.TARGET_MAP, true);
		mmmUtil.setAddUnsuedMetadata(MMSystemMap.Type.SOURCE_MAP, false);
		mmmUtil.setGenerateUniqueId(true);
		mmmUtil.setGenerateGUID(true);
		MMDBTable.setPreserveCount(250);
		MMDBColumn.setPreserveCount(500);
		MMMappingUtil.setPreserveCount(250);

		try {
			mmmUtil.fillMappings(mapping.getMappindId() + "");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		// From here on the mapping returned by mmmUtil for the same id is used instead of the
		// argument that came in.
		mapping = mmmUtil.getMapping(mapping.getMappindId() + "");

		// Section order matters for well-formed output: CreateHeader opens the DTS:Executable root
		// that CreateFooter closes. The connection managers written next are what components name
		// in their connectionManagerID attributes.
		StringBuffer sb = new StringBuffer();
		sb.append(CreateHeader());
		sb.append(CreateConnections(mapping));
		sb.append(CreateDataflow(mapping));
		sb.append(CreateFooter());
		String str = sb.toString();
		sb = null;
		return str;
	}

	// =======================================================CreateHeader
	// Levels=======================================================
	public static StringBuffer CreateHeader() {
		// Writes the XML declaration and opens the package root. All attribute values are fixed,
		// so the header is identical for every mapping; CreateFooter writes the matching close
		// tag.
		StringBuffer ch = new StringBuffer();
		ch.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		ch
				.append("<DTS:Executable DTS:CreationDate=\"08/06/2015 09:32:47\" DTS:CreationName=\"SSIS.Package.3\" DTS:CreatorComputerName=\"ADS\" DTS:CreatorName=\"ADSAdminstrator\" DTS:DTSID=\"{B4AD7811-79AA-44A0-8C71-0951C1E4BF22}\" DTS:ExecutableType=\"SSIS.Package.3\" DTS:LastModifiedProductVersion=\"\" DTS:LocaleID=\"1033\" DTS:ObjectName=\"Package\" DTS:PackageType=\"5\" DTS:refId=\"Package\" DTS:VersionBuild=\"1\" DTS:VersionGUID=\"{0431DF99-6C63-4E7B-B207-A96FE98C05A4}\" xmlns:DTS=\"www.microsoft.com/SqlServer/Dts\">\n");
		return ch;
	}

	// =======================================================CreateConnection
	// Levels=======================================================
	public static StringBuffer CreateConnections(MMMapping mapping) {
		// Writes one OLEDB connection manager per environment name found on either side of the
		// mapping. Its ObjectName and refId are the environment name, and every component
		// connection refers back to it as Package.ConnectionManagers[name], so components and
		// managers must agree on the exact environment name.
		StringBuffer cc = new StringBuffer();
		MMEnvironmentMap mmEnvironmentMap = filterUniqueEnvironment(
				mapping.getSourceSystems().getAllEnvironments(), mapping
						.getTargetSystems().getAllEnvironments());

		Object[] envs = mmEnvironmentMap.values().toArray();

		cc.append("     <DTS:ConnectionManagers>\n");
		// Connection managers appear in the order the filtered map's values() yields them; null
		// entries are skipped.
		for (int i = 0; i < envs.length; i++) {
			MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envs[i];
			if (mmdbEnvironment != null) {
				cc
						.append("          <DTS:ConnectionManager DTS:CreationName=\"OLEDB\" DTS:DTSID=\"{"
								+ mmdbEnvironment.getUUID()
								+ "}\" DTS:ObjectName=\""
								+ mmdbEnvironment.getEnvironmentName()
								+ "\" DTS:refId=\"Package.ConnectionManagers["
								+ mmdbEnvironment.getEnvironmentName()
								+ "]\">\n");
				cc.append("               <DTS:ObjectData>\n");
				// Oracle connection strings carry only the host as Data Source and the provider.
				// The Oracle test here ignores case, while the conversion table lookup keyed by
				// the same DBMS type is case-sensitive.
				if ("Oracle"
						.equalsIgnoreCase(mmdbEnvironment.getDBMSType())) {
					cc
							.append("                    <DTS:ConnectionManager DTS:ConnectionString=\"Data Source="
									+ mmdbEnvironment.getHostAddress()
									+ ";Provider="
									+ getProvider(mmdbEnvironment) + ";\"/>\n");
				} else {
					// Other DBMS types add the DBMS name as Initial Catalog, integrated (SSPI)
					// security and Auto Translate off, so no credentials are written into the
					// package.
					cc
							.append("                    <DTS:ConnectionManager DTS:ConnectionString=\"Data Source="
									+ mmdbEnvironment.getHostAddress()
									+ ";Initial Catalog="
									+ mmdbEnvironment.getDBMSName()
									+ ";Provider="
									+ getProvider(mmdbEnvironment)
									+ ";Integrated Security=SSPI;Auto Translate=False;\"/>\n");
				}
				cc.append("               </DTS:ObjectData>\n");
				cc.append("          </DTS:ConnectionManager>\n");
			}
		}
		cc.append("     </DTS:ConnectionManagers>\n");
		return cc;
	}

	private static String getProvider(MMDBEnvironment mMDBEnvironment) {
		// Oracle, in any case, gets MSDAORA.1. Every other DBMS type gets SQLNCLI11.1, including
		// null, because equalsIgnoreCase returns false for null.
		String retVal = "SQLNCLI11.1";
		if ("Oracle"
				.equalsIgnoreCase(mMDBEnvironment.getDBMSType())) {
			retVal = "MSDAORA.1";
		}
		return retVal;
	}

	/**
	 * Deduplicates each side by name and merges sources, then targets, into one map. The merged
	 * map is then deduplicated again, so an environment named on both sides yields a single
	 * connection manager. When two environments share a name, the last pass keeps the first one
	 * that values() yields.
	 */
	public static MMEnvironmentMap filterUniqueEnvironment(
			MMEnvironmentMap srcEnvironmentMap, MMEnvironmentMap tgtEnvironmentMap) {
		MMEnvironmentMap mmsmRet = new MMEnvironmentMap(null);
		MMEnvironmentMap mmsmUnique = new MMEnvironmentMap(null);

		mmsmRet.putAll(filterUniqueEnvironment(srcEnvironmentMap));
		mmsmRet.putAll(filterUniqueEnvironment(tgtEnvironmentMap));
		mmsmUnique.putAll(filterUniqueEnvironment(mmsmRet));
		return mmsmUnique;
	}

	// drops environments with a blank or already seen name
	public static MMEnvironmentMap filterUniqueEnvironment(
			MMEnvironmentMap environmentMap) {
		MMEnvironmentMap mmsmRet = new MMEnvironmentMap(null);
		Object[] envs = environmentMap.values().toArray();
		for (int i = 0; i < envs.length; i++) {
			MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envs[i];
			// findEnvironment is checked against the map being built, so the first environment
			// with a given name is kept and later ones with that name are skipped. Null entries
			// and blank names are dropped as well.
			if (mmdbEnvironment != null
					&& mmdbEnvironment.getEnvironmentName().trim().length() != 0
					&& mmsmRet.findEnvironment(mmdbEnvironment
							.getEnvironmentName()) == null) {
				mmsmRet.addEnvironment(mmdbEnvironment);
			}
		}
		return mmsmRet;
	}

	// =======================================================CreateFooter
	// Levels=======================================================

	public static StringBuffer CreateFooter() {
		// Writes the PackageFormatVersion property as the last child of the root and closes the
		// DTS:Executable element opened by CreateHeader.
		StringBuffer cf = new StringBuffer();
		cf
				.append("     <DTS:Property DTS:Name=\"PackageFormatVersion\">6</DTS:Property>\n");
		cf.append("</DTS:Executable>\n");
		return cf;
	}

	// =======================================================CreateDataflow
	// Levels=======================================================

	public static StringBuffer CreateDataflow(MMMapping mapping) {
		// Wraps all components in one pipeline executable. Its refId, Package\Data Flow Task, is
		// PARENT_TAG without the trailing backslash, so every component refId sits under it.
		StringBuffer cd = new StringBuffer();

		cd.append("     <DTS:Executables>\n");
		cd
				.append("          <DTS:Executable DTS:CreationName=\"SSIS.Pipeline.3\" DTS:DTSID=\"{456069B6-AF69-4921-9EEA-E452FBA44266}\" DTS:ExecutableType=\"SSIS.Pipeline.3\" DTS:LocaleID=\"-1\" DTS:ObjectName=\"Data Flow Task\" DTS:refId=\"Package\\Data Flow Task\" DTS:TaskContact=\"Performs high-performance data extraction, transformation and loading;Microsoft Corporation; Microsoft SQL Server v10; (C) 2007 Microsoft Corporation; All Rights Reserved;http://www.microsoft.com/sql/support/default.asp;1\">\n");

		cd.append(CreateObjectData(mapping));
		cd.append("          </DTS:Executable>\n");
		cd.append("     </DTS:Executables>\n");
		return cd;
	}

	/**
	 * Writes the pipeline body: all component elements first, in a fixed builder order, then the
	 * paths section built from the mapping's transformations. A builder whose condition isn't met
	 * for any table adds nothing, so components appear only for the parts of the mapping that need
	 * them.
	 */
	public static StringBuffer CreateObjectData(MMMapping mapping) {
		StringBuffer co = new StringBuffer();

		co.append("               <DTS:ObjectData>\n");
		co.append("                    <pipeline version=\"1\">\n");
		co.append("                         <components>\n");
		co.append(sourceToXML(mapping));
		co.append(copyColumnToXML(mapping));
		co.append(targetToXML(mapping));
		co.append(lookupToXML(mapping));
		co.append(transformationToXML(mapping));
		co.append(unionAllToXML(mapping));
		co.append(multiCastToXML(mapping));

		co.append("                         </components>\n");

		co.append(pathToXML(mapping));
		co.append("                    </pipeline>\n");
		co.append("               </DTS:ObjectData>\n");
		return co;
	}
	
	// 2 when the mapping uses an SQL extract query, otherwise 0; always 0 for Oracle
	private static int getAccessMode(MMDBEnvironment mMDBEnvironment, MMMapping mapping) {
		int retVal = mapping.isUseSQLExtractQuery() ? 2
				: 0;
		// The Oracle override wins over the extract-query flag. An Oracle source therefore gets
		// mode 0 even when the mapping has an extract query, while sourceToXML still writes that
		// query into SqlCommand.
		if ("Oracle".equalsIgnoreCase(mMDBEnvironment
				.getDBMSType())) {
			retVal = 0;
		}
		return retVal;
	}

    /**
     * Emits one OLE DB Source component for each table of every named environment on the source
     * side. Its refId, its output refId and its output column refIds (lower-cased column names)
     * are rebuilt as lineage ids by the copy column, lookup, derived column, union and destination
     * builders. Example: environment DW, table dbo.Cust and column CustID give ...OLE DB Source -
     * DW_dbo_Cust.Outputs[OLE DB Source - DW_dbo_Cust Output].Columns[custid].
     */
    public static StringBuffer sourceToXML(MMMapping mapping)
    {
        // mmdbColumn keeps the last non-null column seen in the metadata and error loops. After
        // those loops, its preserved ids supply the refIds of the error output and of its
        // ErrorCode and ErrorColumn columns.
        MMDBTable mmdbTable = null;
        MMDBColumn mmdbColumn = null;
        StringBuffer st = new StringBuffer();
        // Source systems come from the mapping. At each level, a null system, environment, table
        // or column is skipped.
        Object[] sysArr = mapping.getSourceSystems().values().toArray();

        for(int i=0; i < sysArr.length; i++)
        {
            MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
            
            if(mmdbSystem != null)
            {
                Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();

                for(int j=0; j< envArr.length; j++)
                {
                   MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];

                   // Environments with a blank name are skipped here, as in every other builder,
                   // so they get neither components nor a connection manager.
                   if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0)
                   {
                        Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();

                        for(int k=0; k < tabArr.length; k++)
                        {
                            mmdbTable = (MMDBTable)tabArr[k];
                            
                            if(mmdbTable != null)
                            {
                                // Table names pass through replaceInvalidCharacters, so '!', '^'
                                // and '.' become '_' in every refId, name and description built
                                // here.
                                String srcComponentRefId = PARENT_TAG + sourceDbType
                                                + " Source - "
                                                + mmdbEnvironment.getEnvironmentName() + "_"
                                                + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                                
                                // The output refId repeats the component name with Output
                                // appended. Copy column, lookup, union and derived column inputs
                                // use this string plus .Columns[...] as their lineage ids.
                                String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" +
                                                                "OLE DB Source - "
                                                                + mmdbEnvironment.getEnvironmentName() + "_"
                                                                + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output" + "]";

                                //Source Node
                                st.append("                              <component refId=\""
                                        + srcComponentRefId + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" componentClassID=\"{165A526D-D5DE-47"
                                        + "FF-96A6-F8274C19826B}\" description=\"OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" usesDispositions=\"true\" version=\"7\" contactInfo=\"OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + ";Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;7\">\n");

                                //Properties
                                st.append("                                   <properties>\n");
                                st.append("                                        <property name=\"CommandTimeout\" dataType=\"System.Int32\" description=\"The number of seconds before a command times out.  A value of 0 indicates an infinite time-out.\">0</property>\n");
                                // OpenRowset names the table, quoted with its schema for Oracle by
                                // putTableWithScema. SqlCommand below holds the extract query,
                                // converted from HTML to plain text, and only when the mapping
                                // uses one.
                                st.append("                                        <property name=\"OpenRowset\" dataType=\"System.String\" description=\"Specifies the name of the database object used to open a rowset.\">"
                                                                            +putTableWithScema(mmdbEnvironment.getDBMSType(),mmdbTable)
                                                                            +"</property>\n");
                                st.append("                                        <property name=\"OpenRowsetVariable\" dataType=\"System.String\" description=\"Specifies the variable that contains the name of the database object used to open a rowset.\"></property>\n");
                                st.append("                                        <property name=\"SqlCommand\" dataType=\"System.String\" description=\"The SQL command to be executed.\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=10.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">"
                                                                            + (mapping.isUseSQLExtractQuery()? ApplicationUtil.getPlainTextFromHTML(new String[]{mapping.getMappingInfo().getSourceExtractQuery()}) : "")
                                                                            + "</property>\n");
                                st.append("                                        <property name=\"SqlCommandVariable\" dataType=\"System.String\" description=\"The variable that contains the SQL command to be executed.\"></property>\n");
                                st.append("                                        <property name=\"DefaultCodePage\" dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page information is unavailable from the data source.\">1252</property>\n");
                                st.append("                                        <property name=\"AlwaysUseDefaultCodePage\" dataType=\"System.Boolean\" description=\"Forces the use of the DefaultCodePage property value when describing character data.\">false</property>\n");
                                st.append("                                        <property name=\"AccessMode\" dataType=\"System.Int32\" description=\"Specifies the mode used to access the database.\" typeConverter=\"AccessMode\">"
                                                                            + getAccessMode(mmdbEnvironment, mapping)
                                                                            + "</property>\n");
                                st.append("                                        <property name=\"ParameterMapping\" dataType=\"System.String\" description=\"The mappings between the parameters in the SQL command and variables.\"></property>\n");
                                st.append("                                   </properties>\n");

                                //Connections
                                st.append("                                   <connections>\n");
                                // The connection names the manager written by CreateConnections
                                // for the same environment name; a different spelling there would
                                // leave the source without a connection.
                                st.append("                                        <connection refId=\""
                                                                            + mmdbTable.getPreservedId(10)
                                                                            + "\" name=\"OleDbConnection\" description=\"The OLE DB runtime connection used to access the database.\" connectionManagerID=\"Package.ConnectionManagers["
                                                                            + mmdbEnvironment.getEnvironmentName()
                                                                            + "]\" connectionManagerRefId=\"Package.ConnectionManagers["
                                                                            + mmdbEnvironment.getEnvironmentName()
                                                                            + "]\"/>\n");
                                st.append("                                   </connections>\n");

                                //Outputs
                                st.append("                                   <outputs>\n");

                                st.append("                                        <output refId=\""
                                        + srcComponentOutputRefId
                                        + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName()  + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output" + "\" >\n");
                                st.append("                                             <outputColumns>\n");

                                // Columns are read once into an array and walked three times: for
                                // the output, for its external metadata and for the error output.
                                // All three therefore list the same columns in the same order.
                                Object[] colArr = mmdbTable.getColumnMap().values().toArray();

                                for(int l=0; l<colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        // The refId doubles as lineageId. Downstream components
                                        // cite this exact string with the lower-cased column name,
                                        // while the name attribute keeps the original case.
                                        String componentoutputColumnRefId = srcComponentOutputRefId
                                                        + ".Columns["
                                                        + mmdbCol.getColumnName().toLowerCase() + "]";
                                        // Types whose conversion entry has LENGTH 0 get length 0
                                        // and no precision. Other types get the mapped length
                                        // clamped by getValidLength to 0..4000, plus a precision
                                        // that defaults to 0. Example: LENGTH % with a column
                                        // length of 8000 yields 8000, written as 4000.
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + componentoutputColumnRefId + "\" name=\""
                                                            +mmdbCol.getColumnName() + "\" lineageId=\""
                                                            + componentoutputColumnRefId + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            +"\" errorOrTruncationOperation=\"Conversion\" errorRowDisposition=\"FailComponent\" "
                                                            + "truncationRowDisposition=\"FailComponent\" externalMetadataColumnId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" />\n");
                                        }
                                        else
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + componentoutputColumnRefId + "\" name=\""
                                                            +mmdbCol.getColumnName() + "\" lineageId=\""
                                                            + componentoutputColumnRefId + "\" "
                                                            + " length=\""
                                                            + getValidLength(
                                                                 getDataLength(mmdbEnvironment.getDBMSType(),
                                                                               mmdbCol.getDataType(),
                                                                               mmdbCol.getLength())
                                                            )
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" precision=\""
                                                            + SSISUtil.getPrecision(mmdbCol.getPrecision())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            +"\" errorOrTruncationOperation=\"Conversion\" errorRowDisposition=\"FailComponent\" "
                                                            + "truncationRowDisposition=\"FailComponent\" externalMetadataColumnId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" />\n");
                                        }
                                    }
                                }

                                st.append("                                             </outputColumns>\n");
                                // Each externalMetadataColumn's refId is the column's
                                // getPreservedId(1). The output column above writes the same value
                                // as its externalMetadataColumnId, which ties each output column
                                // to its metadata.
                                st.append("                                             <externalMetadataColumns isUsed=\"True\">\n");
               
                                for(int l=0; l < colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        mmdbColumn = mmdbCol;
                                        
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            st.append("                                                  <externalMetadataColumn refId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" "
                                                            + "name=\"" +mmdbCol.getColumnName() + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                        else
                                        {
                                            // The metadata length comes straight from
                                            // getDataLength, without the 0..4000 clamp applied to
                                            // the output columns.
                                            st.append("                                                  <externalMetadataColumn refId=\""
                                                            + mmdbCol.getPreservedId(1) + "\" "
                                                            + "name=\"" +mmdbCol.getColumnName() + "\" "
                                                            + " length=\""
                                                            + getDataLength(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType(),
                                                                            mmdbCol.getLength())
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                    }
                                }

                                st.append("                                             </externalMetadataColumns>\n");
                            
                                st.append("                                        </output>\n");
               
                                // The error output takes its refId from the last column's
                                // preserved id and is marked with isErrorOut. Its columns repeat
                                // the table's columns under ids from getPreservedId(2) rather than
                                // the string refIds of the regular output.
                                st.append("                                        <output refId=\""
                                        + mmdbColumn.getPreservedId(20) + "\" name=\""
                                        + "OLE DB Source - "
                                        + mmdbEnvironment.getEnvironmentName() + "_"
                                        + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Error Output" + "\" isErrorOut=\"true\">\n");
                                st.append("                                             <outputColumns>\n");

                                for(int l=0; l < colArr.length; l++)
                                {
                                    MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
                                    
                                    if(mmdbCol != null)
                                    {
                                        mmdbColumn = mmdbCol;
                                        if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
                                                        mmdbCol.getDataType()))
                                        {
                                            // In the error output, refId and lineageId are both
                                            // the column's getPreservedId(2). Nothing else in this
                                            // class cites them as lineage.
                                            st.append("                                                  <outputColumn refId=\""
                                                            + mmdbCol.getPreservedId(2) + "\" name=\""
                                                            + mmdbCol.getColumnName() + "\" "
                                                            + "lineageId=\"" + mmdbCol.getPreservedId(2) + "\" "
                                                            + " length=\"" + "0" + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                        else
                                        {
                                            st.append("                                                  <outputColumn refId=\""
                                                            + mmdbCol.getPreservedId(2) + "\" name=\""
                                                            + mmdbCol.getColumnName() + "\" "
                                                            + "lineageId=\"" + mmdbCol.getPreservedId(2) + "\" "
                                                            + " length=\""
                                                            + getValidLength(
                                                                    getDataLength(mmdbEnvironment.getDBMSType(),
                                                                                  mmdbCol.getDataType(),
                                                                                  mmdbCol.getLength())
                                                            )
                                                            + "\" dataType=\""
                                                            + getDataType(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" codePage=\""
                                                            + getCodePage(mmdbEnvironment.getDBMSType(),
                                                                            mmdbCol.getDataType())
                                                            + "\" />\n");
                                        }
                                    }
                                }

                                // ErrorCode and ErrorColumn close the error output as i4 columns
                                // with specialFlags 1 and 2. Their ids again come from the last
                                // column seen.
                                st.append("                                                  <outputColumn refId=\""
                                                + mmdbColumn.getPreservedId(30)
                                                + "\" name=\"ErrorCode\" lineageId=\""
                                                + mmdbColumn.getPreservedId(30)
                                                + "\" length=\"0\" dataType=\"i4\" codePage=\"0\" specialFlags=\"1\" />\n");
                                st.append("                                                  <outputColumn refId=\""
                                                + mmdbColumn.getPreservedId(31)
                                                + "\" name=\"ErrorColumn\" lineageId=\""
                                                + mmdbColumn.getPreservedId(31)
                                                + "\" length=\"0\" dataType=\"i4\" codePage=\"0\" specialFlags=\"2\" />\n");

                                st.append("                                             </outputColumns>\n");
                                    st.append("                                             <externalMetadataColumns isUsed=\"False\"/>\n");
                                st.append("                                        </output>\n");
                            
                                st.append("                                   </outputs>\n");
                                st.append("                              </component>\n");
                            }
                        }
                    }
                }
            }
        }

        return st;
    }
    
	
	 public static String replaceInvalidCharacters(String str, String replaceWith)
	    {
	        // replace the characters '!', '^' and '.' in a table or column name
	        if (str != null)
	        {
	            // Inside the brackets ^ is not the first character, so the class matches the three
	            // characters literally. Example: dbo.Cust!1 with _ gives dbo_Cust_1; null is
	            // returned unchanged.
	            str = str.replaceAll("[!^.]", replaceWith);
	        }
	        return str;
	    }
    /**
     * True only when the DBMS type's table has an entry for the data type whose LENGTH field
     * parses to 0. A missing table, a missing entry, a missing LENGTH or a non-numeric one such as
     * % all give false, and callers then ask getDataLength for a length. The DEFAULT entry's
     * LENGTH never makes the result true.
     */
    public static boolean getNeedsZeroLength(String dbType, String dataType) 
    {
        boolean returnVal = false;
        HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);
         
            if (hm != null) {
                HashMap<String, String> hmDTAll =  hm.get(dataType);
                
		     if(hmDTAll != null)
		    {
                    String ret = hmDTAll.get("LENGTH");	   
		             try {
			 // Integer.parseInt throws for null or %; the exception is swallowed and the result
			 // stays false.
			 if (Integer.parseInt(ret) == 0) 
				returnVal = true;
		     } catch (Exception e) {
		    }
			 
		    } else {
			    getDataType(dbType,"DEFAULT");
		    }
	    }
	
        return returnVal;
    }

    /**
     * Returns the mapped SSIS data type name for a source data type. A data type without an entry,
     * or whose entry lacks NAME, resolves through the DEFAULT entry, and a DEFAULT entry without
     * NAME gives wstr. When the DBMS type has no table at all, the result is null. Example: an
     * entry varchar whose NAME is str returns str, while an unlisted type returns DEFAULT's NAME.
     */
    public static String getDataType(String dbType, String dataType) 
    {
	String ret = null;
        HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);

        if (hm != null) {
            HashMap<String, String> hmDTAll =  hm.get(dataType);

	     if (hmDTAll == null) {
		     return getDataType(dbType, "DEFAULT");
	     } else {
		     ret = hmDTAll.get("NAME");
		     ret = (ret != null) ? ret : (dataType.equals("DEFAULT") ? "wstr" : getDataType(dbType, "DEFAULT"));
		     return ret;
	     }
	}

        return ret;
    }

    /**
     * A null DBMS type reads the SqlServer table. Any other key must match a loaded name exactly,
     * including case, so a DBMS type of ORACLE or sqlserver finds no table, and each getter
     * returns its no-table result.
     */
    private static HashMap<String, HashMap<String, String>> getConversionMap(String dbType) {

        if (dbType == null) return _hmDataTypeConversionMap.get("SqlServer");
        return _hmDataTypeConversionMap.get(dbType);

    }

    /**
     * Returns the CODEPAGE of the data type's entry, else that of the DEFAULT entry, else 0. A
     * DBMS type without a table also gives 0.
     */
    public static String getCodePage(String dbType, String dataType) 
    {
	 String ret = null;
         HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);
	    if ( hm != null) {

		HashMap<String, String> hmDTAll =  hm.get(dataType);

		if (hmDTAll != null) {
			ret = hmDTAll.get("CODEPAGE");
		} else {
			return getCodePage(dbType, "DEFAULT");
		}

		return (ret != null) ? ret : (dataType.equals("DEFAULT") ? "0" : getCodePage(dbType, "DEFAULT"));
	    } else {
		return "0";
            }
    }

    /**
     * Returns LENGTH of the entry, where % means the column's own length parsed with
     * ApplicationUtil.parseInt. An entry without LENGTH uses the DEFAULT entry's LENGTH, and a
     * DEFAULT without LENGTH uses the column's length. A missing table or missing entry also uses
     * the column's length, with no DEFAULT lookup. Example: entry str,%,1252 with column length 50
     * gives 50; entry i4,4 gives 4 whatever the column says.
     */
    private static String getDataLength(String dbType, String dataType, String actualLength) 
    {
	 String DEFAULT_LENGTH = "%";

         HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);

	 if ( hm != null) {
		HashMap<String, String> hmDTAll = hm.get(dataType);
		if (hmDTAll != null) {
			String ret = hmDTAll.get("LENGTH");
			if (ret != null) {
				return (ret.equals(DEFAULT_LENGTH)) ?  ApplicationUtil.parseInt(actualLength) + "" : ret;
			} else {
				return (dataType.equals("DEFAULT")) ? ((DEFAULT_LENGTH.equals("%")) ? ApplicationUtil.parseInt(actualLength) + "" : DEFAULT_LENGTH) : getDataLength(dbType, "DEFAULT", actualLength);
			}
		}
	 }

       return (DEFAULT_LENGTH.equals("%")) ? ApplicationUtil.parseInt(actualLength) + "" : DEFAULT_LENGTH;
    }
    
    /**
     * Clamps a length string to 0..4000: -1 becomes 0, 8000 becomes 4000, and text that isn't an
     * integer, null included, becomes 0.
     */
    private static String getValidLength(String dataLength)
    {
        try
        {
            int length = Integer.parseInt(dataLength);
        
            if(length < 0)
                return "0";
            else if(length > 4000)
                return "4000";
            else return length + "";
        }
        catch(Exception ex)
        {
            return "0";
        }
    }
    
    /**
     * Reads the directory plus dbType2etlType.properties into a table stored under dbType. Each
     * property key is a source data type. Its value splits on commas into NAME, LENGTH, CODEPAGE,
     * EXPRESSION_DATATYPE and CAST_DATATYPE; fields missing at the end are simply absent, so the
     * getters fall back to DEFAULT. StringTokenizer skips empty fields, so a,,b stores b as
     * LENGTH. Any failure, a missing file included, becomes a RuntimeException.
     */
    private static void loadDataTypeConversionMap(String dbType, String etlType) 
    {
	try {
            HashMap<String, HashMap<String, String>> hmDataTypeMap = null;
            Properties prop = new Properties();
            // Example: SSIS and Oracle give SSIS2Oracle.properties. The stream is closed by
            // try-with-resources even when load fails.
            try (FileInputStream in = new FileInputStream(DATATYPE_CONVERSION_MAP_FILE_DIR + "DBTYPE2ETL.properties".replaceAll("DBTYPE",dbType).replaceAll("ETL", etlType))) {
                prop.load(in);
            }

            hmDataTypeMap = new HashMap<String, HashMap<String, String>>();
            String key = null;
            Object obj = null;
			HashMap<String, String> hmProp = null;
			StringTokenizer stk = null;
			String str = null;

    		for(Iterator itr=prop.keySet().iterator();itr.hasNext();)
		    {
				key = ((obj = itr.next()) != null ? obj.toString() : "");
    			str = ((obj = prop.getProperty(key)) != null ? obj.toString() : ",");
	    		hmProp = new HashMap<String, String>();
		    	stk = new StringTokenizer(str, ",");
			    if(stk.hasMoreTokens())
				{
					// Underscores in the NAME field become spaces, so a name written as
					// unsigned_int in the file is returned as unsigned int.
					hmProp.put("NAME", stk.nextToken().replaceAll("_", " "));
				}
			    if(stk.hasMoreTokens())
    			{
    				hmProp.put("LENGTH", stk.nextToken());
    			}
			    if(stk.hasMoreTokens())
			    {
					hmProp.put("CODEPAGE", stk.nextToken());
    			}
    			if(stk.hasMoreTokens())
    		    {
    				hmProp.put("EXPRESSION_DATATYPE", stk.nextToken());
    			}
    			if(stk.hasMoreTokens())
    		    {
    				hmProp.put("CAST_DATATYPE", stk.nextToken());
    			}
                hmDataTypeMap.put(key,hmProp);
		    }
			// The table is stored only after every key has been parsed, so a failure part way
			// leaves the previous table for this dbType in place.
			_hmDataTypeConversionMap.put(dbType, hmDataTypeMap);

		} catch(Exception e) {
			throw new RuntimeException(e);
		}
    }
    /**
     * For Oracle, in any case, returns the schema and the table each in double quotes, joined by a
     * dot, e.g. "HR"."EMP". Other DBMS types get the bare table name. The result goes into element
     * text, where double quotes need no escaping.
     */
    private static String putTableWithScema(String dbType, MMDBTable mMDBTable){
    	String resultVal=mMDBTable.getTableName(); 
    	
    	
    	if("Oracle".equalsIgnoreCase(dbType)){
    		resultVal="\""+mMDBTable.getSchemaName()+"\""+"."+"\""+mMDBTable.getTableName()+"\"";
    	}
    	return resultVal;
    	
    }  

/**
  * Responsibility  : Method for Writting XML.
  *                         Generate component refid and ole DB component connection refid.
  *                         Gets Orphan Column.
  * Input Parameter :Mapping
  * Return type     : StringBuffer
  */
 public static StringBuffer targetToXML(MMMapping mapping)
 {
  int transformationIndex = -1;
  String lineageId = null;
  String pseudoCode = null;
  String lookupOn = null;
  String transLookupCondition = null;
  MMDBColumn mmdbColumn = null;
  String mappingId = mapping.getMappindId();
  
  
  
  StringBuffer tt=new StringBuffer();
  
  // Emits one OLE DB Destination for each table of every named target environment. Each has fixed
  // fast-load properties, an input column per mapped column, external metadata for all columns and
  // an error output. The delicate part is each input column's lineageId, which must name the
  // output column of whatever component feeds that column; the choice below mirrors the component
  // builders and pathToXML.
  Object[] sysArr= mapping.getTargetSystems().values().toArray();
  for(int i=0;i<sysArr.length;i++)
  {
   MMDBSystem mmdbSystem= (MMDBSystem)sysArr[i];
   if(mmdbSystem==null){continue;}
   Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
   for(int j=0;j<envArr.length;j++)
   {
    MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];
    if(mmdbEnvironment==null){continue;}
    if(mmdbEnvironment.getEnvironmentName().trim().length()==0){continue;}
    Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
    for(int k=0;k<tabArr.length;k++)
    {
     MMDBTable mmdbTable = (MMDBTable)tabArr[k];
     if(mmdbTable==null)
     {
      continue;
     }
     mmdbTable.getPreservedId(32);
     
     String whiteSpaces = "                              ";
     // Destination refIds use the target environment and the cleaned table name. The path methods
     // rebuild this input refId as the endId of paths into the table.
     String destComponentRefId = PARENT_TAG+"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_");
     String destComponentIntputRefId = destComponentRefId + ".Inputs[OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Input]";
     tt.append(whiteSpaces+"<component refId=\""
      +destComponentRefId
      +"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +"\" componentClassID=\"{4ADA7EAA-136C-4215-8098-D7A7C27FC0D1}\" description=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +"\" usesDispositions=\"true\" version=\"4\" contactInfo=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")
      +";Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;4\">\n");

     tt.append(whiteSpaces+"     <properties>\n");
     tt.append(whiteSpaces+"          <property name=\"CommandTimeout\" dataType=\"System.Int32\" description=\"The number of seconds before a command times out.  A value of 0 indicates an infinite time-out.\">0</property>\n");
     tt.append(whiteSpaces+"          <property name=\"OpenRowset\" dataType=\"System.String\" description=\"Specifies the name of the database object used to open a rowset.\">"+putTableWithScema(mmdbEnvironment.getDBMSType(),mmdbTable)+"</property>\n");
     tt.append(whiteSpaces+"          <property name=\"OpenRowsetVariable\" dataType=\"System.String\" description=\"Specifies the variable that contains the name of the database object used to open a rowset.\"></property>\n");
     tt.append(whiteSpaces+"          <property name=\"SqlCommand\" dataType=\"System.String\" description=\"The SQL command to be executed.\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=10.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\"></property>\n");
     tt.append(whiteSpaces+"          <property name=\"DefaultCodePage\" dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page information is unavailable from the data source.\">1252</property>\n");
     tt.append(whiteSpaces+"          <property name=\"AlwaysUseDefaultCodePage\" dataType=\"System.Boolean\" description=\"Forces the use of the DefaultCodePage property value when describing character data.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"AccessMode\" dataType=\"System.Int32\" description=\"Specifies the mode used to access the database.\" typeConverter=\"AccessMode\">0</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadKeepIdentity\" dataType=\"System.Boolean\" description=\"Indicates whether the values supplied for identity columns will be copied to the destination. If false, values for identity columns will be auto-generated at the destination. Applies only if fast load is turned on.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadKeepNulls\" dataType=\"System.Boolean\" description=\"Indicates whether the columns containing null will have null inserted in the destination. If false, columns containing null will have their default values inserted at the destination. Applies only if fast load is turned on.\">false</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadOptions\" dataType=\"System.String\" description=\"Specifies options to be used with fast load.  Applies only if fast load is turned on.\">TABLOCK,CHECK_CONSTRAINTS</property>\n");
     tt.append(whiteSpaces+"          <property name=\"FastLoadMaxInsertCommitSize\" dataType=\"System.Int32\" description=\"Specifies when commits are issued during data insertion.  A value of 0 specifies that one commit will be issued at the end of data insertion.  Applies only if fast load is turned on.\">2147483647</property>\n");
     tt.append(whiteSpaces+"     </properties>\n");
     tt.append(whiteSpaces+"     <connections>\n");
     //envi_dest_name-refid
     tt.append(whiteSpaces+"          <connection refId=\""+mmdbTable.getPreservedId(31)+"\" name=\"OleDbConnection\" description=\"The OLE DB runtime connection used to access the database.\" connectionManagerID=\"Package.ConnectionManagers["+mmdbEnvironment.getEnvironmentName()+"]\" connectionManagerRefId=\"Package.ConnectionManagers["+mmdbEnvironment.getEnvironmentName()+"]\"/>\n");
     tt.append(whiteSpaces+"     </connections>\n");
     tt.append(whiteSpaces+"     <inputs>\n");
     tt.append(whiteSpaces+"          <input refId=\""+destComponentIntputRefId+"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Input\" hasSideEffects=\"true\" errorOrTruncationOperation=\"Insert\" errorRowDisposition=\"FailComponent\">\n");
     tt.append(whiteSpaces+"               <inputColumns>\n");
     MMMappingTransformation mmmTrans = null;
     MMDBColumn mmdbColSrc = null;
     Object[] colArr = mmdbTable.getColumnMap().values().toArray();

	// These counters are reset for each copied column before use; they count earlier plain and
	// derived copies of the same source column.
	int iColumnCount = 0;
	int iDevColumnCount = 0;
	
     for(int l=0;l<colArr.length;l++)
     {
      MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
      if(mmdbCol==null)
      {
       continue;
      }
      // Only columns with a transformation in this mapping get an input column. Unmapped columns
      // still appear in the external metadata below.
      mmmTrans = mmdbCol.getTransformation(mappingId);
      if(mmmTrans==null){continue;}
      mmdbColSrc = mmdbCol;
      if(mmmTrans!=null)
      {
       try{
        // The feeding column is the first valid input column of the transformation; if that lookup
        // throws, the target column itself is kept. A missing or blank-named source falls back to
        // the transformation's orphan column, and a column with neither gets no input column.
        mmdbColSrc = MMDBColumn.findFirstValidColumn(mmmTrans.getInputColumns());
       }catch(Exception e){
        
       }
      }
      
      if(mmdbColSrc==null || mmdbColSrc.getColumnName().trim().length()==0){
       mmdbColSrc = mmmTrans.getOrphanColumn();
      }
      
      if(mmdbColSrc!=null)
      {
    	  // Default lineage is the source output column. Example: environment SRC, table orders
    	  // and column Amt give ...OLE DB Source - SRC_orders.Outputs[OLE DB Source - SRC_orders
    	  // Output].Columns[amt]. The branches below override it in order, so the last matching
    	  // one wins.
    	  String srcEnv = mmdbColSrc.getParentTable().getParentEnvironment().getEnvironmentName();
    	  String destComponentInputColumnRefId = destComponentIntputRefId + ".Columns["+mmdbCol.getColumnName().toLowerCase()+"]";
          String componentRefId = PARENT_TAG+sourceDbType+" Source - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
          String componentOutputRefId = componentRefId+".Outputs["+sourceDbType+" Source - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
          String destComponentLineageId = componentOutputRefId+".Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          lineageId = mmdbColSrc.getId();

          // With a copy column on a derived table, the source column may feed several
          // transformations, so the pseudo code of the target column's own transformation is used
          // instead.
          pseudoCode = getPseudoCode(mmdbColSrc, mappingId);
          if(mmdbColSrc.isCopyColumnRequired() && mmdbColSrc.getParentTable().isColumnDerived())
          {
          pseudoCode = getPseudoCode(mmdbCol, mappingId);
          }

          lookupOn = getLookupOn(mmdbCol, mappingId);
          transLookupCondition = getTransLookupCondition(mmdbCol, mappingId);

          // For a lookup, the lineage becomes the LKP_ column of that Lookup's match output. The
          // Lookup name counts the source column's lookups up to this transformation's position.
          // Example: a column with lookups at positions 0 and 2 reads from ...Lookup for the first
          // and from ...Lookup 2 for the second.
          if(lookupOn.trim().length()>0 || transLookupCondition.trim().length()>0){
          String lookUpComponentOutputRefId = PARENT_TAG+getLookupName(mmdbColSrc, mapping, mapping.getTransformations().indexOf(mmmTrans)+1)+".Outputs";
          destComponentLineageId = lookUpComponentOutputRefId+"[Lookup Match Output].Columns[LKP_"+mmdbColSrc.getColumnName().toLowerCase()+"]";
          lineageId= mmdbColSrc.getPreservedId(166)+"";
          }


          // A pseudo code or an orphan source overrides the lookup choice with the Derived Column
          // output column; this refId uses the table name as it stands.
          if((pseudoCode!=null && pseudoCode.trim().length()>0) || mmdbColSrc.isOrphanFlag())
          {
          destComponentLineageId = PARENT_TAG+"Derived Column - "+srcEnv+"_"+mmdbColSrc.getParentTable().getTableName()+".Outputs[Derived Column - "+srcEnv+"_"+mmdbColSrc.getParentTable().getTableName()+" Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }

          // When the source table goes through the Union All and the column isn't a copy, the
          // union output column named after the lower-cased source column wins over every earlier
          // choice.
          if(mmdbColSrc.getParentTable().isUnionAllRequired()){
          if(mmdbColSrc.isCopyColumnRequired()){
          if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
          transformationIndex = mmdbColSrc.getTransformationIndex(mappingId,mmmTrans);
          lineageId= transformationIndex>-1?(mmdbColSrc.getPreservedId(140)+mmdbColSrc.getCopyColumnCount(mappingId)+transformationIndex+1)+"":lineageId;
          }else{
          transformationIndex = mmdbColSrc.getTransformationIndex(mappingId,mmmTrans);
          lineageId= transformationIndex>-1?(mmdbColSrc.getPreservedId(110)+transformationIndex+1)+"":lineageId;
          }
          }
          else{
          if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
          destComponentLineageId = PARENT_TAG+"Union All.Outputs[Union All Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }else{
          destComponentLineageId = PARENT_TAG+"Union All.Outputs[Union All Output].Columns["+mmdbColSrc.getColumnName().toLowerCase()+"]";
          }
          }
          }else{
          // Without a union, a copy column that has no lookup reads from the Copy Column
          // component. This happens only when no multicast exists, because copyColumnToXML writes
          // nothing otherwise.
          if(mmdbColSrc.isCopyColumnRequired() && !(lookupOn.trim().length()>0 || transLookupCondition.trim().length()>0)){
        	  
        	  if(!isMultiCastExists(mapping)){
        		  /*
        		   * Handle Normal Copy Column   
        		   */
        		  
        		  iColumnCount = 0; iDevColumnCount = 0;
        		  // Earlier transformations of the same source column are counted by kind to find
        		  // which numbered copy this one is. Example: transformations plain, derived, then
        		  // the current plain one give one earlier plain and one earlier derived, so this
        		  // one reads CPY_qty_2. A derived current one would read CPY_DEV_qty_2, matching
        		  // copyColumnToXML's numbering.
        		  for(int t=0; t<mmdbColSrc.getTransformationIndex(mappingId,mmmTrans); t++){
        		  if(getPseudoCode(mmdbColSrc.getTransformations(mappingId).get(t)).trim().length()>0){iDevColumnCount++;}else{iColumnCount++;}
        		  }
        		  if(mmdbColSrc.getParentTable().isColumnDerived() && pseudoCode!=null && pseudoCode.trim().length()>0){
            		  String copyColumnComponentRefId = PARENT_TAG+"Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
            		  String copyColumnComponentOutputRefId = copyColumnComponentRefId+".Outputs[Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
                      destComponentLineageId = copyColumnComponentOutputRefId+".Columns[CPY_DEV_"+mmdbColSrc.getColumnName().toLowerCase()+"_"+(++iDevColumnCount)+"]";
                      }else{
        	  String copyColumnComponentRefId = PARENT_TAG+"Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_");
        	  String copyColumnComponentOutputRefId = copyColumnComponentRefId+".Outputs[Copy Column - "+srcEnv+"_"+replaceInvalidCharacters(mmdbColSrc.getParentTable().getTableName(),"_")+" Output]";
        	  destComponentLineageId = copyColumnComponentOutputRefId+".Columns[CPY_"+mmdbColSrc.getColumnName().toLowerCase()+"_"+(++iColumnCount)+"]";
          }
        	  }
          }
          }
          
          
          // cachedDataType comes from the target column's own type. externalMetadataColumnId is
          // its getPreservedId(1), which matches the refId of the externalMetadataColumn written
          // next.
          tt.append(whiteSpaces+"                    <inputColumn refId=\""
           +destComponentInputColumnRefId
           + "\""
           + " cachedName=\""
           + mmdbCol.getColumnName()
           + "\""
           + " cachedDataType=\""
           + getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
           +"\" description=\"" +"\""
           + " lineageId=\""
           +destComponentLineageId
           + "\" "
           + "externalMetadataColumnId=\""+mmdbCol.getPreservedId(1)
           + "\" />\n");
      }
     }
     tt.append(whiteSpaces+"               </inputColumns>\n");
     tt.append(whiteSpaces+"               <externalMetadataColumns isUsed=\"True\">\n");
     // External metadata lists every non-null column of the table, mapped or not. Zero-length
     // types get length 0; the others get the unclamped getDataLength.
     for(int l=0;l<colArr.length;l++)
     {
      MMDBColumn mmdbCol = (MMDBColumn)colArr[l];
      if(mmdbCol==null)
      {
       continue;
      }
      // As in sourceToXML, the last non-null column's preserved ids name the error output and its
      // two columns.
      mmdbColumn=mmdbCol;
      if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())){
       tt.append(whiteSpaces+"                    <externalMetadataColumn refId=\""
       +  mmdbCol.getPreservedId(1)
       +  "\" name=\""
       +  mmdbCol.getColumnName()
       +  "\" "
       +  " length=\""
       +"0"
       +  "\" dataType=\""
       +  getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       +  "\" codePage=\""
       +  getCodePage(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       + "\" />\n");
       }
       else{
       tt.append(whiteSpaces+"                    <externalMetadataColumn refId=\""
       + mmdbCol.getPreservedId(1)
       + "\" name=\""
       + mmdbCol.getColumnName()
        + "\" "
        + " length=\""
      + getDataLength(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType(),mmdbCol.getLength())
        + "\" dataType=\""
        + getDataType(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
        + "\" codePage=\""
       +  getCodePage(mmdbEnvironment.getDBMSType(),mmdbCol.getDataType())
       + "\" />\n");
      }
     }
     tt.append(whiteSpaces+"               </externalMetadataColumns>\n");
     tt.append(whiteSpaces+"          </input>\n");
     tt.append(whiteSpaces+"     </inputs>\n");
     tt.append(whiteSpaces+"     <outputs>\n");
     // The error output is synchronous with the destination input and carries only ErrorCode and
     // ErrorColumn.
     tt.append(whiteSpaces+"          <output refId=\""
     +mmdbColumn.getPreservedId(35)
     +"\" name=\"OLE DB Destination - "+mmdbEnvironment.getEnvironmentName()+"_"+replaceInvalidCharacters(mmdbTable.getTableName(),"_")+" Error Output\" exclusionGroup=\"1\" synchronousInputId=\""
     +destComponentIntputRefId
     +"\" isErrorOut=\"true\">\n");
     tt.append(whiteSpaces+"               <outputColumns>\n");
     tt.append(whiteSpaces+"                    <outputColumn refId=\""
     +mmdbColumn.getPreservedId(38)
     +"\" name=\"ErrorCode\" lineageId=\""
     +mmdbColumn.getPreservedId(38)
     +"\" dataType=\"i4\" specialFlags=\"1\"/>\n");
     tt.append(whiteSpaces+"                    <outputColumn refId=\""
     +mmdbColumn.getPreservedId(39)
     +"\" name=\"ErrorColumn\" lineageId=\""
     +mmdbColumn.getPreservedId(39)
     +"\" dataType=\"i4\" specialFlags=\"2\"/>\n");
     tt.append(whiteSpaces+"               </outputColumns>\n");
     tt.append(whiteSpaces+"               <externalMetadataColumns isUsed=\"False\"/>\n");
     tt.append(whiteSpaces+"          </output>\n");
     tt.append(whiteSpaces+"     </outputs>\n");
     tt.append(whiteSpaces+"</component>\n");

    }
   }
  }
  return tt;
 }

 /*
  * Rewrites a lookup query of the form "SELECT cols FROM table WHERE col=schema.table.col ..."
  * into a select that joins the lookup table with the source table.
  */
 private static String constructQuery(String query) {

  String schema = "";
  String srcTableName = "";
  String lkpTableName = "";
  List<String> colList = new ArrayList<String>();
  String returnQuery = "";

  // Example: SELECT name, code FROM lkp WHERE id=dbo.src.id splits into the select part and
  // id=dbo.src.id. The right side of = has three dot parts, giving schema dbo and table src. The
  // result is select  lkp . name, lkp . code FROM lkp JOIN  dbo.src ON  ( lkp.id=dbo.src.id),
  // because untrimmed pieces keep their spaces.
  String[] splittedLkpQuery = query.split("(?i)WHERE");
  // Without a WHERE the result is the empty string. Callers that rewrite a lookup condition
  // through this method then see a blank condition and depend on lookupOn alone.
  if (splittedLkpQuery.length > 1) {
   String[] srcTableNameArr = splittedLkpQuery[1].split("=");
   if (srcTableNameArr.length > 1) {
    String[] srcTableNameArrData = srcTableNameArr[1].split("\\.");
    // Two dot parts, such as src.id, give the table with no schema. Three or more take the first
    // part as schema and the second as table.
    if (srcTableNameArrData.length == 2) {
     srcTableName = srcTableNameArrData[0];
    } else if (srcTableNameArrData.length > 2) {

     srcTableName = srcTableNameArrData[1];
     schema = srcTableNameArrData[0];

    }
   }

   // Select Statement
   String[] lkpTableNameArr = splittedLkpQuery[0].split("(?i)FROM");
   if (lkpTableNameArr.length > 1) {
    lkpTableName = lkpTableNameArr[1];
    // Only the exact spellings SELECT and select are removed before the list is split on commas;
    // each piece keeps its surrounding spaces.
    String[] lkpRefColArry = lkpTableNameArr[0].replace("SELECT", "").replace("select", "").split(",");
    colList = Arrays.asList(lkpRefColArry);

   }

   returnQuery = "select ";

   int columnNumber = 1;
   for (String col : colList) {

    // Each column is prefixed with the lookup table name, and a comma follows every column but the
    // last.
    returnQuery += lkpTableName + "." + col;

    if (colList.size() > columnNumber) {
     returnQuery = returnQuery.trim() + ",";
    }
    columnNumber++;
   }

   returnQuery = returnQuery.trim() + " FROM " + lkpTableName.trim() + " JOIN  " + (schema.trim().length() > 0 ? schema.trim() + "." : "") + srcTableName.trim() + " ON " + " ( " + lkpTableName.trim() + "." + splittedLkpQuery[1].trim() + ")";

  }

  return returnQuery;
 }

 // the text as the content of an XML element
 private static String escapeXml(String text) {
  // Only &, < and > are replaced, which suits element text such as the SqlCommand properties. &
  // goes first so the entities added afterwards are not escaped a second time.
  return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
 }

 /**
  * Returns a transformation's pseudo code, cut to the text before the first ( when it contains (
  * but neither % nor #. UPPER(name) becomes UPPER, while CONCAT(%1,%2) stays whole; null becomes
  * the empty string. The derived column builders later re-apply a cut form to the column, e.g.
  * UPPER(colname).
  */
 private static String getPseudoCode(MMMappingTransformation transformation) {
  String pseudoCode = "";
  if(transformation!=null)
  {
   pseudoCode=transformation.getPsuedoCode();
  }
  
  
   if (pseudoCode != null && pseudoCode.contains("(") && !pseudoCode.contains("%") && !pseudoCode.contains("#")) {
    
  pseudoCode= pseudoCode.substring(0, pseudoCode.indexOf("("));
   }
   
   return pseudoCode==null?"":pseudoCode;

 }

 /**
  * Applies the same rule to the column's transformation for this mapping; a column without one
  * gives the empty string.
  */
 public static String getPseudoCode(MMDBColumn mmdbColumn,String mappingId)
 {
  MMMappingTransformation transformation =mmdbColumn.getTransformation(mappingId);
  String pseudoCode = "";
  if(transformation!=null)
  {
   pseudoCode=transformation.getPsuedoCode();
  }
    if (pseudoCode != null && pseudoCode.contains("(") && !pseudoCode.contains("%") && !pseudoCode.contains("#")) {

  pseudoCode= pseudoCode.substring(0, pseudoCode.indexOf("("));
    }
return pseudoCode==null?"":pseudoCode;

 }

// Builds SSIS package XML for copy-column components, along with lookup and precision helpers.


	private static String getLookupOn(MMDBColumn mmdbColumn, String mappingId) {
		// Both getLookupOn overloads, like both getTransLookupCondition overloads, turn a missing
		// transformation or a null value into the empty string. Callers can therefore trim and
		// test the length without null checks.
		MMMappingTransformation	transformation	= mmdbColumn.getTransformation(mappingId);
		String					lookupOn		= "";
		
		if(transformation	!= null)
			lookupOn			= transformation.getLookupOn();
		
		return lookupOn == null ? "" : lookupOn ; 
	}	
	
	private static String getLookupOn(MMMappingTransformation	transformation) {
		String					lookupOn		= "";
		
		if(transformation	!= null)
			lookupOn			= transformation.getLookupOn();
		
		return lookupOn == null ? "" : lookupOn ; 
	}	
	
	private static String getTransLookupCondition(MMDBColumn mmdbColumn, String mappingId) {
		MMMappingTransformation	transformation	= mmdbColumn.getTransformation(mappingId);
		String					transLookupCondition		= "";
		
		if(transformation	!= null)
			transLookupCondition			= transformation.getTransLookupCondition();
		
		return transLookupCondition == null ? "" : transLookupCondition ; 		
	}
	
	private static String getTransLookupCondition(MMMappingTransformation	transformation) {
		String					transLookupCondition		= "";
		
		if(transformation	!= null)
			transLookupCondition			= transformation.getTransLookupCondition();
		
		return transLookupCondition == null ? "" : transLookupCondition ; 		
	}
	
	
	
	/**
	 * True when any non-null table of a named target environment needs a multicast; the scan runs
	 * to the end either way. The result switches copy-column handling off everywhere:
	 * copyColumnToXML writes nothing, and the target, lookup, derived, union and path builders
	 * take their non-copy branches.
	 */
	private static boolean isMultiCastExists(MMMapping mapping) {
		boolean bRet = false;

		MMDBSystem		mmdbSystem 		= null;
		MMDBEnvironment	mmdbEnvironment	= null;
		MMDBTable 		mmdbTable		= null;

		Object[] sysArr = mapping.getTargetSystems().values().toArray();
		for(int i=0; i<sysArr.length; i++) {
			mmdbSystem = ((MMDBSystem) (sysArr[i]));
			if(mmdbSystem != null) {
				Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
				for(int j=0; j<envArr.length; j++) {
					mmdbEnvironment = ((MMDBEnvironment) (envArr[j]));
					if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
						Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
						for(int k=0; k<tabArr.length; k++) {
							mmdbTable = ((MMDBTable) (tabArr[k]));
							if(mmdbTable != null) {
								if(mmdbTable.isMultiCastRequired()) {
									bRet = true;
								}
							}
						}
					}
				}
			}
		}

		return bRet;
	}

	/**********************************************************************
	 * Copy Column Transformation
	 * ***********************************************************************/
	
	public static String copyColumnToXML(MMMapping mapping) {

		// Emits one Copy Column component per source table that needs copies, each with one input
		// and one synchronous output. For a copy column, the input reads the source output column
		// and the outputs CPY_col_1..n each cite that lineage in copyColumnId. Derived copies read
		// DEV_col, DEV_col_2 ... from the Derived Column output and produce CPY_DEV_col_1..n.
		// Example: qty with two copies and one derived copy gives CPY_qty_1, CPY_qty_2 and
		// CPY_DEV_qty_1.
		int copyColumnCount = 0;
		
		// With a multicast in the mapping no Copy Column component is written, in line with the
		// isMultiCastExists checks in the other builders.
		if(isMultiCastExists(mapping)) return "";
		

		MMDBSystem							mmdbSystem 		= null;
		MMDBEnvironment						mmdbEnvironment	= null;
		MMDBTable 							mmdbTable		= null;
		MMDBColumn							mmdbColumn		= null;
		
		int 								derivedColumnCount = 0;

		String								mappingId		= mapping.getMappindId();

		StringBuffer 						ct 				= new StringBuffer();
		Object[] sysArr = mapping.getSourceSystems().values().toArray();
		for(int i=0; i<sysArr.length; i++) {
			mmdbSystem = ((MMDBSystem) (sysArr[i]));
			if(mmdbSystem != null) {
				Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
				for(int j=0; j<envArr.length; j++) {
					mmdbEnvironment = ((MMDBEnvironment) (envArr[j]));
					if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
						Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
						for(int k=0; k<tabArr.length; k++) {
							mmdbTable = ((MMDBTable) (tabArr[k]));
							if(mmdbTable != null) {
								String copyColumnComponentRefId = PARENT_TAG + "Copy Column - " +
										mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_");

								// Only tables flagged for copy columns get a component; within
								// them, only columns flagged for copies add inputs or outputs.
								if(mmdbTable.isCopyColumnRequired()) {
									// The Copy Column component

									ct.append("                              <component refId=\""+ copyColumnComponentRefId+ "\" name=\"" + 
											"Copy Column - "  +
											mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" " +
											"componentClassID=\"{D231ABC4-4754-481B-8F7A-CD4BD8D09832}\" description=\"Copies columns.\" contactInfo=\"Copy Column;Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;0\">\n");

									// Inputs and outputs are collected in two separate builders
									// while the columns are walked, and are written out together
									// after the loop. This way all input columns come before the
									// output element.
									StringBuilder sbuInputCols = new StringBuilder();
									StringBuilder sbuOutputCols = new StringBuilder();

									sbuInputCols.append("                                             <inputColumns>\n");
									sbuOutputCols.append("                                             <outputColumns>\n");

									String copyColumnComponentInputRefId = copyColumnComponentRefId + ".Inputs[Copy Column - " +
											mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Input]";

									String copyColumnComponentOutputRefId = copyColumnComponentRefId + ".Outputs[Copy Column - " +
											mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";

									String copyColumnComponentInputColumnRefId = "", copyColumnComponentInputlineageId = "",
											copyColumnComponentOutputColumnRefId = "";

									Object[] colArr = mmdbTable.getColumnMap().values().toArray();
									for(int l=0; l<colArr.length; l++) {
										mmdbColumn = ((MMDBColumn) (colArr[l]));
										if(mmdbColumn != null) {
											copyColumnComponentInputColumnRefId = copyColumnComponentInputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";

											// Lineage of the source output column this copy reads;
											// it must equal the refId that sourceToXML gives that
											// column.
											copyColumnComponentInputlineageId	= PARENT_TAG + "OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() +
													".Outputs[OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " Output].Columns[" +
													mmdbColumn.getColumnName().toLowerCase() + "]";

											copyColumnComponentOutputColumnRefId = copyColumnComponentOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											if(mmdbColumn.isCopyColumnRequired()) {

												// The plain input is written only when the column
												// has at least one plain copy. A column with derived
												// copies only gets just the DEV_ inputs below.
												if(mmdbColumn.getCopyColumnCount(mappingId) > 0) {
													if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) ) {

														sbuInputCols
														.append("                                                  <inputColumn refId=\"" +
																copyColumnComponentInputColumnRefId + "\" cachedName=\"" +
																mmdbColumn.getColumnName() + "\" " +
																"cachedDataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" cachedLength=\"0\" " +
																"cachedCodepage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" " +
																"lineageId=\"" + copyColumnComponentInputlineageId + "\"/>\n");
													} else {
														sbuInputCols
														.append("                                                  <inputColumn refId=\"" +
																copyColumnComponentInputColumnRefId + "\" cachedName=\"" +
																mmdbColumn.getColumnName() + "\" " +
																"cachedDataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" cachedLength=\"" +
																getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" " +
																"cachedCodepage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" " +
																"lineageId=\"" + copyColumnComponentInputlineageId + "\"/>\n");

													}

												}

												copyColumnCount = mmdbColumn.getCopyColumnCount(mappingId);
												// Output refIds lower-case the column name while the
												// name attribute keeps its case, e.g. refId
												// ...Columns[CPY_qty_1] with name CPY_Qty_1. These
												// refIds are what targetToXML and
												// lookupToXMLForCopyColumn cite.
												for(int copyIndex = 1; copyIndex <= copyColumnCount; copyIndex++) {
													// copyColumnId wraps the source lineage in #{...},
													// the same form used for other id-valued properties
													// in this class, such as ParameterMap and
													// OutputColumnLineageID.
													if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
														sbuOutputCols
														.append("                                                  <outputColumn refId=\"" +
																copyColumnComponentOutputRefId + ".Columns[" + "CPY_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"name=\"" + "CPY_" + mmdbColumn.getColumnName() + "_" + copyIndex + "\" " +
																"lineageId=\"" + copyColumnComponentOutputRefId + ".Columns[" + "CPY_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" length=\"" + "0" +
																"\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\">\n")
																.append("                                                       <properties>\n")
																.append("                                                            <property name=\"copyColumnId\" dataType=\"System.Int32\" " +
																		"description=\"Specifies the lineage identifier of the column to copy.\" containsID=\"true\">#{" +
																		copyColumnComponentInputlineageId + "}" +
																		"</property>\n")
																.append("                                                       </properties>\n")
																.append("                                                  </outputColumn>\n");

													} else {
														sbuOutputCols
														.append("                                                  <outputColumn refId=\"" +
																copyColumnComponentOutputRefId + ".Columns[" + "CPY_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"name=\"" + "CPY_" + mmdbColumn.getColumnName() + "_" + copyIndex + "\" " +
																"lineageId=\"" + copyColumnComponentOutputRefId + ".Columns[" + "CPY_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]" +
																"\" precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" length=\"" + getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength()) +
																"\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\">\n")
																.append("                                                       <properties>\n")
																.append("                                                            <property name=\"copyColumnId\" dataType=\"System.Int32\" " +
																		"description=\"Specifies the lineage identifier of the column to copy.\" containsID=\"true\">#{" +
																		copyColumnComponentInputlineageId + "}" +
																		"</property>\n")
																.append("                                                       </properties>\n")
																.append("                                                  </outputColumn>\n");
													}
												}



												// Columns copied from the derived column component's output
												String copyColumnComponentInputRefIdWithDerived = copyColumnComponentInputRefId + ".Columns[DEV_" + mmdbColumn.getColumnName().toLowerCase() + "]";

												String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " +
														mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_");

												String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - " +
														mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";

												String copyColumnComponentInputlineageIdWithDerived = derivedColumnOutputRefId + ".Columns[" +
														mmdbColumn.getColumnName().toLowerCase() + "]";

												// each derived copy reads its own output of the Derived Column: the first the column's, the next ones _2, _3 ...
												for(int copyIndex = 1; copyIndex <= mmdbColumn.getCopyDerviedColumnCount(mappingId); copyIndex++) {
													copyColumnComponentInputRefIdWithDerived = copyColumnComponentInputRefId + ".Columns[DEV_" + mmdbColumn.getColumnName().toLowerCase() + (copyIndex > 1 ? "_" + copyIndex : "") + "]";
													copyColumnComponentInputlineageIdWithDerived = derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + (copyIndex > 1 ? "_" + copyIndex : "") + "]";
													if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
														sbuInputCols
														.append("                                                  <inputColumn refId=\"" +
																copyColumnComponentInputRefIdWithDerived + "\" cachedName=\"" +
																mmdbColumn.getColumnName() + "\" " +
																"cachedDataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" cachedLength=\"0\" " +
																"cachedCodepage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" " +
																"lineageId=\"" + copyColumnComponentInputlineageIdWithDerived + "\"/>\n");
													} else {
														sbuInputCols
														.append("                                                  <inputColumn refId=\"" +
																copyColumnComponentInputRefIdWithDerived + "\" cachedName=\"" +
																mmdbColumn.getColumnName() + "\" " +
																"cachedDataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" cachedLength=\"" +
																getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength()) + "\" " +
																"cachedCodepage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" " +
																"lineageId=\"" + copyColumnComponentInputlineageIdWithDerived + "\"/>\n");

													}

												}

												// One CPY_DEV_ output per derived copy, each citing
												// the matching numbered Derived Column output: copy
												// 1 reads col, copy 2 reads col_2.
												derivedColumnCount = mmdbColumn.getCopyDerviedColumnCount(mappingId);
												for(int copyIndex = 1; copyIndex <= derivedColumnCount; copyIndex++) {
													copyColumnComponentInputlineageIdWithDerived = derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + (copyIndex > 1 ? "_" + copyIndex : "") + "]";
													if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
														sbuOutputCols
														.append("                                                  <outputColumn refId=\"" +
																copyColumnComponentOutputRefId + ".Columns[" + "CPY_DEV_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"name=\"" + "CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex + "\" " +
																"lineageId=\"" + copyColumnComponentOutputRefId + ".Columns[" + "CPY_DEV_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" length=\"" + "0" +
																"\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\">\n")
																.append("                                                       <properties>\n")
																.append("                                                            <property name=\"copyColumnId\" dataType=\"System.Int32\" " +
																		"description=\"Specifies the lineage identifier of the column to copy.\" containsID=\"true\">#{" +
																		copyColumnComponentInputlineageIdWithDerived + "}" +
																		"</property>\n")
																.append("                                                       </properties>\n")
																.append("                                                  </outputColumn>\n");
													} else {
														sbuOutputCols
														.append("                                                  <outputColumn refId=\"" +
																copyColumnComponentOutputRefId + ".Columns[" + "CPY_DEV_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]\" " +
																"name=\"" + "CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex + "\" " +
																"lineageId=\"" + copyColumnComponentOutputRefId + ".Columns[" + "CPY_DEV_" + mmdbColumn.getColumnName().toLowerCase() + "_" + copyIndex + "]" +
																"\" precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" length=\"" + getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength()) +
																"\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType()) + "\">\n")
																.append("                                                       <properties>\n")
																.append("                                                            <property name=\"copyColumnId\" dataType=\"System.Int32\" " +
																		"description=\"Specifies the lineage identifier of the column to copy.\" containsID=\"true\">#{" +
																		copyColumnComponentInputlineageIdWithDerived + "}" +
																		"</property>\n")
																.append("                                                       </properties>\n")
																.append("                                                  </outputColumn>\n");
													}

												}

											}


										}
									}
									sbuInputCols.append("                                             </inputColumns>\n");
									sbuOutputCols.append("                                             </outputColumns>\n");
									
									// The output's synchronousInputId names this component's
									// single input, whose refId was built above from the same
									// environment and table.
									ct.append("                                   <inputs>\n").
									append("                                        <input refId=\"" + copyColumnComponentInputRefId + "\" name=\"Copy Column Input\">\n").
									append(sbuInputCols.toString()).
									append("                                             <externalMetadataColumns />\n").
									append("                                        </input>\n").
									append("                                   </inputs>\n").
									append("                                   <outputs>\n").
									append("                                        <output refId=\"" + copyColumnComponentOutputRefId + "\" name=\"Copy Column - " + 
											mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" " +
											"synchronousInputId=\"" + copyColumnComponentInputRefId + "\">\n").
									append(sbuOutputCols.toString()).
									append("                                             <externalMetadataColumns />\n").
									append("                                        </output>\n").
									append("                                   </outputs>\n");


									ct.append("                              </component>\n");
								}
							}
						}

					}

				}
			}
		}

		return ct.toString();
	}
	
    /**
     * A null or blank precision becomes 0; any other text is returned as given, untrimmed.
     */
    private static String getPrecision(String precision) {

        if(precision != null && precision.trim().length() == 0) {
            return "0";
        }

        return precision == null ? String.valueOf(0) : precision ;

    }
	/**
	 * Returns the EXPRESSION_DATATYPE of the entry, else that of the DEFAULT entry, else
	 * System.String. Unlike getDataType, a missing table or a data type without an entry gives
	 * System.String directly, without consulting DEFAULT.
	 */
	private static String getExpressionDataType(String dbType, String dataType) {

		HashMap<String,String> 				hmDTAll		= null;
		HashMap<String, HashMap<String, String>>	hm 		= getConversionMap(dbType);

		String								ret			= null;

		if(hm != null) {
			hmDTAll = hm.get(dataType);
			if(hmDTAll != null) {
				ret	= hmDTAll.get("EXPRESSION_DATATYPE");
				ret	= ret	!= null ? ret : !dataType.equals("DEFAULT") ? getExpressionDataType(dbType, "DEFAULT") : "System.String";

			} else return "System.String";
		} else return "System.String";

		return ret;
	}

	/**
	 * Builds the XML fragment for the Union All component of the data flow,
	 * covering its inputs and outputs.
	 */
	private static String unionAllToXML(MMMapping mapping) {

		// Writes nothing unless some source table needs a union. Otherwise one Union All component
		// gets one input per union table and a single output whose columns are named after the
		// source columns. Every input column's OutputColumnLineageID cites the output column with
		// the same lower-cased source column name, which merges same-named columns from different
		// tables.
		if (!isUnionAllExists(mapping))
			return "";

		String pseudoCode = null, lookupOn = null, transLookupCondition = null;
		String mappingId = mapping.getMappindId();
		MMDBSystem mmdbSystem = null;
		MMDBEnvironment mmdbEnvironment = null;
		MMDBTable mmdbTable = null, mmdbFirstTable = null;
		MMDBColumn mmdbColumn = null;
		StringBuffer ut = new StringBuffer();

		/**
		 * Union All Input
		 */
		String unionAllComponentRefId = PARENT_TAG + "Union All";
		ut.append("                              <component refId=\"" + unionAllComponentRefId
				+ "\" name=\"Source Union All\" componentClassID=\"{B594E9A8-4351-4939-891C-CFE1AB93E925}\" "
				+ "description=\"Merges multiple datasets.\" version=\"1\" contactInfo=\"Union All;Microsoft "
				+ "Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;1\">"
				+ "\n").append("                                   <inputs>" + "\n");

		// The first pass over the source tables writes the inputs. Every table of a named
		// environment is visited, but only tables flagged for a union get an input.
		Object sysArr[] = mapping.getSourceSystems().values().toArray();
		for (int i = 0; sysArr != null && i < sysArr.length; i++) {
			mmdbSystem = (MMDBSystem) sysArr[i];

			if (mmdbSystem == null)
				continue;

			Object envArr[] = mmdbSystem.getEnvironmentMap().values().toArray();
			for (int j = 0; envArr != null && j < envArr.length; j++) {
				mmdbEnvironment = (MMDBEnvironment) envArr[j];

				if (mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length() == 0)
					continue;

				Object tabArr[] = mmdbEnvironment.getTableMap().values().toArray();
				for (int k = 0; tabArr != null && k < tabArr.length; k++) {
					mmdbTable = (MMDBTable) tabArr[k];

					if (mmdbTable == null)
						continue;
					if (k == 0)
						mmdbFirstTable = mmdbTable;

					// Input refIds follow Union All - ENV_TABLE.Inputs[Union All - ENV_TABLE
					// Input], which is the endId written by pathSourceToUnion and
					// pathDerivedColumnToUnion.
					String unionAllComponentInputRefId = unionAllComponentRefId + " - "
							+ mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_")
							+ ".Inputs[Union All - " + mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Input]";

					if (mmdbTable.isUnionAllRequired()) {
						ut.append("                                        <input refId=\""
								+ unionAllComponentInputRefId + "\" name=\"" + mmdbEnvironment.getEnvironmentName()
								+ "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_")
								+ " Union All Input\">" + "\n").append(
								"                                             <inputColumns>" + "\n");

						/******************** UNION ALL INPUTS ************************/
						Object colArr[] = mmdbTable.getColumnMap().values().toArray();
						mmdbFirstTable.getColumnMap().values().toArray();

						for (int l = 0; colArr != null && l < colArr.length; l++) {
							mmdbColumn = (MMDBColumn) colArr[l];

							if (mmdbColumn != null) {
								lookupOn = getLookupOn(mmdbColumn, mappingId);
								transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
								// cachedName uses the first output column of the column's
								// transformation, or the column itself when it has none, so each
								// input shows the target's column name.
								MMDBColumn targetDBColumn = getTargetColumn(mmdbColumn, mappingId);

								/***********************************************
								 * DIRECT MAPPING
								 *********************************************/
								String srcComponentRefId = PARENT_TAG + sourceDbType + " Source - "
										+ mmdbEnvironment.getEnvironmentName() + "_"
										+ replaceInvalidCharacters(
												mmdbColumn.getParentTable().getTableName(), "_");
								String componentOutputRefId = srcComponentRefId + ".Outputs[" + sourceDbType
										+ " Source - " + mmdbEnvironment.getEnvironmentName() + "_"
										+ replaceInvalidCharacters(
												mmdbColumn.getParentTable().getTableName(), "_") + " Output]";

								String sourceToUnionDirectLineageId = componentOutputRefId + ".Columns["
										+ mmdbColumn.getColumnName().toLowerCase() + "]";
								String propertyValue = unionAllComponentRefId + ".Outputs[Union All Output]"
										+ ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";

								// A column can enter through several branches below: a direct or a
								// lookup entry when it has no pseudo code, a DEV_ entry when the
								// table has derived columns, then copy entries. A column without
								// pseudo code on a derived table stops at the derived check and
								// skips the copy entries.
								pseudoCode = getPseudoCode(mmdbColumn, mappingId);

								// Direct entry, taken when there is no pseudo code and no lookup:
								// the lineage is the source output column, and type and length
								// come from the source column.
								if (pseudoCode.trim().length() <= 0
										&& !(lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0)) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
										ut.append(
												"                                                  <inputColumn refId=\""
														+ unionAllComponentInputRefId + ".Columns["
														+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
														+ "\" cachedName=\"" + targetDBColumn.getColumnName()
														+ "\" cachedDataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" cachedLength=\"0\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" lineageId=\"" + sourceToUnionDirectLineageId + "\">"
														+ "\n")
												.append("                                                       <properties>"
														+ "\n").append(
														"                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
																+ propertyValue + "}</property>" + "\n")
												.append("                                                       </properties>"
														+ "\n").append(
														"                                                  </inputColumn>" + "\n");
									} else {
										ut.append(
												"                                                  <inputColumn refId=\""
														+ unionAllComponentInputRefId + ".Columns["
														+ mmdbColumn.getColumnName().toLowerCase() + "]"
														+ "\" cachedName=\"" + targetDBColumn.getColumnName()
														+ "\" cachedDataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" cachedLength=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType(), mmdbColumn.getLength())
														+ "\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" lineageId=\"" + sourceToUnionDirectLineageId + "\">"
														+ "\n")
												.append("                                                       <properties>"
														+ "\n").append(
														"                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
																+ propertyValue + "}</property>" + "\n")
												.append("                                                       </properties>"
														+ "\n").append(
														"                                                  </inputColumn>" + "\n");
									}
								}

								/*************** LOOKUP MAPPING *******************************/
								String lookupToUnionInputLineageId = PARENT_TAG
										+ mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - " + mmdbColumn.getColumnName() + " Lookup.Outputs[Lookup Match Output].Columns[LKP_"
										+ mmdbColumn.getColumnName().toLowerCase() + "]";
								// The lookup lineage built just above names the column's first
								// Lookup, without the numbered suffix that getLookupName adds for
								// later ones.
								String unionAllComponentInputLookupPropertyValue = unionAllComponentRefId
										+ ".Outputs[Union All Output]" + ".Columns["
										+ mmdbColumn.getColumnName().toLowerCase() + "]";

								// Lookup entries take type, length and code page from the target
								// column the lookup returns, not from the source column.
								if (pseudoCode.trim().length() <= 0
										&& (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0)) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), targetDBColumn.getDataType())) {
										ut.append(
												"                                                  <inputColumn refId=\""
														+ unionAllComponentInputRefId + ".Columns[LKP_"
														+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
														+ "\" cachedName=\"LKP_" + targetDBColumn.getColumnName()
														+ "\" cachedDataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
														+ "\" cachedLength=\"0\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
														+ "\" lineageId=\"" + lookupToUnionInputLineageId + "\">"
														+ "\n")
												.append("                                                       <properties>"
														+ "\n").append(
														"                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
																+ unionAllComponentInputLookupPropertyValue + "}</property>"
																+ "\n")
												.append("                                                       </properties>"
														+ "\n").append(
														"                                                  </inputColumn>" + "\n");
									} else {
										ut.append(
												"                                                  <inputColumn refId=\""
														+ unionAllComponentInputRefId + ".Columns[LKP_"
														+ mmdbColumn.getColumnName() + "]" + "\" cachedName=\"LKP_"
														+ targetDBColumn.getColumnName() + "\" cachedDataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
														+ "\" cachedLength=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType(), targetDBColumn.getLength())
														+ "\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
														+ "\" lineageId=\"" + lookupToUnionInputLineageId + "\">"
														+ "\n")
												.append("                                                       <properties>"
														+ "\n").append(
														"                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
																+ unionAllComponentInputLookupPropertyValue + "}</property>"
																+ "\n")
												.append("                                                       </properties>"
														+ "\n").append(
														"                                                  </inputColumn>" + "\n");
									}
								}

								/*************** DERIVED COLUMN MAPPING ***********************/
								if (mmdbTable.isColumnDerived()) {
									pseudoCode = getPseudoCode(mmdbColumn, mappingId);

									// without pseudo code the column is skipped, copy columns included
									if (pseudoCode == null || pseudoCode.trim().length() <= 0 || pseudoCode == "")
										continue;

									String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - "
											+ mmdbEnvironment.getEnvironmentName() + "_"
											+ replaceInvalidCharacters(mmdbTable.getTableName(), "_");
									String derivedColumnOutputRefId = derivedColumnComponentRefId
											+ ".Outputs[Derived Column - " + mmdbEnvironment.getEnvironmentName()
											+ "_"
											+ replaceInvalidCharacters(mmdbTable.getTableName(), "_")
											+ " Output]";
									String unionAllInputLineageId = derivedColumnOutputRefId + ".Columns["
											+ mmdbColumn.getColumnName().toLowerCase() + "]";
									String unionAllComponentOutputRefId = unionAllComponentRefId
											+ ".Outputs[Union All Output]";
									String unionAllInputLineageIdWithDEVLKP = derivedColumnOutputRefId + ".Columns["
											+ (mmdbColumn.getColumnName().toLowerCase()) + "]";

									// Derived columns with a lookup become DEV_LKP_ inputs and the
									// others DEV_ inputs. Both read the Derived Column output
									// column that carries the source column's lower-cased name.
									if (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0) {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
												mmdbColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_LKP_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_LKP_" + targetDBColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\"" + unionAllInputLineageIdWithDEVLKP + "\">"
													+ "\n").append(
													"                                                       <properties>"
															+ "\n")
													.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
															+ unionAllComponentOutputRefId + ".Columns["
															+ (mmdbColumn.getColumnName().toLowerCase()) + "]" + "}</property>"
															+ "\n")
													.append("                                                       </properties>"
															+ "\n").append(
															"                                                  </inputColumn>"
																	+ "\n");
										} else {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_LKP_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_LKP_"
													+ (targetDBColumn.getColumnName().toLowerCase()) + "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType(), mmdbColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\"" + unionAllInputLineageId + "\">"
													+ "\n").append(
													"                                                       <properties>"
															+ "\n")
													.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
															+ unionAllComponentOutputRefId + ".Columns["
															+ (mmdbColumn.getColumnName().toLowerCase()) + "]" + "}</property>"
															+ "\n")
													.append("                                                       </properties>"
															+ "\n").append(
															"                                                  </inputColumn>"
																	+ "\n");
										}
									} else {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
												mmdbColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_" + targetDBColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\"" + unionAllInputLineageId + "\">" + "\n")
											.append("                                                       <properties>"
													+ "\n").append(
													"                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
															+ unionAllComponentOutputRefId + ".Columns["
															+ (mmdbColumn.getColumnName().toLowerCase()) + "]" + "}</property>"
															+ "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
										} else {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_"
													+ (targetDBColumn.getColumnName().toLowerCase()) + "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType(), mmdbColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\"" + unionAllInputLineageId + "\">"
													+ "\n").append(
													"                                                       <properties>"
															+ "\n")
													.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
															+ unionAllComponentOutputRefId + ".Columns["
															+ (mmdbColumn.getColumnName().toLowerCase()) + "]" + "}</property>"
															+ "\n")
													.append("                                                       </properties>"
															+ "\n").append(
															"                                                  </inputColumn>"
																	+ "\n");
										}
									}
								}

								/******************* COPY COLUMN MAPPING ****************************/
								if (!isMultiCastExists(mapping) && mmdbTable.isCopyColumnRequired()) {

									/** Copy Columns **/
									int colCopyCount = mmdbColumn.getCopyColumnCount(mappingId);
									// Copy entries reach this point only for columns with pseudo
									// code on derived tables, or for any column on tables without
									// derived columns. Their refId, lineageId and
									// OutputColumnLineageID come from the column's preserved ids
									// combined with copyIndex, not from refId strings.
									for (int copyIndex = 1; copyIndex <= colCopyCount; copyIndex++) {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ (mmdbColumn.getPreservedId(90) + copyIndex)
													+ "\" cachedName=\"" + mmdbColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\""
													+ (mmdbColumn.getPreservedId(71) + copyIndex)
													+ "\">" + "\n")
											.append("                                                       <properties>"
													+ "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
													+ (mmdbColumn.getPreservedId(110) + copyIndex)
													+ "}</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
										} else {
											ut.append("                                                  <inputColumn refId=\""
													+ (mmdbColumn.getPreservedId(90) + copyIndex)
													+ "\" cachedName=\"" + mmdbColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType(), mmdbColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
													+ "\" lineageId=\""
													+ (mmdbColumn.getPreservedId(71) + copyIndex)
													+ "\">" + "\n")
											.append("                                                       <properties>"
													+ "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">#{"
													+ (mmdbColumn.getPreservedId(110) + copyIndex)
													+ "}</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
										}
									}

									/**
									 * Copy Derived Columns
									 */
									int copyDerColCount = mmdbColumn.getCopyDerviedColumnCount(mappingId);
									// Derived copies continue the lineage numbering after the
									// plain copies by adding colCopyCount before copyIndex.
									for (int copyIndex = 1; copyIndex <= copyDerColCount; copyIndex++) {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ (mmdbColumn.getPreservedId(120) + copyIndex)
													+ "\" cachedName=\"" + mmdbColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" lineageId=\""
													+ (mmdbColumn.getPreservedId(71) + colCopyCount + copyIndex)
													+ "\">" + "\n")
											.append("                                                       <properties>"
													+ "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">"
													+ (mmdbColumn.getPreservedId(140) + copyIndex)
													+ "</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
										} else {
											ut.append("                                                  <inputColumn refId=\""
													+ (mmdbColumn.getPreservedId(120) + copyIndex)
													+ "\" cachedName=\"" + mmdbColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType(), mmdbColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
													+ "\" lineageId=\""
													+ (mmdbColumn.getPreservedId(71) + colCopyCount + copyIndex)
													+ "\">" + "\n")
											.append("                                                       <properties>"
													+ "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">"
													+ (mmdbColumn.getPreservedId(140) + copyIndex)
													+ "</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
										}
									}
								}
							}
						}

						/****************** Orphan Columns *********************/
						Object orpArr[] = mmdbTable.getOrphanColumnsMap().values().toArray();
						// Orphan columns join the input only when their transformation has pseudo
						// code. Their OutputColumnLineageID, getPreservedId(56), equals the refId
						// of the orphan output column written in the second pass.
						for (int l = 0; orpArr != null && l < orpArr.length; l++) {
							mmdbColumn = (MMDBColumn) orpArr[l];

							if (mmdbColumn == null)
								continue;
							pseudoCode = getPseudoCode(mmdbColumn, mappingId);

							if (pseudoCode != null && pseudoCode.trim().length() > 0 && pseudoCode != "") {
								if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
									ut.append("                                                  <inputColumn refId=\""
											+ mmdbColumn.getPreservedId(54)
											+ "\" cachedName=\"" + mmdbColumn.getColumnName() + "\" cachedDataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" cachedLength=\"0\" cachedCodepage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" lineageId=\"" + (mmdbColumn.getPreservedId(41))
											+ "\">" + "\n").append(
											"                                                       <properties>" + "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">"
													+ (mmdbColumn.getPreservedId(56)) + "</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
								} else {
									ut.append("                                                  <inputColumn refId=\""
											+ mmdbColumn.getPreservedId(54)
											+ "\" cachedName=\"" + mmdbColumn.getColumnName() + "\" cachedDataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" cachedLength=\""
											+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
													mmdbColumn.getLength())
											+ "\" cachedCodepage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" lineageId=\"" + (mmdbColumn.getPreservedId(41))
											+ "\">" + "\n").append(
											"                                                       <properties>" + "\n")
											.append("                                                            <property name=\"OutputColumnLineageID\" dataType=\"System.Int32\" description=\"Output column lineage ID\" containsID=\"true\">"
													+ (mmdbColumn.getPreservedId(56)) + "</property>" + "\n")
											.append("                                                       </properties>"
													+ "\n").append(
													"                                                  </inputColumn>" + "\n");
								}
							}
						}
						ut.append("                                             </inputColumns>" + "\n").append(
								"                                             <externalMetadataColumns />" + "\n").append(
								"                                        </input>" + "\n");
					}
				}
			}
		}
		String unionAllComponentOutputRefId = unionAllComponentRefId + ".Outputs[Union All Output]";
		// After the table inputs comes one more input, marked dangling, whose refId is taken from
		// the mapping util's unique counter.
		ut.append("                                        <input refId=\"" + mapping.getMappingUtil().incrementUniqueCount()
				+ "\" name=\"Union All Input\" hasSideEffects=\"true\" dangling=\"true\">" + "\n").append(
				"                                             <externalMetadataColumns />" + "\n").append(
				"                                        </input>" + "\n").append("                                   </inputs>" + "\n")
				.append("                                   <outputs>" + "\n").append(
						"                                        <output refId=\"" + unionAllComponentOutputRefId
								+ "\" name=\"Union All Output\">" + "\n").append(
						"                                             <outputColumns>" + "\n");

		// Output columns are written once per column name across all union tables: the first table
		// with a name adds it and later tables skip it. This matches the shared
		// OutputColumnLineageID of their inputs.
		ArrayList<String> duplicateColList = new ArrayList<String>();
		sysArr = mapping.getSourceSystems().values().toArray();
		for (int i = 0; sysArr != null && i < sysArr.length; i++) {
			mmdbSystem = (MMDBSystem) sysArr[i];

			if (mmdbSystem == null)
				continue;

			Object envArr[] = mmdbSystem.getEnvironmentMap().values().toArray();
			for (int j = 0; envArr != null && j < envArr.length; j++) {
				mmdbEnvironment = (MMDBEnvironment) envArr[j];
				if (mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length() == 0)
					continue;

				Object tabArr[] = mmdbEnvironment.getTableMap().values().toArray();
				for (int k = 0; tabArr != null && k < tabArr.length; k++) {
					mmdbTable = (MMDBTable) tabArr[k];

					if (mmdbTable == null)
						continue;

					mmdbFirstTable = mmdbTable;

					if (mmdbTable.isUnionAllRequired()) {
						Object colArr[] = mmdbTable.getColumnMap().values().toArray();
						for (int l = 0; colArr != null && l < colArr.length; l++) {
							mmdbColumn = (MMDBColumn) colArr[l];
							if (duplicateColList.contains(mmdbColumn.getColumnName())) {
								continue;
							}
							duplicateColList.add(mmdbColumn.getColumnName());

							MMDBColumn mmdbTargetColumn = getTargetColumn(mmdbColumn, mappingId);

							if (mmdbColumn != null) {
								String unionAllComponentOutputColumnRefId = unionAllComponentOutputRefId + ".Columns["
										+ mmdbColumn.getColumnName().toLowerCase() + "]";

								lookupOn = getLookupOn(mmdbColumn, mappingId);
								String lookupColumnStr = getLookupColumn(mmdbColumn, mappingId);
								parseColumnName(lookupColumnStr);
								transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
								pseudoCode = getPseudoCode(mmdbColumn, mappingId);

								// Direct columns get an output named after the source column, with
								// length and precision. Its refId is the id cited by the direct
								// inputs.
								if (pseudoCode.trim().length() <= 0
										&& !(lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0)) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
										ut.append("                                                  <outputColumn refId=\""
												+ unionAllComponentOutputColumnRefId + "\" name=\""
												+ mmdbColumn.getColumnName() + "\" lineageId=\""
												+ unionAllComponentOutputColumnRefId + "\" length=\"0\" " + " dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									} else {
										ut.append("                                                  <outputColumn refId=\""
												+ unionAllComponentOutputColumnRefId + "\" name=\""
												+ mmdbColumn.getColumnName() + "\" lineageId=\""
												+ unionAllComponentOutputColumnRefId + "\" length=\""
												+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
														mmdbColumn.getLength())
												+ "\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									}
								}

								// A lookup column's output uses the same refId pattern as a direct
								// one, but it is named LKP_ plus the target column and takes the
								// target's length.
								String unionAllComponentOutputColumnLookupRefId = unionAllComponentOutputRefId
										+ ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";

								/******************* LOOKUP COLUMN OUTPUTS *****************/
								if (pseudoCode.trim().length() <= 0
										&& (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0)) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbTargetColumn.getDataType())) {
										ut.append("                                                  <outputColumn refId=\""
												+ unionAllComponentOutputColumnLookupRefId + "\" name=\"LKP_"
												+ mmdbTargetColumn.getColumnName() + "\" lineageId=\""
												+ unionAllComponentOutputColumnLookupRefId + "\" length=\"0\" "
												+ "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" />" + "\n");
									} else {
										ut.append("                                                  <outputColumn refId=\""
												+ unionAllComponentOutputColumnLookupRefId + "\" name=\"LKP_"
												+ mmdbTargetColumn.getColumnName() + "\" lineageId=\""
												+ unionAllComponentOutputColumnLookupRefId + "\" length=\""
												+ getDataLength(mmdbEnvironment.getDBMSType(),
														mmdbTargetColumn.getDataType(), mmdbTargetColumn.getLength())
												+ "\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" />" + "\n");
									}
								}

								/******************* DERIVED COLUMN OUTPUTS *****************/
								if (mmdbTable.isColumnDerived()) {
									pseudoCode = getPseudoCode(mmdbColumn, mappingId);

									// without pseudo code the column is skipped, copy columns included
									if (pseudoCode == null || pseudoCode.trim().length() <= 0 || pseudoCode == "")
										continue;

									lookupOn = getLookupOn(mmdbColumn, mappingId);
									transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);

									// Derived outputs reuse the union output refId of the source
									// column. They are named DEV_LKP_ plus the lower-cased target
									// column, or just the lower-cased target column.
									if (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0) {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
												mmdbTargetColumn.getDataType())) {
											ut.append("                                                  <outputColumn refId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"DEV_LKP_"
													+ mmdbTargetColumn.getColumnName().toLowerCase() + "\" lineageId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]"
													+ "\" length=\"0\" " + "dataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" codePage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\"/>" + "\n");
										} else {
											ut.append("                                                  <outputColumn refId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"DEV_LKP_"
													+ mmdbTargetColumn.getColumnName().toLowerCase() + "\" lineageId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbTargetColumn.getDataType(), mmdbTargetColumn.getLength())
													+ "\" " + "dataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" codePage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\"/>" + "\n");
										}
									} else {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
												mmdbTargetColumn.getDataType())) {
											ut.append("                                                  <outputColumn refId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\""
													+ mmdbTargetColumn.getColumnName().toLowerCase() + "\" lineageId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]"
													+ "\" length=\"0\" " + "dataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" codePage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\"/>" + "\n");
										} else {
											ut.append("                                                  <outputColumn refId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\""
													+ mmdbTargetColumn.getColumnName().toLowerCase() + "\" lineageId=\""
													+ unionAllComponentOutputRefId + ".Columns["
													+ mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															mmdbTargetColumn.getDataType(), mmdbTargetColumn.getLength())
													+ "\" " + "dataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" codePage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\"/>" + "\n");
										}
									}
								}

								/***************** COPY COLUMN OUTPUTS **********************/
								if (!isMultiCastExists(mapping) && mmdbTable.isCopyColumnRequired()) {
									// Copy outputs are numbered by copyIndex from preserved ids
									// 110 and 140, which the copy inputs above cite as
									// OutputColumnLineageID. Plain and derived copies are both
									// named CPY_DEV_, with LKP_ inserted when the column has a
									// lookup.
									int colCopyCount = mmdbColumn.getCopyColumnCount(mappingId);
									for (int copyIndex = 1; copyIndex <= colCopyCount; copyIndex++) {
										lookupOn = getLookupOn(mmdbColumn, mappingId);
										transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
										if (lookupOn.trim().length() <= 0 && transLookupCondition.trim().length() <= 0) {
											if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
													mmdbColumn.getDataType())) {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" name=\"CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" length=\"0\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											} else {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" name=\"CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" length=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType(), mmdbColumn.getLength())
														+ "\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											}
										} else {
											if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
													mmdbColumn.getDataType())) {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" name=\"CPY_DEV_LKP_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" length=\"0\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											} else {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" name=\"CPY_DEV_LKP_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(110) + copyIndex)
														+ "\" length=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType(), mmdbColumn.getLength())
														+ "\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											}
										}
									}

									int copyDerColCount = mmdbColumn.getCopyDerviedColumnCount(mappingId);
									for (int copyIndex = 1; copyIndex <= copyDerColCount; copyIndex++) {
										lookupOn = getLookupOn(mmdbColumn, mappingId);
										transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
										if (lookupOn.trim().length() <= 0 && transLookupCondition.trim().length() <= 0) {
											if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
													mmdbColumn.getDataType())) {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" name=\"CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" length=\"0\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											} else {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" name=\"CPY_DEV_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" length=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType(), mmdbColumn.getLength())
														+ "\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											}
										} else {
											if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
													mmdbColumn.getDataType())) {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" name=\"CPY_DEV_LKP_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" length=\"0\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											} else {
												ut.append("                                                  <outputColumn refId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" name=\"CPY_DEV_LKP_" + mmdbColumn.getColumnName() + "_" + copyIndex
														+ "\" lineageId=\""
														+ (mmdbColumn.getPreservedId(140) + copyIndex)
														+ "\" length=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType(), mmdbColumn.getLength())
														+ "\" " + "dataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\" codePage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																mmdbColumn.getDataType())
														+ "\"/>" + "\n");
											}
										}
									}

								}

							}
						}

						// Orphan outputs use getPreservedId(56) as both refId and lineage, the id
						// cited by the orphan inputs; DEV_LKP_ marks those that have a lookup.
						Object orpArr[] = mmdbTable.getOrphanColumnsMap().values().toArray();
						for (int l = 0; orpArr != null && l < orpArr.length; l++) {
							mmdbColumn = (MMDBColumn) orpArr[l];

							if (mmdbColumn == null)
								continue;
							pseudoCode = getPseudoCode(mmdbColumn, mappingId);

							if (pseudoCode != null && pseudoCode.trim().length() > 0 && pseudoCode != "") {
								lookupOn = getLookupOn(mmdbColumn, mappingId);
								transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
								if (lookupOn.trim().length() <= 0 && transLookupCondition.trim().length() <= 0) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
										ut.append("                                                  <outputColumn refId=\""
												+ mmdbColumn.getPreservedId(56) + "\" name=\"DEV_"
												+ mmdbColumn.getColumnName() + "\" lineageId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" length=\"0\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									} else {
										ut.append("                                                  <outputColumn refId=\""
												+ mmdbColumn.getPreservedId(56) + "\" name=\"DEV_"
												+ mmdbColumn.getColumnName() + "\" lineageId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" length=\""
												+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
														mmdbColumn.getLength())
												+ "\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									}
								} else {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
										ut.append("                                                  <outputColumn refId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" name=\"DEV_LKP_" + mmdbColumn.getColumnName() + "\" lineageId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" length=\"0\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									} else {
										ut.append("                                                  <outputColumn refId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" name=\"DEV_LKP_" + mmdbColumn.getColumnName() + "\" lineageId=\""
												+ mmdbColumn.getPreservedId(56)
												+ "\" length=\""
												+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
														mmdbColumn.getLength())
												+ "\" " + "dataType=\""
												+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
												+ "\" codePage=\""
												+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/>"
												+ "\n");
									}
								}
							}

						}
					}
				}
			}

		}

		ut.append("                                             </outputColumns>" + "\n").append(
				"                                             <externalMetadataColumns />" + "\n").append(
				"                                        </output>" + "\n").append("                                   </outputs>"
				+ "\n").append("                              </component>" + "\n");

		return ut.toString();
	}

	/* Finds if UnionAll exists for atleast one table.
	*/
	private static boolean isUnionAllExists(MMMapping mapping) {
		boolean bRet = false;
		Object[] sysArr = mapping.getSourceSystems().values().toArray();
		for(int i=0;i<sysArr.length;i++) {
			MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
			if(mmdbSystem != null) {
			    Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
				for(int j=0;j<envArr.length;j++) {
					MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];	
					// Only tables of named source environments count, the same tables
					// unionAllToXML walks.
					if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length()!= 0) {
					    Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
						for(int k=0;k<tabArr.length;k++) {
							MMDBTable mmdbTable = (MMDBTable)tabArr[k];									
							if(mmdbTable != null && mmdbTable.isUnionAllRequired()) {
								bRet = true;
							}
						}
					}
				}
			}
		}
		return bRet;
	}
	
	/* Returns the equivalent MMDBColumn for the input column
	 * Since some transformations have multiple output columns, we consider
	 * just the first one for this purpose.
	*/
	private static MMDBColumn getTargetColumn(MMDBColumn mmdbColumn, String mappingId) {
		// A column without a transformation for this mapping, or whose transformation has no
		// output columns, is its own target.
		MMDBColumn targetColumn = null;
		MMMappingTransformation wrapper = mmdbColumn.getTransformation(mappingId);
		ArrayList<MMDBColumn> columns = null;
		if(wrapper != null) {
			columns = wrapper.getOutputColumns();
		}
		if(columns != null && columns.size() != 0) {
			targetColumn = columns.get(0);
		} else {
			targetColumn = mmdbColumn;
		}
		return targetColumn;
	}
	
	
	/* Returns the lookup column value of the transformation even if it has
	 * multiple output columns.
	*/
	private static String getLookupColumn(MMDBColumn mmdbColumn, String mappingId) {
		String lookupColumn = "";
		MMMappingTransformation wrapper = mmdbColumn.getTransformation(mappingId);
		if(wrapper != null) {
			lookupColumn = wrapper.getLookupColumn();
		}
		lookupColumn = (lookupColumn == null) ? "" : lookupColumn;
		return lookupColumn;
	}
	
	/* Returns the lookup column value of the transformation even if it has
	 * multiple output columns.
	*/
	private static String getLookupColumn(MMMappingTransformation wrapper) {
		String lookupColumn = "";
		if(wrapper != null) {
			lookupColumn = wrapper.getLookupColumn();
		}
		lookupColumn = (lookupColumn == null) ? "" : lookupColumn;
		return lookupColumn;
	}
	
	/* Returns the actual column name without table name
	*/
	private static String parseColumnName(String str) {
		// Example: dbo.lkp.code gives code, code stays code, and null gives the empty string.
		if(str==null) 
			return "";
		int index = str.lastIndexOf(".");
		if(index > -1)
			return str.substring(index+1);
		else
			return str;
	}
	
	/* Returns the name of the Lookup of the column's last lookup among the mapping's first end transformations:
	 * its first lookup is "<environment>_<table> - <column> Lookup", the next ones end in " 2", " 3" ...
	*/
	private static String getLookupName(MMDBColumn mmdbColumn, MMMapping mapping, int end) {
		// Example: a column whose lookup transformations sit at positions 0 and 2 of the mapping's
		// list gets ENV_TABLE - COL Lookup for end 1 and ENV_TABLE - COL Lookup 2 for end 3.
		// Positions come from indexOf on the mapping's transformation list.
		int lookupCount = 0;
		for(MMMappingTransformation mmt : mmdbColumn.getTransformations(mapping.getMappindId())) {
			if(mapping.getTransformations().indexOf(mmt) < end && (getLookupOn(mmt).trim().length() > 0 || getTransLookupCondition(mmt).trim().length() > 0))
				lookupCount++;
		}
		return mmdbColumn.getParentTable().getParentEnvironment().getEnvironmentName() + "_" + mmdbColumn.getParentTable().getTableName()
				+ " - " + mmdbColumn.getColumnName() + " Lookup" + (lookupCount > 1 ? " " + lookupCount : "");
	}
	
	/* Builds the SSIS Lookup components for every lookup column of the mapping's source tables.
	*/
	private static StringBuffer lookupToXML(MMMapping mapping) {
		// Handles each column of each table that uses lookups. Columns copied by a Copy Column get
		// one Lookup per lookup transformation from lookupToXMLForCopyColumn. Other columns get a
		// single Lookup when lookupOn or the rewritten condition is non-blank. Names follow
		// env_table - col Lookup, which targetToXML, transformationToXML and the path methods use
		// for a column's first lookup.
		String lookupOn = null;
		String lookupColumn = null;
		String transLookupCondition = null;
		MMDBColumn targetColumn = null;
		String mappingId = mapping.getMappindId();
		StringBuffer lt = new StringBuffer();
		Object[] sysArr = mapping.getSourceSystems().values().toArray();
		for(int i=0;i<sysArr.length;i++) {
			MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
			if(mmdbSystem != null) {
				Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
				for(int j=0;j<envArr.length;j++) {
					MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];
					if(mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length()!= 0) {
						Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
						for(int k=0;k<tabArr.length;k++) {
							MMDBTable mmdbTable = (MMDBTable)tabArr[k];					
							if(mmdbTable != null && mmdbTable.isLookupUsed()) {
								Object[] colArr = mmdbTable.getColumnMap().values().toArray();
								for(int l=0;l<colArr.length;l++) {
									MMDBColumn mmdbColumn = (MMDBColumn)colArr[l];
									if(mmdbColumn != null) {
										// lookup values are evaluated per column
										lookupOn = parseColumnName(getLookupOn(mmdbColumn, mappingId));										
										// lookupOn and lookupColumn are cut to their last dotted
										// part, so dbo.ref.id becomes id for
										// JoinToReferenceColumn.
										lookupColumn = parseColumnName(getLookupColumn(mmdbColumn, mappingId));
										transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
										targetColumn = getTargetColumn(mmdbColumn, mappingId);
										// The condition is rewritten into a join by constructQuery
										// before the test below; a condition without WHERE becomes
										// empty.
										transLookupCondition = constructQuery(transLookupCondition);
										
										if(mmdbTable.isCopyColumnRequired() && mmdbColumn.isCopyColumnRequired() && !isMultiCastExists(mapping)) {
											lt.append(lookupToXMLForCopyColumn(mapping, mmdbEnvironment, mmdbTable, mmdbColumn));
										} else if ((lookupOn.trim().length() > 0 || transLookupCondition.trim().length()>0 )&&( lookupOn != "" || transLookupCondition != "")) {
											String lookUpComponentRefId = PARENT_TAG + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - " + mmdbColumn.getColumnName() + " Lookup";
											String lookUpComponentInputRefId = lookUpComponentRefId + ".Inputs[Lookup Input]";
											String lookUpComponentInputColumnsRefId = lookUpComponentInputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											String lookupInputLineageId = PARENT_TAG + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName() + "_" + 
													replaceInvalidCharacters(mmdbTable.getTableName(), "_") 
														+ ".Outputs[" + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output].Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											String lookUpComponentOutputRefId = lookUpComponentRefId + ".Outputs";
											lt.append("                              <component refId=\"" + mmdbColumn.getPreservedId(160) + "\" componentClassID=\"{671046B0-AA63-4C9F-90E4-C06E0B710CE3}\" contactInfo=\"Lookup;Microsoft Corporation; Microsoft SQL Server; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;6\" description=\"Joins additional columns to the data flow by looking up values in a table. For example, join to the 'employee id' column the employees table to get 'hire date' and 'employee name'. We recommend this transformation when the lookup table can fit into memory.\" name=\"" + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - " + mmdbColumn.getColumnName() + " Lookup\" usesDispositions=\"true\" version=\"6\">\n");
											lt.append("                                   <properties>\n");
											// SqlCommand holds the rewritten query escaped for
											// XML. SqlCommandParam wraps the same query as select
											// * from (query) [refTable] where [refTable].[col] =
											// ?, with col the source column name.
											lt.append("                                        <property dataType=\"System.String\" description=\"Specifies the SQL statement that generates the lookup table.\" expressionType=\"Notify\" name=\"SqlCommand\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">" + escapeXml(transLookupCondition) + "</property>\n");
											lt.append("                                        <property dataType=\"System.String\" description=\"Specifies a SQL statement that uses parameters to generate the lookup table.\" expressionType=\"Notify\" name=\"SqlCommandParam\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">select * from (" + escapeXml(transLookupCondition) + ") [refTable] where [refTable].[" + mmdbColumn.getColumnName() + "] = ?</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the type of connection used to access the reference dataset.\" name=\"ConnectionType\" typeConverter=\"LookupConnectionType\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the cache type of the lookup table.\" name=\"CacheType\" typeConverter=\"CacheType\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies how the Lookup transformation handles rows without matching entries in the reference data set.\" name=\"NoMatchBehavior\" typeConverter=\"LookupNoMatchBehavior\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the percentage of the cache that is allocated for rows with no matching entries in the reference dataset.\" name=\"NoMatchCachePercentage\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Maximum Memory Usage for Reference Cache on a 32 bit platform.\" name=\"MaxMemoryUsage\">25</property>\n");
											lt.append("                                        <property dataType=\"System.Int64\" description=\"Maximum Memory Usage for Reference Cache on a 64 bit platform.\" name=\"MaxMemoryUsage64\">25</property>\n");
											// ReferenceMetadataXml describes the select-list
											// columns of the rewritten query, as built by
											// generateReferenecMetadataXML.
											lt.append("                                        <property dataType=\"System.String\" description=\"Indicates whether to reference metadata in an XML format.\" name=\"ReferenceMetadataXml\">" + generateReferenecMetadataXML(mmdbEnvironment, mmdbColumn, transLookupCondition) + "</property>\n");
											// ParameterMap cites the source output column in
											// #{...}, followed by a semicolon, the list separator
											// named in the property description.
											lt.append("                                        <property containsID=\"true\" dataType=\"System.String\" description=\"Specifies the list of lineage identifiers that map to the parameters that the SQL statement in the SQLCommand property uses. Entries in the list are separated by semicolons.\" name=\"ParameterMap\">#{Package\\Data Flow Task\\OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + ".Outputs[OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " Output].Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]" + "};</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page information is unavailable from the data source.\" name=\"DefaultCodePage\">1252</property>\n");
											lt.append("                                        <property dataType=\"System.Boolean\" description=\"Determines whether duplicate keys in the reference data should be treated as errors when full cache mode is used.\" name=\"TreatDuplicateKeysAsError\">false</property>\n");
											lt.append("                                   </properties>\n");
										  
											lt.append("                                   <connections>\n");
											lt.append("                                        <connection refId=\"" + mmdbColumn.getPreservedId(161) + "\" connectionManagerID=\"Package.ConnectionManagers[" + mmdbEnvironment.getEnvironmentName() + "]\" connectionManagerRefId=\"Package.ConnectionManagers[" + mmdbEnvironment.getEnvironmentName() + "]\" description=\"Connection manager used to access lookup data.\" name=\"OleDbConnection\"/>\n");
											lt.append("                                   </connections>\n");
										  
											lt.append("                                   <inputs>\n");
											lt.append("                                        <input refId=\"" + lookUpComponentInputRefId + "\" name=\"Lookup Input\">\n");
											lt.append("                                             <inputColumns>\n");
											// The single input column reads the source output
											// column, and its JoinToReferenceColumn is the cut
											// lookupOn.
											lt.append("                                                  <inputColumn refId=\"" + lookUpComponentInputColumnsRefId + "\" cachedDataType=\"" + getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" cachedName=\"" + mmdbColumn.getColumnName() + "\" lineageId=\"" + lookupInputLineageId + "\">\n");
											lt.append("                                                       <properties>\n");
											lt.append("                                                            <property dataType=\"System.String\" description=\"Specifies the column in the reference table that a column joins.\" name=\"JoinToReferenceColumn\">" + lookupOn + "</property>\n");
											lt.append("                                                            <property dataType=\"System.Null\" description=\"Specifies the column in the reference table from which a column is copied.\" name=\"CopyFromReferenceColumn\"/>\n");
											lt.append("                                                       </properties>\n");
											lt.append("                                                  </inputColumn>\n");
											lt.append("                                             </inputColumns>\n");
											lt.append("                                             <externalMetadataColumns/>\n");
											lt.append("                                        </input>\n");
											lt.append("                                   </inputs>\n");
											
											lt.append("                                   <outputs>\n");
											// The match output's one column, LKP_ plus the
											// lower-cased source column name, is typed from the
											// target column and filled from the lookupColumn
											// reference column. Its refId is the lineage cited by
											// targetToXML and unionAllToXML.
											lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output]" + "\" errorOrTruncationOperation=\"Lookup\" errorRowDisposition=\"FailComponent\" exclusionGroup=\"1\" name=\"Lookup Match Output - " + mmdbColumn.getColumnName().toLowerCase() + "\" synchronousInputId=\"" + lookUpComponentInputRefId + "\">\n");				
											lt.append("                                             <outputColumns>\n");
											if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())) {
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\"0\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(), targetColumn.getDataType()) + "\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(), targetColumn.getDataType()) + "\" errorOrTruncationOperation=\"Copy Column\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"LKP_" + targetColumn.getColumnName() + "\" truncationRowDisposition=\"FailComponent\" >\n");
											}
											else {
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\"" + getDataLength(mmdbEnvironment.getDBMSType(),targetColumn.getDataType(),targetColumn.getLength()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(), targetColumn.getDataType()) + "\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(), targetColumn.getDataType()) + "\" errorOrTruncationOperation=\"Copy Column\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"LKP_" + targetColumn.getColumnName() + "\" truncationRowDisposition=\"FailComponent\" >\n");
											}
											lt.append("                                                       <properties>\n");
											lt.append("                                                            <property dataType=\"System.String\" description=\"Specifies the column in the reference table from which a column is copied.\" name=\"CopyFromReferenceColumn\">" + lookupColumn + "</property>\n");
											lt.append("                                                       </properties>\n");
											lt.append("                                                  </outputColumn>\n");
											lt.append("                                             </outputColumns>\n");
											lt.append("                                             <externalMetadataColumns />\n");
											lt.append("                                        </output>\n");
											// The no-match and error outputs share exclusionGroup
											// 1 with the match output; the no-match output has no
											// columns.
											lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup No Match Output]" + "\" description=\"The Lookup output that handles rows with no matching entries in the reference dataset. Use this output when the NoMatchBehavior property is set to &quot;Send rows with no matching entries to the no match output.&quot;\" exclusionGroup=\"1\" name=\"Lookup No Match Output\" synchronousInputId=\"" + lookUpComponentInputRefId + "\">\n");
											lt.append("                                             <externalMetadataColumns />\n");
											lt.append("                                        </output>\n");
											lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output]" + "\" exclusionGroup=\"1\" isErrorOut=\"true\" name=\"Lookup Error Output\" synchronousInputId=\"" + lookUpComponentInputRefId + "\">\n");
											lt.append("                                             <outputColumns>\n");
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorCode]" + "\" dataType=\"i4\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorCode]" + "\" name=\"ErrorCode\" specialFlags=\"1\"/>\n");
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorColumn]" + "\" dataType=\"i4\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorColumn]" + "\" name=\"ErrorColumn\" specialFlags=\"2\"/>\n");
											lt.append("                                             </outputColumns>\n");
											lt.append("                                             <externalMetadataColumns />\n");
											lt.append("                                        </output>\n");
											lt.append("                                   </outputs>\n");
											lt.append("                              </component>\n");
										}	
									}
								}
							}
						}
					}
				}
			}
		}
		return lt;
	}

	/*-----------------------------------------------------------------------------------------------------
	 * Generate LookUp for Copy Column
	 *-----------------------------------------------------------------------------------------------------*/
	private static String lookupToXMLForCopyColumn(MMMapping mapping, MMDBEnvironment mmdbEnvironment,
			MMDBTable mmdbTable, MMDBColumn mmdbColumn)
	{		
		// Writes one Lookup per transformation of the column that takes this column (same name and
		// table, ignoring case) as input and has a lookupOn or a non-blank rewritten condition.
		// Each is named by getLookupName at that transformation's position and reads a numbered
		// Copy Column output: CPY_DEV_col_n when the transformation has pseudo code, CPY_col_n
		// otherwise. Example: two plain lookup transformations on qty read CPY_qty_1 and
		// CPY_qty_2.
		StringBuffer lt = new StringBuffer();
		String lookupOn = null;
		String lookupColumn = null;
		String transLookupCondition = null;
		MMDBColumn targetColumn = null;
		
		String mappingId = mapping.getMappindId();
		
		int lkpCount = 0;
		int devCount = 0;

		String lookUpComponentRefId = PARENT_TAG + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - " + mmdbColumn.getColumnName() + " Lookup";
		String lookUpComponentInputRefId = lookUpComponentRefId + ".Inputs[Lookup Input]";
		String lookUpComponentOutputRefId = lookUpComponentRefId + ".Outputs";
		
		MMMappingTransformationMap mMMappingTransformationMap = mmdbColumn.getTransformations(mappingId);
		Iterator it = mMMappingTransformationMap.iterator();
		while (it.hasNext())
		{
			MMMappingTransformation mmt = (MMMappingTransformation) it.next();

			for (MMDBColumn col : mmt.getInputColumns())
			{
				if (col.getColumnName().equalsIgnoreCase(mmdbColumn.getColumnName())
						&& mmdbColumn.getParentTable().getTableName()
								.equalsIgnoreCase(col.getParentTable().getTableName()))
				{
					lookupOn = parseColumnName(getLookupOn(mmt));
					lookupColumn = parseColumnName(getLookupColumn(mmt));
					transLookupCondition = getTransLookupCondition(mmt);
					targetColumn = mmt.getOutputColumns().get(0);

					// Replace / Strip Special Arithmetic Operators if any
					// from the query
					transLookupCondition = constructQuery(transLookupCondition);

					// Skips the transformation when neither lookupOn nor the rewritten condition
					// has text.
					if (!((lookupOn.trim().length() > 0) || (transLookupCondition.trim().length() > 0))
							|| ((lookupOn == "") && (transLookupCondition == "")))
						continue;
					
					// each lookup of the column is a Lookup of its own
					String lookupName = getLookupName(mmdbColumn, mapping, mapping.getTransformations().indexOf(mmt) + 1);
					lookUpComponentRefId = PARENT_TAG + lookupName;
					lookUpComponentInputRefId = lookUpComponentRefId + ".Inputs[Lookup Input]";
					lookUpComponentOutputRefId = lookUpComponentRefId + ".Outputs";
					String lookUpComponentInputColumnsRefId = lookUpComponentInputRefId + ".Columns["
							+ mmdbColumn.getColumnName().toLowerCase() + "]";
					String lookupInputLineageId = "";
					if (getPseudoCode(mmt).trim().length() > 0)
					{
						String copyColumnComponentRefId = PARENT_TAG + "Copy Column - "
								+ mmdbEnvironment.getEnvironmentName() + "_"
								+ replaceInvalidCharacters(mmdbTable.getTableName(), "_");
						String copyColumnComponentOutputRefId = copyColumnComponentRefId + ".Outputs[Copy Column - "
								+ mmdbEnvironment.getEnvironmentName() + "_"
								+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";
						lookupInputLineageId = copyColumnComponentOutputRefId + ".Columns[CPY_DEV_"
								+ mmdbColumn.getColumnName().toLowerCase() + "_" + (++devCount) + "]";
					}
					else
					{
						lookupInputLineageId = PARENT_TAG + "Copy Column - " + mmdbEnvironment.getEnvironmentName()
								+ "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_")
								+ ".Outputs[Copy Column - " + mmdbEnvironment.getEnvironmentName() + "_"
								+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output].Columns[CPY_"
								+ mmdbColumn.getColumnName().toLowerCase() + "_" + (++lkpCount) + "]";
					}

					lt.append(
							"                              <component refId=\"" + lookUpComponentRefId + "\" componentClassID=\"{671046B0-AA63-4C9F-90E4-C06E0B710CE3}\" "
							+ "contactInfo=\"Lookup;Microsoft Corporation; Microsoft SQL Server; (C) Microsoft Corporation; All Rights Reserved; "
							+ "http://www.microsoft.com/sql/support;6\" description=\"Joins additional columns to the data flow by looking up "
							+ "values in a table. For example, join to the 'employee id' column the employees table to get 'hire date' and "
							+ "'employee name'."+" We recommend this transformation when the lookup table can fit into memory.\" "
							+ "name=\""+ lookupName +"\" "
							+ "usesDispositions=\"true\" version=\"6\">\n");
					
					lt.append("                                   <properties>\n");
					lt.append("                                        <property dataType=\"System.String\" description=\"Specifies the SQL statement "
							+ "that generates the lookup table.\" expressionType=\"Notify\" name=\"SqlCommand\" "
							+ "UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, "
							+ "Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, "
							+ "PublicKeyToken=89845dcd8080cc91\">"+escapeXml(transLookupCondition)+"</property>\n");
					lt.append("                                        <property dataType=\"System.String\" description=\"Specifies a SQL statement "
						   + "that uses parameters to generate the lookup table.\" expressionType=\"Notify\" name=\"SqlCommandParam\" UITypeEditor="
						   + "\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, "
						   + "Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">"
							+ "select * from (" + escapeXml(transLookupCondition) + ") [refTable] where [refTable].[" + mmdbColumn.getColumnName() + "] = ?</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the type of connection used to "
							+ "access the reference dataset.\" name=\"ConnectionType\" typeConverter=\"LookupConnectionType\">0</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the cache type of the lookup table.\" "
							+ "name=\"CacheType\" typeConverter=\"CacheType\">0</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies how the Lookup transformation "
							+ "handles rows without matching entries in the reference data set.\" name=\"NoMatchBehavior\" "
							+ "typeConverter=\"LookupNoMatchBehavior\">0</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the percentage of the cache that is "
							+ "allocated for rows with no matching entries in the reference dataset.\" name=\"NoMatchCachePercentage\">0</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Maximum Memory Usage for Reference Cache on a "
							+ "32 bit platform.\" name=\"MaxMemoryUsage\">25</property>\n");
					lt.append("                                        <property dataType=\"System.Int64\" description=\"Maximum Memory Usage for Reference Cache on a "
							+ "64 bit platform.\" name=\"MaxMemoryUsage64\">25</property>\n");
					lt.append(
							"                                        <property dataType=\"System.String\" description=\"Indicates whether to reference metadata in an XML format.\" name=\"ReferenceMetadataXml\">" 
									+ generateReferenecMetadataXML(mmdbEnvironment, mmdbColumn, transLookupCondition)	+ "</property>\n");
					lt.append(	"                                        <property containsID=\"true\" dataType=\"System.String\" description=\"Specifies the list of lineage identifiers that map to "
							+ "the parameters that the SQL statement in the SQLCommand property uses. Entries in the list are separated by semicolons.\" "
							+ "name=\"ParameterMap\">#{Package\\Data Flow Task\\OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_"
							+ mmdbTable.getTableName() + ".Outputs[OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " Output]"
							+ ".Columns[" +mmdbColumn.getColumnName().toLowerCase() + "]" + "};</property>\n");
					lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the column code page to use when code page "
							+ "information is unavailable from the data source.\" name=\"DefaultCodePage\">1252</property>\n");
					lt.append("                                        <property dataType=\"System.Boolean\" description=\"Determines whether duplicate keys in the reference "
							+ "data should be treated as errors when full cache mode is used.\" name=\"TreatDuplicateKeysAsError\">false</property>\n");
					lt.append("                                   </properties>\n");

					lt.append("                                   <connections>\n");
					// The connection refId is derived from this Lookup's refId, so several Lookups
					// on one column get distinct connection ids.
					lt.append("                                        <connection refId=\"" + lookUpComponentRefId + ".Connections[OleDbConnection]\" connectionManagerID=\"Package.ConnectionManagers["
									+ mmdbEnvironment.getEnvironmentName()
									+ "]\" connectionManagerRefId=\"Package.ConnectionManagers["
									+ mmdbEnvironment.getEnvironmentName() + "]\" description=\"Connection manager used"
									+ " to access lookup data.\" name=\"OleDbConnection\"/>\n");
					lt.append("                                   </connections>\n");

					lt.append("                                   <inputs>\n");
					lt.append(	"                                        <input refId=\""+lookUpComponentInputRefId+"\" name=\"Lookup Input\">\n");
					lt.append("                                             <inputColumns>\n");
					lt.append(	"                                                  <inputColumn refId=\""+lookUpComponentInputColumnsRefId+
								"\" cachedDataType=\""+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) +"\" "
						+ "cachedName=\""+mmdbColumn.getColumnName()+"\""
						+ " lineageId=\""+ lookupInputLineageId + "\">\n");
					lt.append("                                                       <properties>\n");
					lt.append("                                                            <property dataType=\"System.String\" description=\"Specifies the column in the reference table "
							+ "that a column joins.\" name=\"JoinToReferenceColumn\">"+lookupOn+"</property>\n");
					lt.append("                                                            <property dataType=\"System.Null\" description=\"Specifies the column "
							+ "in the reference table from which a column is copied.\" name=\"CopyFromReferenceColumn\"/>\n");
					lt.append("                                                       </properties>\n");
					lt.append("                                                  </inputColumn>\n");
					lt.append("                                             </inputColumns>\n");
					lt.append("                                             <externalMetadataColumns/>\n");
					lt.append("                                        </input>\n");
					lt.append("                                   </inputs>\n");

					lt.append("                                   <outputs>\n");
					lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output]" + "\" errorOrTruncationOperation=\"Lookup\" "
							+ "errorRowDisposition=\"FailComponent\" exclusionGroup=\"1\" name=\"Lookup Match Output - "+mmdbColumn.getColumnName()+"\" "
							+ "synchronousInputId=\"" + lookUpComponentInputRefId +"\">\n");
					lt.append("                                             <outputColumns>\n");
					
					if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), targetColumn.getDataType()))
					{
						lt.append("                                                  <outputColumn refId=\""+lookUpComponentOutputRefId+"[Lookup Match Output].Columns[LKP_"
								+mmdbColumn.getColumnName().toLowerCase()+"]"+"\" length=\"0\" codePage=\""
								+ getCodePage(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())+"\""+ " dataType=\""+getDataType(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())
								+"\" errorOrTruncationOperation=\"Copy Column\" lineageId=\""+ lookUpComponentOutputRefId+"[Lookup Match Output].Columns[LKP_"
								+mmdbColumn.getColumnName().toLowerCase()+"]"+"\" name=\"LKP_"+targetColumn.getColumnName()
								+"\" truncationRowDisposition=\"FailComponent\" >\n");
					}	
					else
					{
						lt.append("                                                  <outputColumn refId=\""+lookUpComponentOutputRefId+"[Lookup Match Output].Columns[LKP_"
								+mmdbColumn.getColumnName().toLowerCase()+"]"+"\" length=\""+getDataLength(mmdbEnvironment.getDBMSType(), targetColumn.getDataType(), targetColumn.getLength())+"\" codePage=\""
								+getCodePage(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())+"\""+" dataType=\""+getDataType(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())
								+"\" errorOrTruncationOperation=\"Copy Column\" lineageId=\""+ lookUpComponentOutputRefId +"[Lookup Match Output].Columns[LKP_"
								+mmdbColumn.getColumnName().toLowerCase()+"]"+"\" name=\"LKP_"+targetColumn.getColumnName()
								+"\" truncationRowDisposition=\"FailComponent\" >\n");
					}			
					
					
					lt.append("                                                       <properties>\n");
					lt.append("                                                            <property dataType=\"System.String\" description=\"Specifies the column "
							+ "in the reference table from which a column is copied.\" name=\"CopyFromReferenceColumn\">"+lookupColumn+"</property>\n");
					lt.append("                                                       </properties>\n");
					lt.append("                                                  </outputColumn>\n");
					lt.append("                                             </outputColumns>\n");
					lt.append("                                             <externalMetadataColumns />\n");
					lt.append("                                        </output>\n");
					lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup No Match Output]" + "\" description=\"The Lookup output that handles "
							+ "rows with no matching entries in the reference dataset. Use this output when the NoMatchBehavior property is set to &quot;Send "
							+ "rows with no matching entries to the no match output.&quot;\" exclusionGroup=\"1\" name=\"Lookup No Match Output\" "
							+ "synchronousInputId=\"" + lookUpComponentInputRefId + "\">\n");
					lt.append("                                             <externalMetadataColumns />\n");
					lt.append("                                        </output>\n");
					lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output]" + "\" exclusionGroup=\"1\" isErrorOut=\"true\" "
							+ "name=\"Lookup Error Output\" synchronousInputId=\"" + lookUpComponentInputRefId +"\">\n");
					lt.append("                                             <outputColumns>\n");
					lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorCode]" + "\" dataType=\"i4\" lineageId=\"" 
							+ lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorCode]" + "\" name=\"ErrorCode\" specialFlags=\"1\"/>\n");
					lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorColumn]" + "\" dataType=\"i4\" lineageId=\"" 
							+ lookUpComponentOutputRefId + "[Lookup Error Output].Columns[ErrorColumn]" +"\" name=\"ErrorColumn\" specialFlags=\"2\"/>\n");
					lt.append("                                             </outputColumns>\n");
					lt.append("                                             <externalMetadataColumns />\n");
					lt.append("                                        </output>\n");
					lt.append("                                   </outputs>\n");
					lt.append("                              </component>\n");
				}
			}
		}

		return lt.toString();
	}

	/*--------------------------------------------------------------------------------------
	 * This method creates Reference Metadata xml for sql statement used in
	 * Lookup
	 *--------------------------------------------------------------------------------------*/
	private static String generateReferenecMetadataXML(MMDBEnvironment mmdbEnvironment, MMDBColumn mmdbColumn, 
			String sql)
	{
		// Builds the reference metadata as text with escaped angle brackets, since it sits inside
		// a property element. It writes one referenceColumn per select-list column of sql. The
		// lookup column, matched case-insensitively, is typed from the conversion tables through
		// getCastDataType; every other column is DT_STR with length 0 and code page 1252. Example:
		// select lkp.name, lkp.code FROM ... for column code types code from the table and writes
		// name as DT_STR.
		StringBuilder sbu = new StringBuilder();

		final String compColumnName = mmdbColumn.getColumnName().toUpperCase();
		// referenceColumns
		sbu.append("\n&lt;referenceMetadata&gt;&lt;referenceColumns&gt;");
		// get all columns from sql
		ArrayList<HashMap<String, String>> queryColumns = parseColumns(sql);
		int size = queryColumns.size();
		// the looked-up column gets its own type, all others default to DT_STR
		for (int i = 0; i < size; i++)
		{
			String columnName = queryColumns.get(i).get(CONST_COLUMN_NAME);
			if (columnName.toUpperCase().equals(compColumnName))
			{
				if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()))
				{
					sbu.append("\n&lt;referenceColumn name=\"" + mmdbColumn.getColumnName() + "\" dataType=\""
							+ getCastDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
							+ "\" length=\"0\" precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" scale=\""
							+ mmdbColumn.getScale() + "\" " + " codePage=\""
							+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/&gt;");
				}
				else
				{
					sbu.append("\n&lt;referenceColumn name=\"" + mmdbColumn.getColumnName() + "\" dataType=\""
							+ getCastDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" length=\""
							+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(), mmdbColumn.getLength())
							+ "\" precision=\"" + getPrecision(mmdbColumn.getPrecision()) + "\" scale=\""
							+ mmdbColumn.getScale() + "\" " + " codePage=\""
							+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\"/&gt;");
				}
			}
			else
			{
				sbu.append("\n&lt;referenceColumn name=\"" + columnName + "\" dataType=\"DT_STR\" length=\"0\" "
						+ "codePage=\"1252\"/&gt;");
			}
		}
		sbu.append("\n&lt;/referenceColumns&gt;&lt;/referenceMetadata&gt;");

		String strRet = sbu.toString();
		sbu = null;

		return strRet;

	}

	/*--------------------------------------------------------------------------------------
	 * This method parses the columns list between SELECT and FROM of a query
	 * into table name, column name and column alias
	 *--------------------------------------------------------------------------------------*/
	private static ArrayList parseColumns(String query)
	{
		// Splits the text between the first SELECT and the first FROM, found case-insensitively,
		// on commas. A piece with AS gives its alias as both column name and alias, with no table.
		// Otherwise the last dot separates table from column, and a bare name is its own alias.
		// Example: SELECT t.id, name AS n FROM t gives (t, id, id) and (empty, n, n); a null query
		// or one missing either keyword gives an empty list.
		String sqlQuery = (query != null ? query.toUpperCase() : "");
		String CONST_SELECT = "SELECT";
		String CONST_FROM = "FROM";
		String CONST_AS = "AS";
		String CONST_DOT = ".";
		ArrayList alRet = new ArrayList();

		String columnsList = "";
		// Get the string between SELECT and FROM
		int indexSelect = sqlQuery.indexOf(CONST_SELECT);
		int indexFrom = sqlQuery.indexOf(CONST_FROM);
		if ((indexSelect >= 0) && (indexFrom >= 0))
		{
			// The indexes come from the upper-cased copy but cut the original, so the column text
			// keeps its case.
			columnsList = query.substring(indexSelect + CONST_SELECT.length(), indexFrom);
		}

		columnsList = (columnsList != null ? columnsList.trim() : "");

		// Tokenize with comma now
		StringTokenizer stk = new StringTokenizer(columnsList, ",");
		String token = null;
		String tableName = null;
		String columnName = null;
		String columnAlias = null;
		String strTemp = null;
		while (stk.hasMoreTokens())
		{
			token = stk.nextToken();
			token = (token != null ? token.trim() : "");
			// the alias follows the word AS, in any case
			int indexAs = token.toUpperCase().replaceAll("\\s", " ").indexOf(" " + CONST_AS + " ");
			// Each whitespace character was replaced by exactly one space, so positions still line
			// up with the token and an AS between tabs or newlines is found too.
			if (indexAs >= 0)
			{
				// indexAs points at the space before AS, so adding 4 lands just past the space
				// after it.
				strTemp = token.substring(indexAs + CONST_AS.length() + 2);
				columnName = columnAlias = (strTemp != null ? strTemp.trim() : "");
				tableName = "";
			}
			else
			{
				int indexDot = token.lastIndexOf(CONST_DOT);
				if (indexDot >= 0)
				{
					strTemp = token.substring(0, indexDot);
					tableName = (strTemp != null ? strTemp.trim() : "");
					strTemp = token.substring(indexDot + CONST_DOT.length());
					columnName = columnAlias = (strTemp != null ? strTemp.trim() : "");
				}
				else
				{
					tableName = "";
					columnAlias = token;
					columnName = token;
				}
			}

			HashMap hmElement = new HashMap();
			hmElement.put(CONST_TABLE_NAME, tableName);
			hmElement.put(CONST_COLUMN_NAME, columnName);
			hmElement.put(CONST_COLUMN_ALIAS, columnAlias);

			alRet.add(hmElement);
		}

		return alRet;
	}

	private static String getCastDataType(String dbType, String dataType)
	{
		// Returns the CAST_DATATYPE of the entry, else that of the DEFAULT entry. A missing table,
		// a missing entry, or a DEFAULT without the field gives DI_WSTR.
		String ret = null;
		HashMap<String, HashMap<String, String>> hm = getConversionMap(dbType);
		if (hm != null)
		{
			HashMap<String, String> hmDTAll = hm.get(dataType);
			if (hmDTAll != null)
			{
				ret = hmDTAll.get("CAST_DATATYPE");
				// fall back to the DEFAULT entry when no cast type is mapped
				if (ret == null && !dataType.equals("DEFAULT"))
				{
					return getCastDataType(dbType, "DEFAULT");
				}
			}
		}

		return (ret != null ? ret : "DI_WSTR");
	}

	// Builds the XML fragment for an SSIS Multicast component from a mapping's targets.
	private static String multiCastToXML(MMMapping mapping) {
		if (!isMultiCastExists(mapping))
			return "";
		// Writes nothing without a multicast target. Otherwise it writes one Target Multicast
		// component with a single input and one output per multicast target table, named Multicast
		// - ENV_TABLE Output as pathMultiCastToTarget expects. A last output follows, whose refId
		// is the mapping's getPreservedId(6).
		StringBuffer mt = new StringBuffer();
		String componentRefId = PARENT_TAG + "Multicast";
		String componentInputRefId = componentRefId + ".Inputs[Multicast Input]";
		mt
				.append("                              <component refId=\"" + componentRefId + "\" name=\"Target Multicast"
						+ "\" componentClassID=\"{EC139FBC-694E-490B-8EA7-35690FB0F445}\" description=\"Creates copies of a dataset.\" contactInfo=\"Multicast;Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;0\">\n").append(
						"                                   <inputs>\n").append(
						"                                        <input refId=\"" + componentInputRefId + "\" name=\"Multicast Input\">\n").append(
						"                                             <externalMetadataColumns />\n").append("                                        </input>\n").append("                                   </inputs>\n")
				.append("                                   <outputs>\n");
		Object[] sysArr = mapping.getTargetSystems().values().toArray();
		for (int i = 0; i < sysArr.length; i++) {
			MMDBSystem mmdbSystem = (MMDBSystem) sysArr[i];
			if (mmdbSystem == null)
				continue;
			Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
			for (int j = 0; j < envArr.length; j++) {
				MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envArr[j];
				if (mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length() == 0)
					continue;

				Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
				for (int k = 0; k < tabArr.length; k++) {

					MMDBTable mmdbTable = (MMDBTable) tabArr[k];
					if (mmdbTable == null)
						continue;
					String componentOutputRefId = componentRefId + ".Outputs[Multicast - " + mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";

					if (mmdbTable.isMultiCastRequired()) {
						mt.append(
								"                                        <output refId=\"" + componentOutputRefId + "\" name=\"Multicast Output - " + mmdbEnvironment.getEnvironmentName() + "_"
										+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" synchronousInputId=\"" + componentInputRefId + "\" deleteOutputOnPathDetached=\"true\">\n")
								.append("                                             <externalMetadataColumns />\n").append("                                        </output>\n");
					}
				}
			}
		}
		mt.append(
				"                                        <output refId=\"" + mapping.getPreservedId(6) + "\" name=\"Multicast Output\" synchronousInputId=\"" + componentInputRefId
						+ "\" deleteOutputOnPathDetached=\"true\">\n").append("                                             <externalMetadataColumns />\n").append(
				"                                        </output>\n").append("                                   </outputs>\n").append("                              </component>\n");
		return mt.toString();

	}

	/**
	 * Builds the Derived Column components for every source table of the
	 * mapping that has derived columns.
	 */
	private static StringBuffer transformationToXML(MMMapping mapping) {

		String pseudoCode = null;
		String lookupOn = null;
		String transLookupCondition = null;
		String mappingId = mapping.getMappindId();

		StringBuffer tt = new StringBuffer();

		Object[] sysArr = mapping.getSourceSystems().values().toArray();
		for (int i = 0; i < sysArr.length; i++) {
			MMDBSystem mmdbSystem = (MMDBSystem) sysArr[i];
			if (mmdbSystem == null) {
				continue;
			}
			Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
			for (int j = 0; j < envArr.length; j++) {
				MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envArr[j];
				if (mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length() == 0) {
					continue;
				}
				Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
				for (int k = 0; k < tabArr.length; k++) {
					MMDBTable mmdbTable = (MMDBTable) tabArr[k];
					if (mmdbTable == null) {
						continue;
					}

					// The refIds of a table's Derived Column are the component Derived Column -
					// ENV_TABLE plus its input and output named after it. The copy column, union
					// and path builders rebuild these strings, and only tables with derived
					// columns get the component.
					String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - "
							+ mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_");
					String derivedColumnInputRefId = derivedColumnComponentRefId + ".Inputs[Derived Column - "
							+ mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Input]";

					if (!mmdbTable.isColumnDerived()) {
						continue;
					}

					tt.append("                              <component refId=\"" + derivedColumnComponentRefId
							+ "\" name=\"" + mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_")
							+ " Derived Columns\" componentClassID=\"{49928E82-9C4E-49F0-AABE-3812B82707EC}\" description=\"Creates new column values by applying expressions to transformation input columns. Create new columns or overwrite existing ones. For example, concatenate the values from the 'first name' and 'last name' column to make a 'full name' column.\" usesDispositions=\"true\" contactInfo=\"Derived Column;Microsoft Corporation; Microsoft SQL Server; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;0 \">\n")
							.append("                                   <inputs>\n")
							.append("                                        <input refId=\"" + derivedColumnInputRefId
									+ "\" name=\"Derived Column Input\" description=\"Input to the Derived Column Transformation\">\n")
							.append("                                             <inputColumns>\n");

					// input columns
					Object[] colArr = mmdbTable.getColumnMap().values().toArray();
					for (int l = 0; l < colArr.length; l++) {
						MMDBColumn mmdbColumn = (MMDBColumn) colArr[l];
						if (mmdbColumn == null) {
							continue;
						}
						// Copy columns are delegated so that each derived transformation of the
						// column gets its own numbered input. Other columns enter only when their
						// transformation has pseudo code.
						if (mmdbTable.isCopyColumnRequired() && mmdbColumn.isCopyColumnRequired()
								&& !isMultiCastExists(mapping)) {
							tt.append(transformationToXMLWithCopyColumnForInput(mapping, mmdbTable, mmdbColumn,
									mmdbEnvironment));
							continue;
						}

						pseudoCode = getPseudoCode(mmdbColumn, mappingId);
						if (pseudoCode != null && pseudoCode.trim().length() > 0 && pseudoCode != "") {
							lookupOn = getLookupOn(mmdbColumn, mappingId);
							transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);

							String derivedColumnInputColumnRefId = derivedColumnInputRefId + ".Columns["
									+ mmdbColumn.getColumnName().toLowerCase() + "]";
							// Lineage comes from the source output column. When the column has a
							// lookup, it comes from the first Lookup's LKP_ output instead, with
							// type and length taken from the lookup's target column.
							String derivedColumnInputLineageId = PARENT_TAG + sourceDbType + " Source - "
									+ mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName()
									+ ".Outputs[" + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName()
									+ "_" + mmdbTable.getTableName() + " Output].Columns["
									+ mmdbColumn.getColumnName().toLowerCase() + "]";
							String derivedColumnInputLineageIdFromLookup = PARENT_TAG
									+ mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - "
									+ mmdbColumn.getColumnName() + " Lookup.Outputs[Lookup Match Output].Columns[LKP_"
									+ mmdbColumn.getColumnName().toLowerCase() + "]";

							if (lookupOn.trim().length() <= 0 && transLookupCondition.trim().length() <= 0) {
								if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
									tt.append("                                                  <inputColumn refId=\""
											+ derivedColumnInputColumnRefId + "\" cachedName=\""
											+ mmdbColumn.getColumnName() + "\" cachedDataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" cachedLength=\"0\" cachedCodepage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" lineageId=\"" + derivedColumnInputLineageId + "\"/>\n");
								} else {
									tt.append("                                                  <inputColumn refId=\""
											+ derivedColumnInputColumnRefId + "\" cachedName=\""
											+ mmdbColumn.getColumnName() + "\" cachedDataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" cachedLength=\""
											+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
													mmdbColumn.getLength())
											+ "\" cachedCodepage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" lineageId=\"" + derivedColumnInputLineageId + "\"/>\n");
								}
							} else if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType())) {
								tt.append("                                                  <inputColumn refId=\""
										+ derivedColumnInputColumnRefId + "\" cachedName=\""
										+ mmdbColumn.getColumnName() + "\" cachedDataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType())
										+ "\" cachedLength=\"0\" cachedCodepage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType())
										+ "\" lineageId=\"" + derivedColumnInputLineageIdFromLookup + "\"/>\n");
							} else {
								tt.append("                                                  <inputColumn refId=\""
										+ derivedColumnInputColumnRefId + "\" cachedName=\""
										+ mmdbColumn.getColumnName() + "\" cachedDataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType())
										+ "\" cachedLength=\""
										+ getDataLength(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType(),
												getTargetColumn(mmdbColumn, mappingId).getLength())
										+ "\" cachedCodepage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), getTargetColumn(mmdbColumn, mappingId).getDataType())
										+ "\" lineageId=\"" + derivedColumnInputLineageIdFromLookup + "\"/>\n");
							}
						}
					}

					String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - "
							+ mmdbEnvironment.getEnvironmentName() + "_"
							+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";

					tt.append("                                             </inputColumns>\n")
							.append("                                             <externalMetadataColumns isUsed=\"False\"/>\n")
							.append("                                        </input>\n")
							.append("                                   </inputs>\n")
							.append("                                   <outputs>\n")
							.append("                                        <output refId=\"" + derivedColumnOutputRefId
									+ "\" name=\"Derived Column Output\" description=\"Default Output of the Derived Column Transformation\" exclusionGroup=\"1\" synchronousInputId=\""
									+ derivedColumnInputRefId + "\">\n")
							.append("                                             <outputColumns>\n");

					// output columns
					colArr = mmdbTable.getColumnMap().values().toArray();
					for (int l = 0; l < colArr.length; l++) {
						MMDBColumn mmdbColumn = (MMDBColumn) colArr[l];
						if (mmdbColumn == null) {
							continue;
						}
						if (mmdbTable.isCopyColumnRequired() && mmdbColumn.isCopyColumnRequired()
								&& !isMultiCastExists(mapping)) {
							tt.append(transformationToXMLWithCopyColumnForOutput(mapping, mmdbTable, mmdbColumn,
									mmdbEnvironment));
							continue;
						}

						pseudoCode = getPseudoCode(mmdbColumn, mappingId);
						if (pseudoCode != null && pseudoCode.trim().length() > 0 && !pseudoCode.equals("")) {
							lookupOn = getLookupOn(mmdbColumn, mappingId);
							transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
							boolean lookupConsidered = lookupOn.trim().length() > 0
									|| transLookupCondition.trim().length() > 0;

							String lookupInputLineageId = PARENT_TAG
									+ "Lookup.Outputs[Lookup Match Output].Columns[LKP_"
									+ mmdbColumn.getColumnName().toLowerCase() + "]";
							String componentRefId = PARENT_TAG + sourceDbType + " Source - "
									+ mmdbEnvironment.getEnvironmentName() + "_"
									+ replaceInvalidCharacters(mmdbTable.getTableName(), "_");
							String componentOutputRefId = componentRefId + ".Outputs[" + sourceDbType + " Source - "
									+ mmdbEnvironment.getEnvironmentName() + "_"
									+ replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";
							String srcInputLineageId = componentOutputRefId + ".Columns["
									+ mmdbColumn.getColumnName().toLowerCase() + "]";

							// replace the %n placeholders of the pseudo code with the input columns
							String expressionWithId = pseudoCode;
							String expressionFriendly = pseudoCode;
							if (pseudoCode != null && pseudoCode.trim().length() > 0) {
								int placeholderNumber = 1;
								Object[] inputColArr = mmdbColumn.getTransformation(mappingId).getInputColumns()
										.toArray();
								// Example: pseudo code %1 + %2 with inputs price and qty gives the
								// friendly form price + qty. Expression and FriendlyExpression
								// both receive the friendly form.
								for (int m = 0; m < inputColArr.length; m++) {
									MMDBColumn inputCol = (MMDBColumn) inputColArr[m];
									if (lookupConsidered) {
										expressionWithId = expressionWithId.replaceAll("%" + placeholderNumber,
												"#" + inputCol.getPreservedId(166));
									} else {
										expressionWithId = expressionWithId.replaceAll("%" + placeholderNumber, "#" + inputCol.getId());
									}
									expressionFriendly = expressionFriendly.replaceAll("%" + placeholderNumber, inputCol.getColumnName());
									placeholderNumber++;
								}
								// no placeholder: apply the pseudo code as a function to the column itself
								if (expressionFriendly.equals(pseudoCode)) {
									// Example: UPPER(name) was cut to UPPER by getPseudoCode. With
									// no placeholder to replace, it becomes UPPER applied to this
									// column's own name again.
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

							// The output column is named DEV_LKP_ or DEV_ plus the column name,
							// with its refId on the Derived Column output using the lower-cased
							// name; union, copy and destination inputs cite that refId. The
							// expression's data type comes from getExpressionDataType.
							if (lookupConsidered) {
								if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
									tt.append("                                                  <outputColumn refId=\""
											+ derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputColumnsRefId + "\" length=\"0\" dataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" codePage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
											.append("                                                       <properties>\n")
											.append("                                                            <property name=\"Expression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
													+ expressionFriendly + "]]></property>\n")
											.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
													+ expressionFriendly + "]]></property>\n")
											.append("                                                       </properties>\n")
											.append("                                                  </outputColumn>\n");
								} else {
									tt.append("                                                  <outputColumn refId=\""
											+ derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputColumnsRefId + "\" length=\""
											+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
													mmdbColumn.getLength())
											+ "\" dataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" codePage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
											.append("                                                       <properties>\n")
											.append("                                                            <property name=\"Expression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
													+ expressionFriendly + "]]></property>\n")
											.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
													+ expressionFriendly + "]]></property>\n")
											.append("                                                       </properties>\n")
											.append("                                                  </outputColumn>\n");
								}
							} else if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
								tt.append("                                                  <outputColumn refId=\""
										+ derivedColumnOutputColumnsRefId + "\" name=\"DEV_"
										+ mmdbColumn.getColumnName() + "\" lineageId=\""
										+ derivedColumnOutputColumnsRefId + "\" length=\"0\" dataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" codePage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
										.append("                                                       <properties>\n")
										.append("                                                            <property name=\"Expression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
												+ expressionFriendly + "]]></property>\n")
										.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
												+ expressionFriendly + "]]></property>\n")
										.append("                                                       </properties>\n")
										.append("                                                  </outputColumn>\n");
							} else {
								tt.append("                                                  <outputColumn refId=\""
										+ derivedColumnOutputColumnsRefId + "\" name=\"DEV_"
										+ mmdbColumn.getColumnName() + "\" lineageId=\""
										+ derivedColumnOutputColumnsRefId + "\" length=\""
										+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
												mmdbColumn.getLength())
										+ "\" dataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" codePage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
										.append("                                                       <properties>\n")
										.append("                                                            <property name=\"Expression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
												+ expressionFriendly + "]]></property>\n")
										.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
												+ expressionFriendly + "]]></property>\n")
										.append("                                                       </properties>\n")
										.append("                                                  </outputColumn>\n");
							}
						}
					}

					// orphan columns
					Object[] orpArr = mmdbTable.getOrphanColumnsMap().values().toArray();
					// Orphan columns with pseudo code get outputs whose expression is the pseudo
					// code itself, with no placeholder replacement.
					for (int l = 0; l < orpArr.length; l++) {
						MMDBColumn mmdbColumn = (MMDBColumn) orpArr[l];
						if (mmdbColumn == null) {
							continue;
						}
						pseudoCode = getPseudoCode(mmdbColumn, mappingId);
						if (pseudoCode != null && pseudoCode.trim().length() > 0 && pseudoCode != "") {
							lookupOn = getLookupOn(mmdbColumn, mappingId);
							transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);

							if (lookupOn.trim().length() <= 0 && transLookupCondition.trim().length() <= 0) {
								if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
									tt.append("                                                  <outputColumn refId=\""
											+ derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]\" name=\"DEV_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]\" length=\"0\" dataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" codePage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
											.append("                                                       <properties>\n")
											.append("                                                            <property name=\"Expression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
													+ pseudoCode + "]]></property>\n")
											.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
													+ pseudoCode + "]]></property>\n")
											.append("                                                       </properties>\n")
											.append("                                                  </outputColumn>\n");
								} else {
									tt.append("                                                  <outputColumn refId=\""
											+ derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]\" name=\"DEV_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]\" length=\""
											+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
													mmdbColumn.getLength())
											+ "\" dataType=\""
											+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" codePage=\""
											+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
											+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
											.append("                                                       <properties>\n")
											.append("                                                            <property name=\"Expression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
													+ pseudoCode + "]]></property>\n")
											.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
													+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
															mmdbColumn.getDataType())
													+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
													+ pseudoCode + "]]></property>\n")
											.append("                                                       </properties>\n")
											.append("                                                  </outputColumn>\n");
								}
							} else if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
								tt.append("                                                  <outputColumn refId=\""
										+ derivedColumnOutputRefId + "\" name=\"DEV_LKP_"
										+ mmdbColumn.getColumnName() + "\" lineageId=\"" + derivedColumnOutputRefId
										+ "\" length=\"0\" dataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" codePage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
										.append("                                                       <properties>\n")
										.append("                                                            <property name=\"Expression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
												+ pseudoCode + "]]></property>\n")
										.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
												+ pseudoCode + "]]></property>\n")
										.append("                                                       </properties>\n")
										.append("                                                  </outputColumn>\n");
							} else {
								tt.append("                                                  <outputColumn refId=\""
										+ derivedColumnOutputRefId + "\" name=\"DEV_LKP_"
										+ mmdbColumn.getColumnName() + "\" lineageId=\"" + derivedColumnOutputRefId
										+ "\" length=\""
										+ getDataLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType(),
												mmdbColumn.getLength())
										+ "\" dataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" codePage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" errorOrTruncationOperation=\"Computation\" errorRowDisposition=\"FailComponent\" truncationRowDisposition=\"FailComponent\">\n")
										.append("                                                       <properties>\n")
										.append("                                                            <property name=\"Expression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Expression\" containsID=\"true\"><![CDATA["
												+ pseudoCode + "]]></property>\n")
										.append("                                                            <property name=\"FriendlyExpression\" dataType=\""
												+ getExpressionDataType(mmdbEnvironment.getDBMSType(),
														mmdbColumn.getDataType())
												+ "\" description=\"Derived Column Friendly Expression\" containsID=\"true\" expressionType=\"Notify\"><![CDATA["
												+ pseudoCode + "]]></property>\n")
										.append("                                                       </properties>\n")
										.append("                                                  </outputColumn>\n");
							}
						}
					}

					// The default output closes before putErrorForDerived appends the error
					// output, which is synchronous with the same input.
					tt.append("                                                </outputColumns>\n")
							.append("                                        </output>\n")
							.append(putErrorForDerived(mmdbTable, derivedColumnInputRefId))
							.append("                                   </outputs>\n")
							.append("                              </component>\n");
				}
			}
		}
		return tt;
	}

    private static String transformationToXMLWithCopyColumnForInput(MMMapping mapping, MMDBTable mmdbTable,
            MMDBColumn mmdbColumn, MMDBEnvironment mmdbEnvironment) {
        // Handles a copied column on a derived table. It writes one input column per
        // transformation that takes this column as input and has pseudo code, numbered DEV_col_1,
        // DEV_col_2 and so on. Each reads the matching Copy Column output CPY_DEV_col_n or, when
        // the transformation has a lookup, the LKP_ output of the Lookup named by getLookupName.
        // Example: two derived transformations on qty give inputs DEV_qty_1 and DEV_qty_2.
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
        int drvCount = 0;
        MMMappingTransformationMap mMMappingTransformationMap = mmdbColumn.getTransformations(mappingId);
        for (MMMappingTransformation mmt : mMMappingTransformationMap) {
            for (MMDBColumn col : mmt.getInputColumns()) {
                // Only transformations where this same column (name and table, ignoring case) is
                // an input count, and drvCount grows only for those with pseudo code.
                if (!(col.getColumnName().equalsIgnoreCase(mmdbColumn.getColumnName()) && mmdbColumn.getParentTable()
                        .getTableName().equalsIgnoreCase(col.getParentTable().getTableName())))
                    continue;
                pseudoCode = getPseudoCode(mmt);
                if (pseudoCode == null || pseudoCode.trim().length() <= 0)
                    continue;
                lookupOn = getLookupOn(mmt);
                transLookupCondition = getTransLookupCondition(mmt);
                String derivedColumnInputColumnRefId = derivedColumnInputRefId + ".Columns[DEV_"
                        + mmdbColumn.getColumnName().toLowerCase() + "_" + ++drvCount + "]";
                String derivedColumnInputLineageId = PARENT_TAG + "Copy Column - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName()
                        + ".Outputs[Copy Column - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " Output].Columns[CPY_DEV_"
                        + mmdbColumn.getColumnName().toLowerCase() + "_" + (drvCount) + "]";
                String derivedColumnInputLineageIdFromLookup = PARENT_TAG
                        + getLookupName(mmdbColumn, mapping, mapping.getTransformations().indexOf(mmt) + 1) + ".Outputs[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase()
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
        // Output side of the same walk: one derived output per matching transformation with pseudo
        // code, named col, col_2, col_3 and so on, with DEV_ or DEV_LKP_ in front in the name
        // attribute. The lower-cased refIds are the Derived Column outputs that copyColumnToXML
        // reads for its CPY_DEV_ copies, so the numbering here and there must agree. Placeholders
        // are replaced from this transformation's own input columns.
        String pseudoCode = null;
        String lookupOn = null;
        String transLookupCondition = null;
        String mappingId = mapping.getMappindId();
        StringBuffer tt = new StringBuffer();
        int count = mmdbColumn.getCopyDerviedColumnCount(mappingId) + mmdbColumn.getCopyColumnCount(mappingId);
        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + mmdbEnvironment.getEnvironmentName() + "_"
                + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
        String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + mmdbEnvironment.getEnvironmentName() + "_"
                + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output]";
        int drvCount = 0;
        MMMappingTransformationMap mMMappingTransformationMap = mmdbColumn.getTransformations(mappingId);
        for (MMMappingTransformation mmt : mMMappingTransformationMap) {
            for (MMDBColumn col : mmt.getInputColumns()) {
                if (col.getColumnName().equalsIgnoreCase(mmdbColumn.getColumnName()) && mmdbColumn.getParentTable()
                        .getTableName().equalsIgnoreCase(col.getParentTable().getTableName())) {
                    pseudoCode = getPseudoCode(mmt);
                    if (pseudoCode == null || pseudoCode.trim().length() <= 0 || pseudoCode.equals("")) {
                        continue;
                    }
                    lookupOn = getLookupOn(mmt);
                    transLookupCondition = getTransLookupCondition(mmt);
                    boolean lookupConsidered = lookupOn.trim().length() > 0
                            || transLookupCondition.trim().length() > 0;
                    String expressionWithId = pseudoCode, expressionFriendly = pseudoCode;
                    if (pseudoCode != null && pseudoCode.trim().length() > 0) {
                        // Replace positional placeholders %1, %2, ... with input column ids and names
                        int placeholderNumber = 1;
                        Object[] inputColArr = mmt.getInputColumns().toArray();
                        for (int m = 0; m < inputColArr.length; m++) {
                            MMDBColumn inputCol = ((MMDBColumn) inputColArr[m]);
                            if (lookupConsidered) {
                                expressionWithId = expressionWithId
                                        .replaceAll("%" + placeholderNumber, "#" + inputCol.getPreservedId(166));
                            } else {
                                expressionWithId = expressionWithId.replaceAll("%" + placeholderNumber, "#" + inputCol.getId());
                            }
                            expressionFriendly = expressionFriendly.replaceAll("%" + placeholderNumber, inputCol.getColumnName());
                            placeholderNumber++;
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
                    // each derived copy has an output of its own: the first the column's name, the next ones end in _2, _3 ...
                    String derivedColumnName = mmdbColumn.getColumnName() + (++drvCount > 1 ? "_" + drvCount : "");
                    String derivedColumnOutputColumnsRefId = derivedColumnOutputRefId + ".Columns["
                            + derivedColumnName.toLowerCase() + "]";
                    if (lookupConsidered) {
                        if (SSISUtil.getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
                            tt.append("                                                  <outputColumn refId=\""
                                    + derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_" + derivedColumnName
                                    + "\" lineageId=\"" + derivedColumnOutputColumnsRefId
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
                                    + derivedColumnOutputColumnsRefId + "\" name=\"DEV_LKP_" + derivedColumnName
                                    + "\" lineageId=\"" + derivedColumnOutputColumnsRefId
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
                                + derivedColumnOutputColumnsRefId + "\" name=\"DEV_" + derivedColumnName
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
                                + derivedColumnOutputColumnsRefId + "\" name=\"DEV_" + derivedColumnName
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
        // Builds the error output of a Derived Column, synchronous with its input. Its refId is
        // built from the environment and the table name as given, and its ErrorCode and
        // ErrorColumn refIds extend that string with -1] and -2].
        String outErrorRef = "Package\\Data Flow Task\\Derived Column.Outputs[Derived Column Error Output - "
                + mmdbTable.getParentEnvironment().getEnvironmentName() + "_" + mmdbTable.getTableName() + "]";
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
        // Every path builder appends two entries to the list it receives: first a key of the form
        // start=>end, which pathToXML uses to drop repeats, then the path element. Keys are built
        // from preserved ids of tables, columns or the mapping, while startId and endId are
        // component refId strings unless noted. This one joins a source table's output to its
        // Derived Column input.
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        String srcComponentRefId = PARENT_TAG + sourceDbType + " Source - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + sourceDbType + " Source - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";
        String destComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "Derived Column - " + srcEnvStr
                + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";
        // Every path leaving a source begins its key with the source table's getPreservedId(11)
        // followed by =>. replaceSourcePathsToLookupPaths relies on that prefix to reroute such
        // paths through lookups.
        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(41));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\""
                + "OLE DB Source - " + srcEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),
                "_") + " Output" + "\" description=\"Source To Dervied Column\" " + "startId=\""
                + srcComponentOutputRefId + "\" endId=\"" + destComponentIntputRefId + "\"/>");
        return alRet;
    }

/**
 * Builds SSIS path and component XML fragments that connect source, derived column, copy column,
 * union, multicast and destination components.
 */

    private static ArrayList pathDerivedColumnToCopyColumn(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        // Joins the Derived Column output to the Copy Column input of the same source table.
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
        // Joins Copy Column to Union All for one table. Here startId and endId are the table's
        // preserved id values themselves, the same values as in the key, not refId strings.
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(71) + "=>" + mmdbInCol.getParentTable().getPreservedId(50));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Copy Column\" description=\"Copy Coolumn To Union All\" startId=\"" + mmdbInCol.getParentTable().getPreservedId(71) + "\" endId=\"" + mmdbInCol.getParentTable().getPreservedId(50) + "\"/>");
        return(alRet);
    } //pathCopyColumnToUnion


    private static ArrayList pathCopyColumnToMultiCast(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        // Same form, but the end is the mapping-level id used for the multicast, so copy paths
        // from different tables share one end value.
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(71) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Copy Column\" description=\"Copy Column To Multicast\" startId=\"" + mmdbInCol.getParentTable().getPreservedId(71) + "\" endId=\"" + mapping.getPreservedId(5) + "\"/>");
        return(alRet);
    } //pathCopyColumnToMultiCast


    private static ArrayList pathCopyColumnToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        // Joins the Copy Column output of the source table to the destination input of the target
        // table. The key pairs the two tables, so one such path is kept per source and target
        // pair.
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
        // Joins the Union All output to a destination input. The key starts with the mapping's
        // preserved id, so one path is kept per target table however many source tables feed the
        // union.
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
        // Joins the Union All output to the Multicast input. Its key uses mapping ids only, so at
        // most one such path is kept.
        String startId = PARENT_TAG + "Union All.Outputs[Union All Output]";
        String endId = PARENT_TAG + "Multicast.Inputs[Multicast Input]";

        alRet.add(mapping.getPreservedId(1) + "=>" + mapping.getPreservedId(5));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Union All Output\" description=\"Union All To Multicast\" startId=\"" + startId + "\" endId=\"" + endId + "\"/>");
        return(alRet);
    } //pathUnionToMultiCast


    private static ArrayList pathMultiCastToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        // Joins the Multicast output named for the target table to that table's destination input,
        // matching the per-table outputs that multiCastToXML writes.
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String multicastMulticastToTargetStartId = PARENT_TAG + "Multicast.Outputs[Multicast - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Output]";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String multicastMulticastToTargetEndId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbOutCol.getParentTable().getPreservedId(51) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Multicast Output - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + "\" description=\"Multicast To Target\" startId=\"" + multicastMulticastToTargetStartId + "\" endId=\"" + multicastMulticastToTargetEndId + "\"/>");
        return(alRet);
    } //pathMultiCastToTarget

    private static ArrayList pathSourceToUnion(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        // Joins the source output to this table's own Union All input, the refId written by
        // unionAllToXML for the table.
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String componentRefId = PARENT_TAG + sourceDbType + " Source - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String sourceToUnionStartId = componentRefId + ".Outputs[" + sourceDbType + " Source - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        String unionAllComponentRefId = PARENT_TAG + "Union All";
        String sourceToUnionEndId = unionAllComponentRefId + " - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + ".Inputs[Union All - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(50));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output\" description=\"Source To Union All\" startId=\"" + sourceToUnionStartId + "\" endId=\"" + sourceToUnionEndId + "\"/>");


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
        // Joins the Derived Column output of the source table to the target table's destination
        // input, keyed by the two tables.
        String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_");
        String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + SSISUtil.replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(), "_") + " Input]";

        String derivedColumnComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String derivedColumnOutputRefId = derivedColumnComponentRefId + ".Outputs[Derived Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output]";

        alRet.add(mmdbInCol.getParentTable().getPreservedId(42) + "=>" + mmdbOutCol.getParentTable().getPreservedId(32));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"" + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Derived Columns\" description=\"Derived Column To Target\" startId=\"" + derivedColumnOutputRefId + "\" endId=\"" + destComponentIntputRefId + "\"/>");

        return(alRet);
    } //pathDerivedColumnToTarget

    private static ArrayList pathSourceToCopyColumn(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
        String startId;
        String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName() + "_";

        startId = PARENT_TAG + "OLE DB Source - " + srcEnvStr + mmdbInCol.getParentTable().getTableName() + ".Outputs[OLE DB Source - " + srcEnvStr + mmdbInCol.getParentTable().getTableName() + " Output]";

        String copyColumnComponentRefId = PARENT_TAG + "Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_");
        String endId = copyColumnComponentRefId + ".Inputs[Copy Column - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Input]";
        alRet.add(mmdbInCol.getParentTable().getPreservedId(11) + "=>" + mmdbInCol.getParentTable().getPreservedId(70));
        alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " + srcEnvStr + SSISUtil.replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(), "_") + " Output\" description=\"Source To Copy Column\" startId=\"" + startId + "\" endId=\"" + endId + "\"/>");

        return(alRet);
    } //pathSourceToCopyColumn

// Builds SSIS path entries between source, lookup, derived column, copy column, union, multicast and target
// components, and walks the mapping's transformations to collect those paths.
	
	// Adds a dedup key ("start=>end") followed by the path XML from the OLE DB source to the OLE DB destination.
	private static ArrayList pathSourceToTarget(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		String trgEnvStr = mmdbOutCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String srcComponentRefId = PARENT_TAG + sourceDbType + " Source - "+srcEnvStr+replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_");
		String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + sourceDbType +" Source - " + srcEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output]";
		String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_");
		String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_") + " Input]";
		
		alRet.add(mmdbInCol.getParentTable().getPreservedId(11)+"=>"+mmdbOutCol.getParentTable().getPreservedId(32));
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " +srcEnvStr+ replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output\" description=\"Source To Target\" startId=\""+srcComponentOutputRefId+"\" endId=\""+destComponentIntputRefId+"\"/>");
		return alRet;
	}
	
	// the lookup of mmdbInCol before the index-th transformation to the lookup of mmdbOutCol in it
	private static ArrayList pathLookupToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, int index, ArrayList alRet) {
		// Example: with col1 as in, col2 as out and index 1, the start counts col1's lookups
		// before position 1 and the end counts col2's lookups up to position 1. When each has one
		// lookup, this joins ENV_T - col1 Lookup to ENV_T - col2 Lookup. The key uses these refId
		// strings directly.
		String startId = PARENT_TAG+getLookupName(mmdbInCol, mapping, index)+".Outputs[Lookup Match Output]";
		String endId = PARENT_TAG+getLookupName(mmdbOutCol, mapping, index+1)+".Inputs[Lookup Input]";
		alRet.add(startId+"=>"+endId);
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"Lookup Match Output - "+mmdbOutCol.getColumnName()+"\" description=\"Lookup To Lookup\" startId=\""+startId+"\" endId=\""+endId+"\"/>");
		return alRet;
	}
	
	private static ArrayList pathSourceToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		// Joins the source output to the input of the column's first Lookup, whose name has no
		// number suffix. The key's end is the column's getPreservedId(162).
		String srcEnvStr = mmdbInCol.getParentTable().getParentEnvironment().getEnvironmentName()+"_";
		String srcComponentRefId = PARENT_TAG+ sourceDbType + " Source - "+srcEnvStr+replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_");
		String srcComponentOutputRefId = srcComponentRefId + ".Outputs[" + "OLE DB Source - " + srcEnvStr + replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") +" Output]";
		String lookupInputId = PARENT_TAG+srcEnvStr+mmdbInCol.getParentTable().getTableName()+" - "+mmdbInCol.getColumnName()+" Lookup.Inputs[Lookup Input]";
		
		alRet.add(mmdbInCol.getParentTable().getPreservedId(11)+"=>"+mmdbInCol.getPreservedId(162));
		alRet.add("<path refId=\"" + mapping.getMappingUtil().incrementUniqueCount() + "\" name=\"OLE DB Source - " +srcEnvStr+ replaceInvalidCharacters(mmdbInCol.getParentTable().getTableName(),"_") + " Output\" description=\"Source To Lookup\" startId=\""+srcComponentOutputRefId+"\" endId=\""+lookupInputId+"\"/>");
		return alRet;
	}
	
	// Adds no path; returns the list unchanged.
	private static ArrayList pathDerivedColumnToLookup(MMDBColumn mmdbInCol, MMDBColumn mmdbOutCol, MMMapping mapping, ArrayList alRet) {
		return alRet;
	}
	
	// Collects one path chain per transformation, skipping chains whose first key was already created.
	private static StringBuffer pathToXML(MMMapping mapping) {
		ArrayList<String> alCreatedPaths = new ArrayList<String>();
		StringBuffer pt = new StringBuffer();
		pt.append("                         <paths>\n");
		MMDBColumn mmdbInCol = null;
		MMDBColumn mmdbOutCol = null;
		ArrayList<MMDBColumn> alMMDBInputCols = null;
		ArrayList<MMDBColumn> alMMDBOutputCols = null;
		
		ArrayList<ArrayList<String>> alPathsList = new ArrayList<ArrayList<String>>();
		ArrayList<String> alTransPath = null;
		mapping.getMappingUtil().incrementUniqueCount();
		Object traArr[] = mapping.getTransformations().toArray();
		for(int i=0;i<traArr.length;i++) {
			MMMappingTransformation mmmTrans = (MMMappingTransformation)traArr[i];
			alMMDBInputCols = mmmTrans.getInputColumns();
			alMMDBOutputCols = mmmTrans.getOutputColumns();
			// Each transformation is routed by its first valid input and output columns only; a
			// transformation without a named input column adds no path.
			mmdbInCol = MMDBColumn.findFirstValidColumn(mmmTrans.getInputColumns());
			mmdbOutCol = MMDBColumn.findFirstValidColumn(mmmTrans.getOutputColumns());
			if (mmdbInCol != null && mmdbInCol.getColumnName().trim().length() > 0) {
				// Routing follows the source table's needs: Derived Column first, then Copy Column
				// when no multicast exists, then Union All, then Multicast or the destination. A
				// path to the destination is added only when the output column's cleaned table
				// name is not blank.
				if (mmdbInCol.getParentTable().isColumnDerived()) {
					alTransPath = pathSourceToDerivedColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					// alTransPath.get(0) is the key. A chain already created by an earlier
					// transformation is not added again, so paths shared by a table's columns
					// appear once.
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					if (mmdbInCol.getParentTable().isCopyColumnRequired() && !isMultiCastExists(mapping)) {
						if (!isMultiCastExists(mapping)) {
							alTransPath = pathDerivedColumnToCopyColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
						// Copy Column to Union All, then either Union All to Multicast and
						// Multicast to the target, or Union All straight to the target.
						if (mmdbInCol.getParentTable().isUnionAllRequired())  {
							alTransPath = pathCopyColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null &&  mmdbOutCol.getParentTable().isMultiCastRequired()) {
								alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
								alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
							} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
								alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
								if (!alCreatedPaths.contains(alTransPath.get(0))) {
									alCreatedPaths.add(alTransPath.get(0));
									alPathsList.add(alTransPath);
								}
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired())  {
							alTransPath = pathCopyColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
							alTransPath = pathCopyColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbInCol.getParentTable().isUnionAllRequired()) {
						alTransPath = pathDerivedColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
							alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
							alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathDerivedColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathDerivedColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbInCol.getParentTable().isCopyColumnRequired() && !isMultiCastExists(mapping)) {
					if (!isMultiCastExists(mapping)) {
						alTransPath = pathSourceToCopyColumn(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
 					if (mmdbInCol.getParentTable().isUnionAllRequired())  {
 						alTransPath = pathCopyColumnToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
							alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
							alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
 							alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
							if (!alCreatedPaths.contains(alTransPath.get(0))) {
								alCreatedPaths.add(alTransPath.get(0));
								alPathsList.add(alTransPath);
							}
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathCopyColumnToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathCopyColumnToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbInCol.getParentTable().isUnionAllRequired()) {
					alTransPath = pathSourceToUnion(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null &&  mmdbOutCol.getParentTable().isMultiCastRequired()) {
						alTransPath = pathUnionToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
						alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
						alTransPath = pathUnionToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
						if (!alCreatedPaths.contains(alTransPath.get(0))) {
							alCreatedPaths.add(alTransPath.get(0));
							alPathsList.add(alTransPath);
						}
					}
				} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && mmdbOutCol.getParentTable().isMultiCastRequired()) {
					alTransPath = pathSourceToMultiCast(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
					alTransPath = pathMultiCastToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
				} else if (mmdbOutCol != null && mmdbOutCol.getParentTable() != null && replaceInvalidCharacters(mmdbOutCol.getParentTable().getTableName(),"_").trim().length() > 0) {
					alTransPath = pathSourceToTarget(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
					if (!alCreatedPaths.contains(alTransPath.get(0))) {
						alCreatedPaths.add(alTransPath.get(0));
						alPathsList.add(alTransPath);
					}
				}
			}
		}
		// Lookups are added after the other paths because fixLookupPath rewrites the source paths
		// collected above so that they start from each table's last Lookup.
		alPathsList = fixLookupPath(alCreatedPaths, alPathsList, mapping);
		
		//appending all paths
		pt.append(appendAllPaths(alPathsList));
		pt.append("\n                         </paths>\n");
		return pt;
	}
	
	private static StringBuffer appendAllPaths(ArrayList paths) {
		// Concatenates the path element of each pair, in the order the pairs were added; the keys
		// are never written.
		int size = paths.size();
		StringBuffer ap = new StringBuffer();
		for(int i=0;i<size;i++) {
			ap.append(((ArrayList) paths.get(i)).get(1));
		}
		return ap;
	}

    /** 
     * Method is to fix the lookup paths. All lookup paths are found by doing two things: 
     * 		(1) For each lookup transformation, take the first valid input column and its table. 
     * 				   (a) If the table has no lookup on yet, add the path from the source to the lookup. 
     * 			       (b) Otherwise, add the path from the last lookup on to this lookup. 
     * 		(2) Replace the source paths of every table used by a lookup with lookup paths. 
     * @param uniquePaths = contains the path key pairs, they may be updated. 
     * @param paths = contains the path connectors. 
     * @param mapping = passed mapping object for references. 
     * 
     */
    private static ArrayList<ArrayList<String>> fixLookupPath(ArrayList<String> uniquePaths, ArrayList<ArrayList<String>> paths, MMMapping mapping){
        MMDBTable mmdbTable = null;
        MMDBColumn mmdbInCol = null;
        MMDBColumn mmdbOutCol = null; 
        ArrayList<MMDBColumn> alMMDBInputCols = null;
        ArrayList<MMDBColumn> alMMDBOutputCols = null;              
        ArrayList<String> alTransPath = null;
        Object[] traArr = mapping.getTransformations().toArray();
        // Pick up the first column in each lookup transformation and find lookup on. 
        for (int i = 0; i < traArr.length; i++) {
            MMMappingTransformation mmmTransformation = (MMMappingTransformation)traArr[i];
            // Transformations with a lookupOn or a lookup condition are taken in list order, and
            // that order sets the order of each table's lookup chain.
            if(mmmTransformation.getLookupOn().trim().length() > 0 || mmmTransformation.getTransLookupCondition().trim().length() > 0){
                alMMDBInputCols = mmmTransformation.getInputColumns();
                alMMDBOutputCols = mmmTransformation.getOutputColumns();
                mmdbInCol = MMDBColumn.findFirstValidColumn(alMMDBInputCols);
                mmdbTable = mmdbInCol.getParentTable();                  
                // find lookup on
                mmdbOutCol = mmdbTable.getLastLookupOn();
                if(mmdbOutCol == null){
                    // No lookup on yet: path from the source to the lookup. 
                    mmdbOutCol = mmdbInCol;                     
                    alTransPath = pathSourceToLookup(mmdbInCol, mmdbOutCol, mapping, new ArrayList<String>());
                    if(!uniquePaths.contains(alTransPath.get(0))){
                        uniquePaths.add(alTransPath.get(0));
                        paths.add(alTransPath);
                    } 
                    mmdbTable.setLastLookupOn(mmdbOutCol);
                }else{
                    // lookup to lookup. 
                    alTransPath = pathLookupToLookup(mmdbOutCol, mmdbInCol, mapping, i, new ArrayList<String>());
                    if(!uniquePaths.contains(alTransPath.get(0))){
                        uniquePaths.add(alTransPath.get(0));
                        paths.add(alTransPath);
                    } 
                    mmdbTable.setLastLookupOn(mmdbInCol);
                }
            }   
        }
        // fix remaining lookup paths for every named environment's tables used by a lookup. 
        Object[] sysArr = mapping.getSourceSystems().values().toArray();
        for (int i = 0; i < sysArr.length; i++) {
            MMDBSystem mmdbSystem = (MMDBSystem)sysArr[i];
            if(mmdbSystem != null){
                Object[] envArr = mmdbSystem.getEnvironmentMap().values().toArray();
                for (int j = 0; j < envArr.length; j++) {
                    MMDBEnvironment mmdbEnvironment = (MMDBEnvironment)envArr[j];
                    if(mmdbEnvironment == null || mmdbEnvironment.getEnvironmentName().trim().length()==0){
                        continue;
                    }
                    Object[] tabArr = mmdbEnvironment.getTableMap().values().toArray();
                    for (int k = 0; k < tabArr.length; k++) {
                        MMDBTable mmdbTab = (MMDBTable)tabArr[k];
                        if(mmdbTab != null && mmdbTab.isLookupUsed()){
                            paths = replaceSourcePathsToLookupPaths(mmdbTab, uniquePaths, paths, mapping);
                        }                       
                    }                   
                }
            }
        }       
        return paths;
    }               

    /**
     * Method is to replace the source paths of one lookup dbTable with lookup paths. 
     * @update uniquePaths = unique mapping network paths
     * @update paths = paths network connectors. 
     * @param mmdbTable = required for data reference. 
     * @param uniquePaths = required for data reference. 
     * @param paths = required for data reference. 
     * @param mapping = required for data reference. 
     * @return ArrayList<ArrayList<String>>
     */
    private static ArrayList<ArrayList<String>> replaceSourcePathsToLookupPaths(MMDBTable mmdbTable, ArrayList<String> uniquePaths, ArrayList<ArrayList<String>> paths, MMMapping mapping){    
        String srcEnvStr = mmdbTable.getParentEnvironment().getEnvironmentName() + "_";
        String trgEnvStr = null;
        String sourcePathKey = mmdbTable.getPreservedId(11) + "=>";
        MMDBColumn mmdbColumn = mmdbTable.getLastLookupOn();        
        // All source paths of the table are redirected to start at the match output of the table's
        // last Lookup. Its name counts every lookup of that column in the mapping, e.g. ...Lookup
        // 2 when it has two.
        String lookupPathKey = PARENT_TAG + getLookupName(mmdbColumn, mapping, mapping.getTransformations().size()) + ".Outputs[Lookup Match Output]";
        String elementPathKey = null;
        int size = paths.size();
        ArrayList<String> alTransPath = null;
        String pathKeyPair = null;
        String oldPath = null;
        String oldPathKeyPair = null;
        String newPathKeyPair = null;
        String newPath = null; 
        int elementKeyStartIndex = sourcePathKey.length();
        int descriptionSegementIndex = -1;
        for (int i = 0; i < size; i++) {
            alTransPath = paths.get(i);
            oldPath = alTransPath.get(1);
            pathKeyPair = alTransPath.get(0);
            // Source paths are found by their key prefix. Source To Lookup paths share that prefix
            // but contain Lookup in their element, so they stay as they are.
            if(pathKeyPair.startsWith(sourcePathKey) && !oldPath.contains("Lookup")){
                elementPathKey = pathKeyPair.substring(elementKeyStartIndex);                   
                newPathKeyPair = lookupPathKey + "=>" + elementPathKey;
                oldPathKeyPair = pathKeyPair;
                // find the target table of the last lookup on column
                MMDBTable mmdbTargetTable = null;
                // The target table is the table of the first output column of the last
                // transformation, in list order, that takes this table's last lookup column as
                // input.
                for(int j = 0; j < mapping.getTransformations().size(); j++){
                    for(int k=0; k < mapping.getTransformations().get(j).getInputColumns().size(); k++){
                        if(mapping.getTransformations().get(j).getInputColumns().get(k).getColumnName().equalsIgnoreCase(mmdbColumn.getColumnName()) && mapping.getTransformations().get(j).getInputColumns().get(k).getParentTable().getTableName().equalsIgnoreCase(mmdbTable.getTableName())){
                            mmdbTargetTable  = mapping.getTransformations().get(j).getOutputColumns().get(0).getParentTable();
                        }
                    }
                }           
                trgEnvStr = mmdbTargetTable.getParentEnvironment().getEnvironmentName() + "_";            
                // find out end id for path from the text after "To " in the description. 
                descriptionSegementIndex = oldPath.indexOf("To", oldPath.indexOf("description")) + 3;
                String descriptionSegement = oldPath.substring(descriptionSegementIndex, oldPath.indexOf("\"", descriptionSegementIndex));
                // Each recognised kind rebuilds the end id; for Target it is the destination input
                // of the target table found above.
                if("Target".equalsIgnoreCase(descriptionSegement)) {
                    String destComponentRefId = PARENT_TAG + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbTargetTable.getTableName(), "_");
                    String destComponentIntputRefId = destComponentRefId + ".Inputs[" + "OLE DB Destination - " + trgEnvStr + replaceInvalidCharacters(mmdbTargetTable.getTableName(), "_") + " Input" + "]";
                    elementPathKey = destComponentIntputRefId;
                }
                if("Dervied Column".equalsIgnoreCase(descriptionSegement)) {
                    String destComponentRefId = PARENT_TAG + "Derived Column - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                    elementPathKey = destComponentRefId + ".Inputs[" + "Derived Column - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Input" + "]";
                }           
                if("Union All".equalsIgnoreCase(descriptionSegement.trim())) {
                    String unionAllComponentRefId = PARENT_TAG + "Union All";
                    elementPathKey = unionAllComponentRefId + " - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + ".Inputs[Union All" + " - " + srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+" Input" + "]";
                }
                if("Copy Column".equalsIgnoreCase(descriptionSegement.trim())) {
                    String copyColumnComponentRefId = PARENT_TAG + "Copy Column - "+ srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");
                    elementPathKey = copyColumnComponentRefId+ ".Inputs[Copy Column - "+ srcEnvStr  + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+ " Input";
                }
                if("Copy Column".equalsIgnoreCase(descriptionSegement.trim())) {
                    String copyColumnComponentRefId = PARENT_TAG + "Copy Column - "+ srcEnvStr + replaceInvalidCharacters(mmdbTable.getTableName(), "_");                   
                    elementPathKey = copyColumnComponentRefId+ ".Inputs[Copy Column - "+ srcEnvStr  + replaceInvalidCharacters(mmdbTable.getTableName(), "_")+ " Input]";
                }
                if("Multicast".equalsIgnoreCase(descriptionSegement.trim())) {                  
                    elementPathKey = PARENT_TAG + "Multicast.Inputs[Multicast Input]";
                }               
                // The new path gets a fresh refId, the name Lookup Match Output - col and the
                // description Lookup To plus the same end kind.
                newPath = "<path" + " refId=\"" + (mapping.getMappingUtil().incrementUniqueCount()) + "\" name=\"" 
                            + "Lookup Match Output" + " - " + mmdbColumn.getColumnName() + "\" description=\"Lookup To " + descriptionSegement + "\" startId=\"" 
                            + lookupPathKey + "\" endId=\"" + elementPathKey + "\"" + "/>"; 
                // The old key is dropped. The pair is rewritten in place only when the new key is
                // not yet present; otherwise the entry keeps its old key and element.
                uniquePaths.remove(oldPathKeyPair);
                if(!uniquePaths.contains(newPathKeyPair)){
                    alTransPath.set(0, newPathKeyPair);
                    alTransPath.set(1, newPath);
                    uniquePaths.add(newPathKeyPair);
                }                                               
            }
        }                           
        return paths;
    }
}
