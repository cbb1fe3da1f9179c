package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

public class DatastageUtil_SSMT
{
    private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();

    private static Set<String> aMMDatatype = new TreeSet<>();

    private static String DSTG_JOBTYPE_ID = "3";
    private static LinkedHashMap LOOKUP_PARENT_LIST = new LinkedHashMap();
    private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
    private static boolean srcEmpty = true;
    private static boolean trgEmpty = true;
    private static String mappingExtractSQL = "";
    private static boolean useExtractSQL = false;

    /*
     * Writes the output pin record of a DRS stage and records its partner,
     * link name and stage id in COMPONENT_LINKS_INFO.
     */
    private static void buildDRSComponentOutputPin(StringBuilder sbu, MMMapping mapping, String stgId, MMDBTable mmdbTable, int cnt, String parentStgId, SeriesHelper seriesHelper, boolean flag)
    {
        String linkName = "";
        String partner  = "";

        if ((useExtractSQL) && (isMultiSource(mapping))) {
        	linkName = "MULTI_TABLES_DATASET" + "_Link";
        } else {
        	linkName = "S_" + mmdbTable.getTableName() + "_Link";
        }

        if (srcEmpty) {
			partner = "VOS1";
		}

        if ((!srcEmpty) && (!trgEmpty)) {
			if ((checkLookup(mmdbTable)) && (flag)) {
				partner = LOOKUP_PARENT_LIST.get(parentStgId).toString();
			} else if ((checkLookup(mmdbTable)) && (!flag)) {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			} else if ((DSTG_JOBTYPE_ID.equals("3")) && (isMultiSource(mapping))) {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			} else {
				partner = "VOS" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "|" + "VO" + "S" + (cnt + seriesHelper.getTransformationStartNumber() - 1) + "P1";
			}
		}

		COMPONENT_LINKS_INFO.put("DrsOutputPartner", partner);
        COMPONENT_LINKS_INFO.put("DrsOutputLinkname", linkName);
        COMPONENT_LINKS_INFO.put("DrsStageOutputId", stgId);

        // output pin
        sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
        sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
        sbu.append("          <Property Name=\"Partner\">" + partner + "</Property>\n");

        sbu.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");

        sbu.append("               <SubRecord>\n");

        String table = "";
        if (!mmdbTable.getParentEnvironment().getDBMSType().toLowerCase().equals("oracle")) {
        	 table = "[" + mmdbTable.getSchemaName() + "].[" +mmdbTable.getTableName() + "]";
        } else {
        	 table = mmdbTable.getTableName();
        }
        sbu.append("                   <Property Name=\"Name\">TABLE</Property>\n");
        sbu.append("                   <Property Name=\"Value\">" + table  + "</Property>\n");
        sbu.append("               </SubRecord>\n");

        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">ISCASESENS</Property>\n");
        sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        sbu.append("               </SubRecord>\n");

        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">GENSQL</Property>\n");
        if (mapping.isUseSQLExtractQuery()) {
        	sbu.append("                   <Property Name=\"Value\">No</Property>\n");
        } else {
        	sbu.append("                   <Property Name=\"Value\">Yes</Property>\n");
        }
        sbu.append("               </SubRecord>\n");

        sbu.append("               <SubRecord>\n");
        sbu.append("                   <Property Name=\"Name\">USERSQL</Property>\n");
        if (mapping.isUseSQLExtractQuery()) {
        	sbu.append("                   <Property Name=\"Value\">" + mappingExtractSQL + "</Property>\n");
        } else {
        	sbu.append("                   <Property Name=\"Value\">SELECT * FROM " + mmdbTable.getTableName() + "</Property>\n");
        }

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

        // qualified column names already written, so each column is emitted once
        ArrayList<String> listForDuplicates = new ArrayList<>();
        boolean duplicateFlag = false;


        if (useExtractSQL == false) {
        MMColumnMap colMap = mmdbTable.getColumnMap();
        MMDBColumn mmdbColumn = null;
        for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();) {

                     mmdbColumn = itrCol.next();

                     if (mmdbColumn != null) {
                         duplicateFlag = checkForDuplicates(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName()));

                         if (duplicateFlag) {
                         listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                         sbu.append("               <SubRecord>\n");
                         sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");

                         if ((mmdbColumn.getDataType() != null)) {
                             if (_hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")))!=null) {
                                 sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
                             } else {
                                 sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                                 }
                         }
                         String tempPrecision ="";
                         if (mmdbColumn.getDataType() != null && aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
                         {
                             tempPrecision = mmdbColumn.getPrecision();
                             }
                         else
                         {
                             tempPrecision = mmdbColumn.getLength();
                             }
                         sbu.append("                   <Property Name=\"Precision\">" + tempPrecision+ "</Property>\n");
                         sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");

                         if ("Y".equalsIgnoreCase(mmdbColumn.getNullableFlag())) {
                             sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                         } else {
                             sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                             }

                         if ("Y".equalsIgnoreCase(mmdbColumn.getIdentityFlag())) {
                             sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
                         } else {
                             sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
                             }

                         sbu.append("                   <Property Name=\"DisplaySize\">0</Property>\n");
                         sbu.append("                   <Property Name=\"Group\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SortKey\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SortType\">0</Property>\n");
                         sbu.append("                   <Property Name=\"AllowCRLF\">0</Property>\n");
                         sbu.append("                   <Property Name=\"LevelNo\">0</Property>\n");
                         sbu.append("                   <Property Name=\"Occurs\">0</Property>\n");
                         sbu.append("                   <Property Name=\"PadNulls\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SignOption\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SortingOrder\">0</Property>\n");
                         sbu.append("                   <Property Name=\"ArrayHandling\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SyncIndicator\">0</Property>\n");
                         sbu.append("                   <Property Name=\"PadChar\"/>\n");
                         sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
                         sbu.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
                         sbu.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
                         sbu.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
                         sbu.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
                         sbu.append("               </SubRecord>\n");
                         }
                     }
                 }
           } else {
        if (!mapping.getSourceSystems().isEmpty()) {
     MMDBSystem mmdbSystem = null;
       MMDBEnvironment mmdbEnvironment = null;
       MMDBTable dbTable = null;
       for (Iterator itrSys = mapping.getSourceSystems().values().iterator(); itrSys.hasNext();) {
           mmdbSystem = (MMDBSystem)itrSys.next();
           if (mmdbSystem != null) {

               for (Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator(); itrEnv.hasNext();) {
                   mmdbEnvironment = (MMDBEnvironment)itrEnv.next();
                   if ((mmdbEnvironment != null) && (mmdbEnvironment.getEnvironmentName().trim().length() != 0)) {
                       for (Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator(); itrTab.hasNext();) {
                        dbTable = (MMDBTable)itrTab.next();
                         if (dbTable != null) {
                            MMColumnMap colMap = dbTable.getColumnMap();
                           MMDBColumn mmdbColumn = null;
                            for (Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();) {

                                    mmdbColumn = itrCol.next();
                                 if (mmdbColumn != null){
                                     duplicateFlag = checkForDuplicates(listForDuplicates,(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName()));

                                     if (duplicateFlag){
                                     listForDuplicates.add(mmdbColumn.getParentTable().getCompleteName() + "." + mmdbColumn.getColumnName());
                                         if (!mmdbColumn.getColumnName().equals(""))
                                         {
                                             sbu.append("               <SubRecord>\n");
                                             sbu.append("                   <Property Name=\"Name\">" + mmdbColumn.getColumnName() + "</Property>\n");

                                             if (_hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), "")))!=null)
                                             {
                                                 sbu.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get((mmdbTable.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmdbColumn.getDataType().toLowerCase(), ""))) + "</Property>\n");
                                             }
                                             else
                                             {
                                                 sbu.append("                   <Property Name=\"SqlType\">12</Property>\n");
                                             }

                                             String tempPrecision = "";

                                             if (aMMDatatype.contains(mmdbColumn.getDataType().trim().toLowerCase()))
                                             {
                                                 tempPrecision = mmdbColumn.getPrecision();
                                             }
                                             else
                                             {
                                                 tempPrecision = mmdbColumn.getLength();
                                             }
                                             sbu.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
                                             sbu.append("                   <Property Name=\"Scale\">" + mmdbColumn.getScale() + "</Property>\n");

                                             if (mmdbColumn.getNullableFlag().equalsIgnoreCase("Y")) {
                                                 sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
                                             } else {
                                                 sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
                                             }
                                             sbu.append("                   <Property Name=\"Derivation\">" + dbTable.getTableName().trim() + "." + mmdbColumn.getColumnName().trim() + "</Property>\n");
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
                         }
                     }
                 }
              }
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
