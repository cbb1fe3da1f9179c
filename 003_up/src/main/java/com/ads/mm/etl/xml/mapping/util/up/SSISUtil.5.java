package com.ads.mm.etl.xml.mapping.util.up;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import java.util.ArrayList;

public class SSISUtil {
	private static String PARENT_TAG = "Package\\Data Flow Task\\";
	private static String sourceDbType = "OLE DB";

	/**
	 * Builds the XML fragment for the Union All component of the data flow,
	 * covering its inputs and outputs.
	 */
	private static String unionAllToXML(MMMapping mapping) {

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

								pseudoCode = getPseudoCode(mmdbColumn, mappingId);

								if (pseudoCode.trim().length() <= 0
										&& !(lookupOn.trim().length() > 0 && transLookupCondition.trim().length() > 0)) {
									if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(), targetDBColumn.getDataType())) {
										ut.append(
												"                                                  <inputColumn refId=\""
														+ unionAllComponentInputRefId + ".Columns["
														+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
														+ "\" cachedName=\"" + targetDBColumn.getColumnName()
														+ "\" cachedDataType=\""
														+ getDataType(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
														+ "\" cachedLength=\"0\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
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
																targetDBColumn.getDataType())
														+ "\" cachedLength=\""
														+ getDataLength(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType(), targetDBColumn.getLength())
														+ "\" cachedCodepage=\""
														+ getCodePage(mmdbEnvironment.getDBMSType(),
																targetDBColumn.getDataType())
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
										+ "Lookup.Outputs[Lookup Match Output].Columns[LKP_"
										+ mmdbColumn.getColumnName().toLowerCase() + "]";
								String unionAllComponentInputLookupPropertyValue = unionAllComponentRefId
										+ ".Outputs[Union All Output]" + ".Columns["
										+ mmdbColumn.getColumnName().toLowerCase() + "]";

								if (!mmdbTable.isColumnDerived()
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

									if (lookupOn.trim().length() > 0 || transLookupCondition.trim().length() > 0) {
										if (getNeedsZeroLength(mmdbEnvironment.getDBMSType(),
												targetDBColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_LKP_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_LKP_" + targetDBColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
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
															targetDBColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType(), targetDBColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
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
												targetDBColumn.getDataType())) {
											ut.append("                                                  <inputColumn refId=\""
													+ unionAllComponentInputRefId + ".Columns[DEV_"
													+ (mmdbColumn.getColumnName().toLowerCase()) + "]"
													+ "\" cachedName=\"DEV_" + targetDBColumn.getColumnName()
													+ "\" cachedDataType=\""
													+ getDataType(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
													+ "\" cachedLength=\"0\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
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
															targetDBColumn.getDataType())
													+ "\" cachedLength=\""
													+ getDataLength(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType(), targetDBColumn.getLength())
													+ "\" cachedCodepage=\""
													+ getCodePage(mmdbEnvironment.getDBMSType(),
															targetDBColumn.getDataType())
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
		ut.append("                                        <input refId=\"" + mapping.getMappingUtil().incrementUniqueCount()
				+ "\" name=\"Union All Input\" hasSideEffects=\"true\" dangling=\"true\">" + "\n").append(
				"                                             <externalMetadataColumns />" + "\n").append(
				"                                        </input>" + "\n").append("                                   </inputs>" + "\n")
				.append("                                   <outputs>" + "\n").append(
						"                                        <output refId=\"" + unionAllComponentOutputRefId
								+ "\" name=\"Union All Output\">" + "\n").append(
						"                                             <outputColumns>" + "\n");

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
				ArrayList<String> duplicateColList = new ArrayList<String>();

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

								if (pseudoCode.trim().length() <= 0
										&& !(lookupOn.trim().length() > 0 && transLookupCondition.trim().length() > 0)) {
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

								String unionAllComponentOutputColumnLookupRefId = unionAllComponentOutputRefId
										+ ".Columns[" + mmdbColumn.getColumnName().toLowerCase() + "]";

								/******************* LOOKUP COLUMN OUTPUTS *****************/
								if (!mmdbTable.isColumnDerived()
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
									int colCopyCount = 0;
									colCopyCount = mmdbColumn.getCopyColumnCount(mappingId);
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
}
