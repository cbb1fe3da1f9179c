package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.ArrayList;

public class SSISUtil {
	
	private static String PARENT_TAG = "Package\\Data Flow Task\\"; 
	private static String sourceDbType = "OLE DB";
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
		if(str==null) 
			return "";
		int index = str.lastIndexOf(".");
		if(index > -1)
			return str.substring(index+1);
		else
			return str;
	}
	
	/* Builds the SSIS Lookup components for every lookup column of the mapping's source tables.
	*/
	private static StringBuffer lookupToXML(MMMapping mapping) {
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
										lookupColumn = parseColumnName(getLookupColumn(mmdbColumn, mappingId));
										transLookupCondition = getTransLookupCondition(mmdbColumn, mappingId);
										targetColumn = getTargetColumn(mmdbColumn, mappingId);
										transLookupCondition = constructQuery(transLookupCondition);
										
										if(mmdbTable.isCopyColumnRequired() && mmdbColumn.isCopyColumnRequired() && !isMultiCastExists(mapping)) {
											lt.append(lookupToXMLForCopyColumn(mapping, mmdbEnvironment, mmdbTable, mmdbColumn));
										} else if ((lookupOn.trim().length() > 0 || transLookupCondition.trim().length()>0 )&&( lookupOn != "" || transLookupCondition != "")) {
											String lookUpComponentRefId = PARENT_TAG + "Lookup";
											String lookUpComponentInputRefId = lookUpComponentRefId + ".Inputs[Lookup Input]";
											String lookUpComponentInputColumnsRefId = lookUpComponentInputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											String lookupInputLineageId = PARENT_TAG + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName() + "_" + 
													replaceInvalidCharacters(mmdbTable.getTableName(), "_") 
														+ ".Outputs[" + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + " Output].Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											String lookUpComponentOutputRefId = lookUpComponentRefId + ".Outputs";
											lt.append("                              <component refId=\"" + mmdbColumn.getPreservedId(160) + "\" componentClassID=\"{671046B0-AA63-4C9F-90E4-C06E0B710CE3}\" contactInfo=\"Lookup;Microsoft Corporation; Microsoft SQL Server; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;6\" description=\"Joins additional columns to the data flow by looking up values in a table. For example, join to the 'employee id' column the employees table to get 'hire date' and 'employee name'. We recommend this transformation when the lookup table can fit into memory.\" name=\"" + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " - " + mmdbColumn.getColumnName() + " Lookup\" usesDispositions=\"true\" version=\"6\">\n");
											lt.append("                                   <properties>\n");
											lt.append("                                        <property dataType=\"System.String\" description=\"Specifies the SQL statement that generates the lookup table.\" expressionType=\"Notify\" name=\"SqlCommand\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">" + transLookupCondition + "</property>\n");
											lt.append("                                        <property dataType=\"System.String\" description=\"Specifies a SQL statement that uses parameters to generate the lookup table.\" expressionType=\"Notify\" name=\"SqlCommandParam\" UITypeEditor=\"Microsoft.DataTransformationServices.Controls.ModalMultilineStringEditor, Microsoft.DataTransformationServices.Controls, Version=11.0.0.0, Culture=neutral, PublicKeyToken=89845dcd8080cc91\">select * from (" + transLookupCondition + ") [refTable] where [refTable].[" + mmdbColumn.getColumnName() + "] = ?</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the type of connection used to access the reference dataset.\" name=\"ConnectionType\" typeConverter=\"LookupConnectionType\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the cache type of the lookup table.\" name=\"CacheType\" typeConverter=\"CacheType\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies how the Lookup transformation handles rows without matching entries in the reference data set.\" name=\"NoMatchBehavior\" typeConverter=\"LookupNoMatchBehavior\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Specifies the percentage of the cache that is allocated for rows with no matching entries in the reference dataset.\" name=\"NoMatchCachePercentage\">0</property>\n");
											lt.append("                                        <property dataType=\"System.Int32\" description=\"Maximum Memory Usage for Reference Cache on a 32 bit platform.\" name=\"MaxMemoryUsage\">25</property>\n");
											lt.append("                                        <property dataType=\"System.Int64\" description=\"Maximum Memory Usage for Reference Cache on a 64 bit platform.\" name=\"MaxMemoryUsage64\">25</property>\n");
											lt.append("                                        <property dataType=\"System.String\" description=\"Indicates whether to reference metadata in an XML format.\" name=\"ReferenceMetadataXml\">" + generateReferenecMetadataXML(mmdbEnvironment, mmdbColumn, transLookupCondition) + "</property>\n");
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
											lt.append("                                        <output refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output]" + "\" errorOrTruncationOperation=\"Lookup\" errorRowDisposition=\"FailComponent\" exclusionGroup=\"1\" name=\"Lookup Match Output - " + mmdbColumn.getColumnName().toLowerCase() + "\" synchronousInputId=\"" + lookUpComponentInputRefId + "\">\n");				
											lt.append("                                             <outputColumns>\n");
											if(getNeedsZeroLength(mmdbEnvironment.getDBMSType(), targetColumn.getDataType())) {
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\"0\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" errorOrTruncationOperation=\"Copy Column\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"LKP_" + targetColumn.getColumnName() + "\" truncationRowDisposition=\"FailComponent\" >\n");
											}
											else {
											lt.append("                                                  <outputColumn refId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" length=\"" + getDataLength(mmdbEnvironment.getDBMSType(),mmdbColumn.getDataType(),mmdbColumn.getLength()) + "\" codePage=\"" + getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" dataType=\"" + getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType()) + "\" errorOrTruncationOperation=\"Copy Column\" lineageId=\"" + lookUpComponentOutputRefId + "[Lookup Match Output].Columns[LKP_" + mmdbColumn.getColumnName().toLowerCase() + "]" + "\" name=\"LKP_" + targetColumn.getColumnName() + "\" truncationRowDisposition=\"FailComponent\" >\n");
											}
											lt.append("                                                       <properties>\n");
											lt.append("                                                            <property dataType=\"System.String\" description=\"Specifies the column in the reference table from which a column is copied.\" name=\"CopyFromReferenceColumn\">" + lookupColumn + "</property>\n");
											lt.append("                                                       </properties>\n");
											lt.append("                                                  </outputColumn>\n");
											lt.append("                                             </outputColumns>\n");
											lt.append("                                             <externalMetadataColumns />\n");
											lt.append("                                        </output>\n");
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
}
