package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SSISUtil
{
	// Keys of the column maps built by parseColumns
	private static String CONST_COLUMN_NAME = "COLUMN_NAME";
	private static String CONST_COLUMN_ALIAS = "COLUMN_ALIAS";
	private static String CONST_TABLE_NAME = "TABLE_NAME";

	private static String PARENT_TAG = "Package\\Data Flow Task\\";
    
	/*-----------------------------------------------------------------------------------------------------
	 * Generate LookUp for Copy Column
	 *-----------------------------------------------------------------------------------------------------*/
	private static String lookupToXMLForCopyColumn(MMMapping mapping, MMDBEnvironment mmdbEnvironment,
			MMDBTable mmdbTable, MMDBColumn mmdbColumn)
	{		
		StringBuffer lt = new StringBuffer();
		String lookupOn = null;
		String lookupColumn = null;
		String transLookupCondition = null;
		MMDBColumn targetColumn = null;
		
		String mappingId = mapping.getMappindId();
		MMDBColumn tempColumn = (MMDBColumn) mmdbColumn;
		
		int lkpCount = 0;
		int devCount = 0;

		String lookUpComponentRefId = PARENT_TAG + "Lookup";
		String lookUpComponentInputRefId = lookUpComponentRefId + ".Inputs[Lookup Input]";
		String lookUpComponentOutputRefId = lookUpComponentRefId + ".Outputs";
		
		MMMappingTransformationMap mMMappingTransformationMap = tempColumn.getTransformations(mappingId);
		Iterator it2 = mMMappingTransformationMap.iterator();
		while (it2.hasNext())
		{
			MMMappingTransformation mmt = (MMMappingTransformation) it2.next();

			for (MMDBColumn col : mmt.getInputColumns())
			{
				if (col.getColumnName().equalsIgnoreCase(((MMDBColumn) tempColumn).getColumnName())
						&& ((MMDBColumn) tempColumn).getParentTable().getTableName()
								.equalsIgnoreCase(col.getParentTable().getTableName()))
				{
					lookupOn = parseColumnName(getLookupOn(mmt));
					lookupColumn = parseColumnName(getLookupColumn(mmt));
					transLookupCondition = getTransLookupCondition(mmt);
					targetColumn = getTargetColumn(mmdbColumn, mappingId);

					// Replace / Strip Special Arithmetic Operators if any
					// from the query
					transLookupCondition = constructQuery(transLookupCondition);

					if (!((lookupOn.trim().length() > 0) || (transLookupCondition.trim().length() > 0))
							|| ((lookupOn == "") && (transLookupCondition == "")))
						continue;
					
					String lookUpComponentInputColumnsRefId = lookUpComponentInputRefId + ".Columns["
							+ mmdbColumn.getColumnName().toLowerCase() + "]";
					String lookupInputLineageId = "";
					if (mmdbColumn.getParentTable().isColumnDerived())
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
							"                              <component refId=\"" + mmdbColumn.getPreservedId(160) + "\" componentClassID=\"{671046B0-AA63-4C9F-90E4-C06E0B710CE3}\" "
							+ "contactInfo=\"Lookup;Microsoft Corporation; Microsoft SQL Server; (C) Microsoft Corporation; All Rights Reserved; "
							+ "http://www.microsoft.com/sql/support;6\" description=\"Joins additional columns to the data flow by looking up "
							+ "values in a table. For example, join to the 'employee id' column the employees table to get 'hire date' and "
							+ "'employee name'."+" We recommend this transformation when the lookup table can fit into memory.\" "
							+ "name=\""+ mmdbEnvironment.getEnvironmentName()+"_"+mmdbTable.getTableName()+" - "+mmdbColumn.getColumnName()+" Lookup\" "
							+ "usesDispositions=\"true\" version=\"6\">\n");
					
					lt.append("                                   <properties>\n");
					lt.append("                                        <property dataType=\"System.String\" description=\"Specifies the SQL statement "
							+ "that generates the lookup table.\" expressionType=\"Notify\" name=\"SqlCommand\" "
							+ "UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, "
							+ "Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, "
							+ "PublicKeyToken=89845dcd8080cc91\">"+transLookupCondition+"</property>\n");
					lt.append("                                        <property dataType=\"System.String\" description=\"Specifies a SQL statement "
						   + "that uses parameters to generate the lookup table.\" expressionType=\"Notify\" name=\"SqlCommandParam\" UITypeEditor="
						   + "\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, "
						   + "Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">"
							+ "select * from (" + transLookupCondition + ") [refTable] where [refTable].[" + mmdbColumn.getColumnName() + "] = ?</property>\n");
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
					lt.append("                                        <connection refId=\"" + mmdbColumn.getPreservedId(161) + "\" connectionManagerID=\"Package.ConnectionManagers["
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
		StringBuilder sbu = new StringBuilder();

		final String compColumnName = mmdbColumn.getColumnName().toUpperCase();
		// referenceColumns
		sbu.append("\n&lt;referenceMetadata&gt;&lt;referenceColumns&gt;");
		// get all columns from sql
		ArrayList<HashMap<String, String>> alHMStrStr = parseColumns(sql);
		int size = alHMStrStr.size();
		// the looked-up column gets its own type, all others default to DT_STR
		for (int i = 0; i < size; i++)
		{
			String columnName = alHMStrStr.get(i).get(CONST_COLUMN_NAME);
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
			int indexAs = token.indexOf(CONST_AS);
			if (indexAs >= 0)
			{
				strTemp = token.substring(indexAs + CONST_AS.length());
				columnName = columnAlias = (strTemp != null ? strTemp.trim() : "");
				tableName = "";
			}
			else
			{
				int indexDot = token.indexOf(CONST_DOT);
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
}
