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

public class SSISUtil {
	private static String DATATYPE_CONVERSION_MAP_FILE_DIR = null;
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE = "DBTYPE";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_SSIS = "SSIS";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_ETL = "ETL";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION = "properties";
	private static final String DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT = DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_DBTYPE
			+ "2" + DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_ETL
			+ "."
			+ DATATYPE_CONVERSION_MAP_FILE_NAME_FORMAT_EXTENSION;
	private static final String DATATYPE_CONVERSION_MAP_KEY_DEFAULT = "DEFAULT";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_NAME = "NAME";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_LENGTH = "LENGTH";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_CODEPAGE = "CODEPAGE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_EXPRESSION_DATATYPE = "EXPRESSION_DATATYPE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_CAST_DATATYPE = "CAST_DATATYPE";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DELIMITER = ",";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_DATATYPE = "wstr";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_LENGTH = "%";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_CODEPAGE = "0";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_PRECISION = "0";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_EXPRESSION_DATATYPE = "System.String";
	private static final String DATATYPE_CONVERSION_MAP_SSIS_DEFAULT_CAST_DATATYPE = "DI_WSTR";

	public static final String OBJECT_TARGET_WITHOUT_SOURCE = "OBJECT_TARGET_WITHOUT_SOURCE";
	public static final String DEFAULT_DB_FOR_CONVERSION = "SqlServer";
	private static HashMap<String, HashMap<String, HashMap<String, String>>> _hmDataTypeConversionMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	private static String CONST_COLUMN_NAME = "COLUMN_NAME";
	private static String CONST_COLUMN_ALIAS = "COLUMN_ALIAS";
	private static String CONST_TABLE_NAME = "TABLE_NAME";
	private static String PARENT_TAG = "Package\\Data Flow Task\\";
	private static String sourceDbType = "OLE DB";
	public static int componentCursor = 1;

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

	public String toXML(MMMapping mapping, String propetyFilePath) {
		loadDataTypeConversion(propetyFilePath);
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
			ex.printStackTrace();
		}

		mapping = mmmUtil.getMapping(mapping.getMappindId() + "");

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
		StringBuffer ch = new StringBuffer();
		ch.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		ch
				.append("<DTS:Executable DTS:CreationDate=\"08/06/2015 09:32:47\" DTS:CreationName=\"SSIS.Package.3\" DTS:CreatorComputerName=\"ADS\" DTS:CreatorName=\"ADSAdminstrator\" DTS:DTSID=\"{B4AD7811-79AA-44A0-8C71-0951C1E4BF22}\" DTS:ExecutableType=\"SSIS.Package.3\" DTS:LastModifiedProductVersion=\"\" DTS:LocaleID=\"1033\" DTS:ObjectName=\"Package\" DTS:PackageType=\"5\" DTS:refId=\"Package\" DTS:VersionBuild=\"1\" DTS:VersionGUID=\"{0431DF99-6C63-4E7B-B207-A96FE98C05A4}\" xmlns:DTS=\"www.microsoft.com/SqlServer/Dts\">\n");
		return ch;
	}

	// =======================================================CreateConnection
	// Levels=======================================================
	public static StringBuffer CreateConnections(MMMapping mapping) {
		StringBuffer cc = new StringBuffer();
		MMEnvironmentMap mmEnvironmentMap = filterUniqueEnvironment(
				mapping.getSourceSystems().getAllEnvironments(), mapping
						.getTargetSystems().getAllEnvironments());

		Object[] envs = mmEnvironmentMap.values().toArray();

		cc.append("     <DTS:ConnectionManagers>\n");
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
				if ("Oracle"
						.equalsIgnoreCase(mmdbEnvironment.getDBMSType())) {
					cc
							.append("                    <DTS:ConnectionManager DTS:ConnectionString=\"Data Source="
									+ mmdbEnvironment.getHostAddress()
									+ ";Provider="
									+ getProvider(mmdbEnvironment) + ";\"/>\n");
				} else {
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
		String retVal = "SQLNCLI11.1";
		if ("Oracle"
				.equalsIgnoreCase(mMDBEnvironment.getDBMSType())) {
			retVal = "MSDAORA.1";
		}
		return retVal;
	}

	public static MMEnvironmentMap filterUniqueEnvironment(
			MMEnvironmentMap srcEnvironmentMap, MMEnvironmentMap tgtEnvironmentMap) {
		MMEnvironmentMap mmsmRet = new MMEnvironmentMap(null);
		MMEnvironmentMap mmsmRet1 = new MMEnvironmentMap(null);

		mmsmRet.putAll(filterUniqueEnvironment(srcEnvironmentMap));
		mmsmRet.putAll(filterUniqueEnvironment(tgtEnvironmentMap));
		mmsmRet1.putAll(filterUniqueEnvironment(mmsmRet));
		return mmsmRet1;
	}

	// drops environments with a blank or already seen name
	public static MMEnvironmentMap filterUniqueEnvironment(
			MMEnvironmentMap environmentMap) {
		MMEnvironmentMap mmsmRet = new MMEnvironmentMap(null);
		Object[] envs = environmentMap.values().toArray();
		for (int i = 0; i < envs.length; i++) {
			MMDBEnvironment mmdbEnvironment = (MMDBEnvironment) envs[i];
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
		StringBuffer cf = new StringBuffer();
		cf
				.append("     <DTS:Property DTS:Name=\"PackageFormatVersion\">6</DTS:Property>\n");
		cf.append("</DTS:Executable>\n");
		return cf;
	}

	// =======================================================CreateDataflow
	// Levels=======================================================

	public static StringBuffer CreateDataflow(MMMapping mapping) {
		StringBuffer cd = new StringBuffer();

		cd.append("     <DTS:Executables>\n");
		cd
				.append("          <DTS:Executable DTS:CreationName=\"SSIS.Pipeline.3\" DTS:DTSID=\"{456069B6-AF69-4921-9EEA-E452FBA44266}\" DTS:ExecutableType=\"SSIS.Pipeline.3\" DTS:LocaleID=\"-1\" DTS:ObjectName=\"Data Flow Task\" DTS:refId=\"Package\\Data Flow Task\" DTS:TaskContact=\"Performs high-performance data extraction, transformation and loading;Microsoft Corporation; Microsoft SQL Server v10; (C) 2007 Microsoft Corporation; All Rights Reserved;http://www.microsoft.com/sql/support/default.asp;1\">\n");

		cd.append(CreateObjectData(mapping));
		cd.append("          </DTS:Executable>\n");
		cd.append("     </DTS:Executables>\n");
		return cd;
	}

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
	private static int setAccessMode(MMDBEnvironment mMDBEnvironment, MMMapping mapping) {
		int retVal = mapping.isUseSQLExtractQuery() ? 2
				: 0;
		if ("Oracle".equalsIgnoreCase(mMDBEnvironment
				.getDBMSType())) {
			retVal = 0;
		}
		return retVal;
	}
}
