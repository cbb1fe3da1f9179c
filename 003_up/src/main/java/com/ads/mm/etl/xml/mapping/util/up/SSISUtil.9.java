package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;

public class SSISUtil {

	private static String PARENT_TAG = "Package\\Data Flow Task\\";

	private static String sourceDbType = "OLE DB";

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
							String derivedColumnInputLineageId = PARENT_TAG + sourceDbType + " Source - "
									+ mmdbEnvironment.getEnvironmentName() + "_" + mmdbTable.getTableName()
									+ ".Outputs[" + sourceDbType + " Source - " + mmdbEnvironment.getEnvironmentName()
									+ "_" + mmdbTable.getTableName() + " Output].Columns["
									+ mmdbColumn.getColumnName().toLowerCase() + "]";
							String derivedColumnInputLineageIdFromLookup = PARENT_TAG
									+ "Lookup.Outputs[Lookup Match Output].Columns["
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
							} else if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())) {
								tt.append("                                                  <inputColumn refId=\""
										+ derivedColumnInputColumnRefId + "\" cachedName=\""
										+ mmdbColumn.getColumnName() + "\" cachedDataType=\""
										+ getDataType(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" cachedLength=\"0\" cachedCodepage=\""
										+ getCodePage(mmdbEnvironment.getDBMSType(), mmdbColumn.getDataType())
										+ "\" lineageId=\"" + derivedColumnInputColumnRefId + "\"/>\n");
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
										+ "\" lineageId=\"" + derivedColumnInputColumnRefId + "\"/>\n");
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
								int o = 1;
								Object[] colArr2 = mmdbColumn.getTransformation(mappingId).getInputColumns()
										.toArray();
								for (int m = 0; m < colArr2.length; m++) {
									MMDBColumn col = (MMDBColumn) colArr2[m];
									if (lookupConsidered) {
										expressionWithId = expressionWithId.replaceAll("%" + o,
												"#" + col.getPreservedId(166));
									} else {
										expressionWithId = expressionWithId.replaceAll("%" + o, "#" + col.getId());
									}
									expressionFriendly = expressionFriendly.replaceAll("%" + o, col.getColumnName());
									o++;
								}
								// no placeholder: apply the pseudo code as a function to the column itself
								if (expressionFriendly.equals(pseudoCode)) {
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
											+ derivedColumnOutputRefId + "\" name=\"DEV_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputRefId + "\" length=\"0\" dataType=\""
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
											+ derivedColumnOutputRefId + "\" name=\"DEV_"
											+ mmdbColumn.getColumnName() + "\" lineageId=\""
											+ derivedColumnOutputRefId + "\" length=\""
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
									tt.append("                                             </outputColumns>\n")
											.append("                                             <externalMetadataColumns/>\n")
											.append("                                        </output>\n")
											.append("                                        <output refId=\""
													+ mmdbTable.getPreservedId(43)
													+ "\" name=\"Derived Column Error Output\" description=\"Error Output of the Derived Column Transformation\" exclusionGroup=\"1\" synchronousInputId=\""
													+ derivedColumnInputRefId + "\" isErrorOut=\"true\">\n")
											.append("                                             <outputColumns>\n")
											.append("                                                  <outputColumn refId=\""
													+ mmdbTable.getPreservedId(44) + "\" name=\"ErrorCode\" lineageId=\""
													+ mmdbTable.getPreservedId(44)
													+ "\" dataType=\"i4\" specialFlags=\"1\"/>\n")
											.append("                                                  <outputColumn refId=\""
													+ mmdbTable.getPreservedId(45)
													+ "\" name=\"ErrorColumn\" lineageId=\""
													+ mmdbTable.getPreservedId(45)
													+ "\" dataType=\"i4\" specialFlags=\"2\"/>\n")
											.append("                                             </outputColumns>\n")
											.append("                                             <externalMetadataColumns isUsed=\"False\"/>\n");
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

}
