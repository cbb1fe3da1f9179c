package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import java.util.HashMap;

// Builds SSIS package XML for copy-column components, along with lookup and precision helpers.
public class SSISUtil {

	private static String 				PARENT_TAG				= "Package\\Data Flow Task\\";


	private static String getLookupOn(MMDBColumn mmdbColumn, String mappingId) {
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

		int copyColumnCount = 0;
		
		boolean isMultiCast = false;
		isMultiCast = isMultiCastExists(mapping);
		if(isMultiCast) return "";
		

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

								if(mmdbTable.isCopyColumnRequired()) {
									// The Copy Column component

									ct.append("                              <component refId=\""+ copyColumnComponentRefId+ "\" name=\"" + 
											"Copy Column - "  +
											mmdbEnvironment.getEnvironmentName() + "_" + replaceInvalidCharacters(mmdbTable.getTableName(), "_") + "\" " +
											"componentClassID=\"{D231ABC4-4754-481B-8F7A-CD4BD8D09832}\" description=\"Copies columns.\" contactInfo=\"Copy Column;Microsoft Corporation; Microsoft SqlServer v10; (C) Microsoft Corporation; All Rights Reserved; http://www.microsoft.com/sql/support;0\">\n");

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

									Object[] colArr = ((MMDBTable) (tabArr[k])).getColumnMap().values().toArray();
									for(int l=0; l<colArr.length; l++) {
										mmdbColumn = ((MMDBColumn) (colArr[l]));
										if(mmdbColumn != null) {
											copyColumnComponentInputColumnRefId = copyColumnComponentInputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";

											copyColumnComponentInputlineageId	= PARENT_TAG + "OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() +
													".Outputs[OLE DB Source - " + mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName() + " Output].Columns[" +
													mmdbColumn.getColumnName().toLowerCase() + "]";

											copyColumnComponentOutputColumnRefId = copyColumnComponentOutputRefId + ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";
											if(mmdbColumn.isCopyColumnRequired()) {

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
												for(int copyIndex = 1; copyIndex <= copyColumnCount; copyIndex++) {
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
																"lineageId=\"" + copyColumnComponentOutputRefId + ".Columns[" + "CPY_" + mmdbColumn.getColumnName() + "_" + copyIndex + "]" +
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

												if(mmdbColumn.getCopyDerviedColumnCount(mappingId) > 0) {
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

												derivedColumnCount = mmdbColumn.getCopyDerviedColumnCount(mappingId);
												for(int copyIndex = 1; copyIndex <= derivedColumnCount; copyIndex++) {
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
	
    private static String getPrecision(String precision) {

        if(precision != null && precision.trim().length() == 0) {
            return "0";
        }

        return precision == null ? String.valueOf(0) : precision ;

    }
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
}
