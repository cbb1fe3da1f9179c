package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

public class DatastageUtil_SSST 
{	
	private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
	private static Set<String> aMMDatatype = new TreeSet<String>();	
	// multiple stages Join
	private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
	private static boolean multiSource = false;
	private static String joinStgId = "";
	private static String jnOutPin = "";
	private static String finalTrStgId = "";
	private static boolean useExtractSQL = false;

	/***************************************************************************
	 * 
	 * Private method - This method creates the output pin for the stage The
	 * method creates the columns subrecord to specify the output columns going
	 * out of the specific stage
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param mapping -
	 *            IN parameter of type MMMapping - This is mmmapping object that
	 *            is used to hold information about the data model mapping
	 *            between source & target attributes.
	 * @param stgId -
	 *            IN parameter of type String - This parameter contains the
	 *            stage id of the output pin to be defined in the output xml
	 * @param srcmmdbTable -
	 *            IN parameter of type MMDBTable - The source table whose
	 *            columns feed the derivations.
	 * @param trgmmdbTable -
	 *            IN parameter of type MMDBTable - The target table for which
	 *            the output pin is being defined.
	 * 
	 **************************************************************************/
	private static void buildHashedFileOutputPin(StringBuilder sbu,
			MMMapping mapping, String stgId, MMDBTable srcmmdbTable,
			MMDBTable trgmmdbTable, int linkCnt, int transCount, SeriesHelper seriesHelper) {

		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"HashedOutput\" Readonly=\"0\">\n");
		
		if (multiSource) {
			sbu.append("            <Property Name=\"Name\">T_" + trgmmdbTable.getTableName() + "_Join"
								+"_Link"+ "</Property>\n");
			
		} else {
			sbu
					.append("            <Property Name=\"Name\">T_"
							+ trgmmdbTable.getTableName() + "_Link"
							+ "</Property>\n");
		}		
		if (multiSource) {
			sbu.append("            <Property Name=\"Partner\">" + finalTrStgId + "|"
					+ finalTrStgId + "P" + linkCnt
					+ "</Property>\n");
		} else {
			sbu.append("            <Property Name=\"Partner\">VOS"
					+ (linkCnt + seriesHelper.getTargetStartNumber() -1) + "|" + "VO" + "S"
					+ (linkCnt + seriesHelper.getTargetStartNumber() -1) + "P" + 1
					+ "</Property>\n");
		}
		sbu
				.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

		MMMappingTransformationMap trnsMap = mapping.getTransformations();
		Iterator itrTrans = null;
		MMMappingTransformation mmdbTrans = null;
		MMDBColumn srcCol = null;
		MMDBColumn trgCol = null;

		int ref = 1;
		ArrayList<String> listForDuplicates = new ArrayList<String>();
		boolean duplicateFlag = false;
		
		itrTrans = trnsMap.iterator();

		while (itrTrans.hasNext()) {
			
			mmdbTrans = (MMMappingTransformation) itrTrans.next();

			if (mmdbTrans != null) {
				
				srcCol = (MMDBColumn) mmdbTrans.getInputColumns().get(0);
				if (multiSource) {
					trgCol = srcCol;
				} else {
					trgCol = (MMDBColumn) mmdbTrans.getOutputColumns().get(0);
				}
				
				duplicateFlag = checkForDuplicates(listForDuplicates, trgCol
						.getParentTable().getTableName()
						+ "." + trgCol.getColumnName());
				
				if (duplicateFlag) {			
					listForDuplicates.add(trgCol.getParentTable().getTableName() + "." + trgCol.getColumnName());

					if (trgCol.getParentTable().getTableName().equalsIgnoreCase(trgmmdbTable.getTableName())) {
						sbu.append("               <SubRecord>\n");
						// Mandatory columns to generate column metadata
						sbu.append("                   <Property Name=\"Name\">"
										+ trgCol.getColumnName() + Integer.toString(ref) + "</Property>\n");
						ref++;
						if (_hmDataTypeConversionMap.get(trgCol
								.getParentTable().getParentEnvironment()
								.getDBMSType().toLowerCase()
								+ "."
								+ ApplicationUtil
										.replaceDataTypeSpecialCharactersWith(
												trgCol.getDataType()
														.toLowerCase(), ""))!=null) {
							sbu.append("                   <Property Name=\"SqlType\">"
											+ _hmDataTypeConversionMap
													.get(trgCol
															.getParentTable()
															.getParentEnvironment()
															.getDBMSType()
															.toLowerCase()
															+ "."
															+ ApplicationUtil
																	.replaceDataTypeSpecialCharactersWith(
																			trgCol
																					.getDataType()
																					.toLowerCase(),
																			""))
											+ "</Property>\n");
						} else {
							sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
						}
						String tempPrecision = "";
						if(aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase()))
						{
							tempPrecision = trgCol.getPrecision();									
						}
						else
						{
							tempPrecision = trgCol.getLength();
						}
						sbu.append("                   <Property Name=\"Precision\">"
								+ tempPrecision + "</Property>\n");
						sbu.append("                   <Property Name=\"Scale\">"
								+ trgCol.getScale() + "</Property>\n");
						if (trgCol.getNullableFlag().equalsIgnoreCase("Y"))
							sbu
									.append("                   <Property Name=\"Nullable\">1</Property>\n");
						else
							sbu
									.append("                   <Property Name=\"Nullable\">0</Property>\n");

						String businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());

						if (businessRule.length() > 0) {

							sbu.append("                   <Property Name=\"Derivation\">"
											+ rebuildpseudoCode(businessRule)
													.trim() + "(");

							for (int i = 0; i < mmdbTrans.getInputColumns()
									.size(); i++) {
								srcCol = (MMDBColumn) mmdbTrans
										.getInputColumns().get(i);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
													+ srcmmdbTable
															.getTableName()
													+ "_Link" + "."
													+ srcCol.getColumnName());
								}
								if (i != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(",");
							}

							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"ParsedDerivation\">"
											+ rebuildpseudoCode(businessRule)
											+ "(");

							for (int k = 0; k < mmdbTrans.getInputColumns()
									.size(); k++) {
								srcCol = (MMDBColumn) mmdbTrans
										.getInputColumns().get(k);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
											+ srcmmdbTable.getTableName()
											+ "_Link" + "."
											+ srcCol.getColumnName());
								}
								if (k != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(",");
							}

							sbu.append(")</Property>\n");
							sbu.append("                   <Property Name=\"SourceColumn\">");

							for (int p = 0; p < mmdbTrans.getInputColumns()
									.size(); p++) {
								srcCol = (MMDBColumn) mmdbTrans
										.getInputColumns().get(p);
								if (useExtractSQL && isMultiSource(mapping)) {
									sbu
											.append("MULTI_TABLES_DATASET_Link."
													+ srcCol.getColumnName());
								} else {
									sbu.append("S_"
											+ srcmmdbTable.getTableName()
											+ "_Link" + "." + srcCol.getColumnName());
								}
								if (p != mmdbTrans.getInputColumns().size() - 1)
									sbu.append(";");
							}
							sbu.append("</Property>\n");
						} else {
							if (useExtractSQL && isMultiSource(mapping)) {
								sbu.append("                   <Property Name=\"Derivation\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName().trim()
										+ "</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName() + "</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">MULTI_TABLES_DATASET_Link."
										+ srcCol.getColumnName() + "</Property>\n");
							} else {
								sbu
										.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
								sbu.append("                   <Property Name=\"Derivation\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "."
										+ srcCol.getColumnName().trim()
										+ "</Property>\n");
								sbu
										.append("                   <Property Name=\"Group\">0</Property>\n");
								sbu.append("                   <Property Name=\"ParsedDerivation\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "." + srcCol.getColumnName()
										+ "</Property>\n");
								sbu.append("                   <Property Name=\"SourceColumn\">S_"
										+ srcmmdbTable.getTableName() + "_Link" 
										+ "." + srcCol.getColumnName()
										+ "</Property>\n");
							}
						}

						if ("Y".equalsIgnoreCase(trgCol.getIdentityFlag()))
							sbu
									.append("                   <Property Name=\"KeyPosition\">"
											+ 1 + "</Property>\n");
						else
							sbu
									.append("                   <Property Name=\"KeyPosition\">"
											+ 0 + "</Property>\n");
						sbu
								.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"Group\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortKey\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortType\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"LevelNo\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"Occurs\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"PadNulls\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SignOption\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
						sbu
								.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
						sbu.append("                   <Property Name=\"PadChar\"/>\n");

						sbu.append("               </SubRecord>\n");

					}
				}
			}
		}
		sbu.append("            </Collection>\n");
		sbu.append("        </Record>\n");
	}
	
	/***************************************************************************
	 * 
	 * Private method - This is used to write the join stage out in define
	 * format
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param mapping -
	 *            IN parameter of type MMMapping - This is mmmapping object that
	 *            is used to hold information about the data model mapping
	 *            between source & target attributes.
	 * 
	 **************************************************************************/
	private static void buildJoinStageDef(StringBuilder sbu, MMMapping mapping) {

		sbu.append("        <Record Identifier=\"" + joinStgId
				+ "\" Type=\"CustomStage\" Readonly=\"0\">\n");
		sbu.append("            <Property Name=\"Name\">"
				+ "Join"+"_"+joinStgId + "</Property>\n");
		sbu.append("            <Property Name=\"NextID\">" + 8 + "</Property>\n");
		String inPins = "";
		int cntn = 1;
		Iterator keyIt = TRANSFRMER_DSTG_LIST.keySet().iterator();
		String stgId = "";
		
		while (keyIt.hasNext()) {		
			stgId = (String) keyIt.next();
			if (cntn == 1) {				
				inPins = inPins + joinStgId+ "P" + cntn;
			} else {				
				inPins = inPins + "|" + joinStgId+ "P" + cntn;
			}
			cntn++;
		}

		sbu.append("            <Property Name=\"InputPins\">" + inPins
				+ "</Property>\n");

		jnOutPin = joinStgId + "P" + cntn;

		sbu.append("            <Property Name=\"OutputPins\">" + jnOutPin
				+ "</Property>\n");

		sbu
				.append("            <Property Name=\"StageType\">PxJoin</Property>\n");
		sbu
				.append("            <Property Name=\"AllowColumnMapping\">0</Property>\n");

		sbu
				.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">operator</Property>\n");
		sbu.append("                    <Property Name=\"Value\">leftouterjoin</Property>\n");
		sbu.append("                </SubRecord>\n");

		sbu.append("                <SubRecord>\n");
		sbu.append("                    <Property Name=\"Name\">key</Property>\n");
		sbu.append("                    <Property Name=\"Value\">DEFINE_COMMON_KEY</Property>\n");
		sbu.append("                </SubRecord>\n");
		
		sbu.append("            </Collection>\n");

		sbu.append("            <Property Name=\"NextRecordID\">" + 0 + "</Property>\n");
		sbu.append("        </Record>\n");
		
		Iterator keyIn = TRANSFRMER_DSTG_LIST.keySet().iterator();
		
		String instgId = ""; 
		cntn = 1;
		String jnStgInPin = "";
		
		while (keyIn.hasNext()) {
		
			instgId = (String) keyIn.next();
			jnStgInPin = joinStgId + "P" + cntn;
			buildJoinInputPins(sbu, mapping, jnStgInPin, instgId, (MMDBTable)TRANSFRMER_DSTG_LIST.get(instgId));
			cntn++;
		}		
		
		buildJoinOutputPins(sbu, mapping, jnOutPin);
	}
	
	/***************************************************************************
	 * 
	 * Private method - This method creates an input pin of the join stage
	 * 
	 * @param sbu -
	 *            IN parameter of type StringBuilder object - This the
	 *            StringBuilder object that has been defined & created in the
	 *            create Datastage xml export method
	 * @param stgId -
	 *            IN parameter of type String - This parameter contains the
	 *            stage id of the input pin to be defined in the output xml
	 * @param partner -
	 *            IN parameter of type String - The stage id linked to this
	 *            input pin.
	 * @param srcTable -
	 *            IN parameter of type MMDBTable - This parameter contains the
	 *            MMDBTable object for which the input pin is being defined.
	 * 
	 **************************************************************************/
	private static void buildJoinInputPins(StringBuilder sbu, MMMapping mapping,
			String stgId, String partner, MMDBTable srcTable) {

		sbu.append("        <Record Identifier=\"" + stgId
				+ "\" Type=\"CustomInput\" Readonly=\"0\">\n");
		
		// Property for InputPin Stage
		sbu
				.append("            <Property Name=\"Name\">T_"
						+ srcTable.getTableName() + "_Join" +"_Link"+ "</Property>\n");
		sbu.append("            <Property Name=\"Partner\">"
				+ partner + "</Property>\n");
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
	

}
