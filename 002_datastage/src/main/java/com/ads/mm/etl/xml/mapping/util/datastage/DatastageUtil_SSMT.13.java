package com.ads.mm.etl.xml.mapping.util.datastage;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBEnvironment;
import com.ads.mm.etl.xml.mapping.MMDBSystem;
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

public class DatastageUtil_SSMT {

  private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();
  private static Set<String> aMMDatatype = new TreeSet<String>();
  private static LinkedHashMap TRANSFRMER_DSTG_LIST = new LinkedHashMap();
  private static LinkedHashMap LOOKUP_TABLES_LIST = new LinkedHashMap();
  private static LinkedHashMap<String, String> LOOKUP_SRC_COLUMNS_MAP = new LinkedHashMap<String, String>();
  private static LinkedHashMap<String, String> COMPONENT_LINKS_INFO = new LinkedHashMap<String, String>();
  private static LinkedHashMap<String, MMDBColumn> LOOKUP_SRC_COLUMNS_OBJECTS_MAP =
                  new LinkedHashMap<String, MMDBColumn>();
  private static boolean BUSINESS_RULE_CONSTRAINT_FLAG = true;

    /* Build In between Transformer Stage Info......*/
  private static void buildLookupToTransformerStage(String lookupLinkName, String lookUpStgId,
                                                    StringBuilder sbu, MMMapping mapping) {
    String transStgId = "VOS7";
    sbu.append("        <Record Identifier=\"" + transStgId + "\" Type=\"TransformerStage\" Readonly=\"0\">\n");
    sbu.append("            <Property Name=\"Name\">Transformer_" + transStgId + "</Property>\n");
    sbu.append("            <Property Name=\"NextID\">3</Property>\n");
    sbu.append("            <Property Name=\"InputPins\">" + transStgId + "P7" + "</Property>\n");
    sbu.append("            <Property Name=\"OutputPins\">LOOKUPTRANSFORMEROUTPUTPINS</Property>\n");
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
    sbu.append("                    <Property Name=\"Name\">TrxClassName</Property>\n");
    sbu.append("                    <Property Name=\"Name\">V0S5_repos_Transformer_5</Property>\n");
    sbu.append("                </SubRecord>\n");
    sbu.append("            </Collection>\n");
    sbu.append("            <Property Name=\"StageType\">CTransformerStage</Property>\n");
    sbu.append("        </Record>\n");
    buildLookUptoTransformerInputpin(sbu, lookupLinkName, lookUpStgId, mapping);
  }

  private static void buildLookUptoTransformerInputpin(StringBuilder sbu, String lookupLinkName,
                                                       String lookUpStgId, MMMapping mapping) {
    String linkName = COMPONENT_LINKS_INFO.get("LookupOutputLinkname");
    String partner = lookUpStgId.substring(0, lookUpStgId.length() - 2) + "|" + lookUpStgId;
    String stgId = "VOS7P7";
    sbu.append("        <Record Identifier=\"" + stgId + "\" Type=\"TrxInput\" Readonly=\"0\">\n");
    COMPONENT_LINKS_INFO.put("SecondTransformerInputPartner", partner);
    COMPONENT_LINKS_INFO.put("SecondTransformerInputLinkname", linkName);
    COMPONENT_LINKS_INFO.put("SecondTransformerInputStageId", stgId);
    COMPONENT_LINKS_INFO.put("SecondTransformerStageId", stgId.substring(0, stgId.length() - 2));
    stgId = stgId.substring(0, stgId.length() - 2);
    sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
    sbu.append("            <Property Name=\"Partner\">" + partner + " </Property>\n");

    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
    sbu.append("                <SubRecord>\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>\n");
    sbu.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
    sbu.append("                    <Property Name=\"Value\">1</Property>\n");
    sbu.append("                </SubRecord>\n");
    sbu.append("            </Collection>\n");
    sbu.append("        </Record>\n");
    String troutpins = "";
    int troutpin = 2;
    LinkedHashMap troutList = new LinkedHashMap();
    if (!mapping.getTargetSystems().isEmpty()) {
      MMDBSystem mmdbSystem = null;
      MMDBEnvironment mmdbEnvironment = null;
      MMDBTable mmdbTable = null;
      Iterator<MMDBSystem> itrSys = mapping.getTargetSystems().values().iterator();
      while (itrSys.hasNext()) {
        mmdbSystem = itrSys.next();

        if (mmdbSystem != null) {
          Iterator itrEnv = mmdbSystem.getEnvironmentMap().values().iterator();
          while (itrEnv.hasNext()) {
            mmdbEnvironment = (MMDBEnvironment)itrEnv.next();

            if (mmdbEnvironment != null && mmdbEnvironment.getEnvironmentName().trim().length() != 0) {
              Iterator itrTab = mmdbEnvironment.getTableMap().values().iterator();
              while (itrTab.hasNext()) {
                mmdbTable = (MMDBTable)itrTab.next();

                if (mmdbTable != null) {
                  if (troutpin == 2) {
                    troutpins += stgId + "P" + troutpin;
                    troutList.put(stgId + "P" + troutpin, mmdbTable);
                  } else {
                    troutpins += "|" + stgId + "P" + troutpin;
                    troutList.put(stgId + "P" + troutpin, mmdbTable);
                  }
                  troutpin++;
                }

              }
            }
          }
        }
      }
    }
    // output pins are built only when the business rule is not a constraint
    if (!BUSINESS_RULE_CONSTRAINT_FLAG) {
      int outCount = 1;
      int transCount = 0;
      Iterator trgOutIt = troutList.keySet().iterator();
      String troutStgId = "";
      while (trgOutIt.hasNext()) {
        troutStgId = (String)trgOutIt.next();
        buildLookUptoTransformerOutputpin(sbu, mapping, troutStgId,
                                          (MMDBTable)TRANSFRMER_DSTG_LIST.values().toArray()[0],
                                          (MMDBTable)troutList.get(troutStgId), outCount, transCount);
        outCount++;
      }

    }
  }
  ///Build Out between Transformer Stage Info......

  private static void buildLookUptoTransformerOutputpin(StringBuilder sbu, MMMapping mapping,
                                                        String troutStgId, MMDBTable srcmmdbTable,
                                                        MMDBTable trgmmdbTable, int outCount,
                                                        int transCount) {

    MMDBColumn srcCol = null;
    MMDBColumn trgCol = null;
    String linkName = "";
    String partner = "";
    String businessRule = "";
    String sourceLinkName = "S_" + srcmmdbTable.getTableName() + "_Link_Lookup";

    linkName = "T_" + trgmmdbTable.getTableName() + troutStgId + "_Link";
    partner = "Input_" + trgmmdbTable.getTableName() + "_DrsPartner";

    sbu.append("        <Record Identifier=\"" + troutStgId + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputPartner" + trgmmdbTable.getTableName(),
                             partner);
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputLinkname" + trgmmdbTable.getTableName(),
                             linkName);
    COMPONENT_LINKS_INFO.put("SecondTransformerOutputStageId" + trgmmdbTable.getTableName(),
                             troutStgId);

    sbu.append("            <Property Name=\"Name\">" + linkName + "</Property>\n");
    sbu.append("            <Property Name=\"Partner\">" + partner + "</Property>\n");
    sbu.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
    mapping.getTransformations();
    MMMappingTransformation mmdbTrans = null;
    boolean duplicateFlag = false;
    ArrayList<String> listForDuplicates = new ArrayList<String>();

    for (MMDBColumn trgCol1 : trgmmdbTable.getColumnMap().values()) {
      mmdbTrans = trgCol1.getTransformation(mapping.getMappindId());
      srcCol = MMDBColumn.findFirstValidColumn(mmdbTrans.getInputColumns());

      if (trgCol1 != null)
        duplicateFlag =
            checkForDuplicates(listForDuplicates, trgCol1.getParentTable().getCompleteName() + "." +
                               trgCol1.getColumnName());

      if (duplicateFlag) {
        if (trgCol1 != null)
          listForDuplicates.add(trgCol1.getParentTable().getCompleteName() + "." +
                                trgCol1.getColumnName());
        trgCol = trgCol1;

        if (trgCol != null) {
          trgCol.setDataType((trgCol.getDataType() == null) ? "" : trgCol.getDataType());
          if (!(trgCol.getColumnName().equals("") ||
                ((srcCol == null) &&
                 ((mmdbTrans.getLookupColumn() == null) || (mmdbTrans.getLookupColumn().equals("")))))) {
            sbu.append("               <SubRecord>\n");
            String targetColumnName = trgCol.getColumnName();
            sbu.append("                   <Property Name=\"Name\">" + targetColumnName + "</Property>\n");
            if (_hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() +
                                             "." +
                                             ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),
                                                                                                  "")) !=
                null)
              sbu.append("                   <Property Name=\"SqlType\">" +
                         _hmDataTypeConversionMap.get(trgCol.getParentTable().getParentEnvironment().getDBMSType().toLowerCase() +
                                                      "." +
                                                      ApplicationUtil.replaceDataTypeSpecialCharactersWith(trgCol.getDataType().toLowerCase(),
                                                                                                           "")) +
                         "</Property>\n");
            else
              sbu.append("                   <Property Name=\"SqlType\">" + "12" +
                         "</Property>\n"); //default SqlType when no conversion is mapped
            String tempPrecision = "";
            if (aMMDatatype.contains(trgCol.getDataType().trim().toLowerCase())) {
              tempPrecision = trgCol.getPrecision();
            } else {
              tempPrecision = trgCol.getLength();
            }
            sbu.append("                   <Property Name=\"Precision\">" + tempPrecision +
                       "</Property>\n");
            sbu.append("                   <Property Name=\"Scale\">" + trgCol.getScale() +
                       "</Property>\n");
            if (trgCol.getNullableFlag().equalsIgnoreCase("Y")) {
              sbu.append("                   <Property Name=\"Nullable\">1</Property>\n");
            } else {
              sbu.append("                   <Property Name=\"Nullable\">0</Property>\n");
            }
            businessRule = replaceBusinessRule(mmdbTrans.getBussinessRule());
            if (businessRule.length() > 0) {

              sbu.append("                   <Property Name=\"Derivation\">" + sourceLinkName + "." +
                         trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"ParsedDerivation\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"SourceColumn\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
            } else {
              sbu.append("                   <Property Name=\"Derivation\">" + sourceLinkName + "." +
                         trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"ParsedDerivation\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
              sbu.append("                   <Property Name=\"SourceColumn\">" + sourceLinkName +
                         "." + trgCol.getColumnName() + "</Property>\n");
            }
            if ("Y".equalsIgnoreCase(trgCol.getIdentityFlag())) {
              sbu.append("                   <Property Name=\"KeyPosition\">1</Property>\n");
            } else {
              sbu.append("                   <Property Name=\"KeyPosition\">0</Property>\n");
            }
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
            sbu.append("                   <Property Name=\"ExtendedPrecision\">0</Property>\n");
            sbu.append("                   <Property Name=\"TaggedSubrec\">0</Property>\n");
            sbu.append("                   <Property Name=\"OccursVarying\">0</Property>\n");
            sbu.append("                   <Property Name=\"PKeyIsCaseless\">0</Property>\n");
            sbu.append("                   <Property Name=\"SCDPurpose\">0</Property>\n");
            sbu.append("                   <Property Name=\"PadChar\"/>\n");
            sbu.append("               </SubRecord>\n");
          }
        }
      }
    }


    sbu.append("            </Collection>\n");
    sbu.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">" + "\n");
    sbu.append("                <SubRecord>" + "\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
    sbu.append("                    <Property Name=\"Name\">BufMode</Property>" + "\n");
    sbu.append("                </SubRecord>" + "\n");
    sbu.append("                <SubRecord>" + "\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
    sbu.append("                    <Property Name=\"Name\">DiskWriteInc</Property>" + "\n");
    sbu.append("                    <Property Name=\"Value\">1048576</Property>" + "\n");
    sbu.append("                </SubRecord>" + "\n");
    sbu.append("                <SubRecord>" + "\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
    sbu.append("                    <Property Name=\"Name\">BufFreeRun</Property>" + "\n");
    sbu.append("                    <Property Name=\"Value\">50</Property>" + "\n");
    sbu.append("                </SubRecord>" + "\n");
    sbu.append("                <SubRecord>" + "\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
    sbu.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>" + "\n");
    sbu.append("                    <Property Name=\"Value\">3145728</Property>" + "\n");
    sbu.append("                </SubRecord>" + "\n");
    sbu.append("                <SubRecord>" + "\n");
    sbu.append("                    <Property Name=\"Owner\">APT</Property>" + "\n");
    sbu.append("                    <Property Name=\"Name\">QueueUpperSize</Property>" + "\n");
    sbu.append("                    <Property Name=\"Value\">0</Property>" + "\n");
    sbu.append("                </SubRecord>" + "\n");
    sbu.append("            </Collection>" + "\n");

    sbu.append("            <Property Name=\"LeftTextPos\">400</Property>" + "\n");
    sbu.append("            <Property Name=\"TopTextPos\">200</Property>" + "\n");
    sbu.append("        </Record>" + "\n");


  }

  private static LinkedHashMap findALLLookupsPERTable(MMMapping mapping, MMDBTable mmdbtable) {
    LinkedHashMap lookupTabs = new LinkedHashMap();
    try {
      MMDBColumn column = null;
      String lookUptableName = "";
      MMMappingTransformation transformation = null;
      String lookUpColumns = "";
      for (Iterator iterator = mmdbtable.getColumnMap().values().iterator();
           iterator.hasNext(); ) {

        column = (MMDBColumn)iterator.next();
        transformation = column.getTransformation(mapping.getMappindId());
        if (transformation != null) {
          if (transformation.getTransLookupCondition() == null ||
              "".equals(transformation.getTransLookupCondition()))
            continue;
          //now we have a transformation. see if it is a lookup
          lookUptableName = getLookUptableName(transformation.getTransLookupCondition());
          lookUpColumns = transformation.getLookupOn();
          if (transformation.getLookupColumn() != null &&
              !LOOKUP_SRC_COLUMNS_MAP.containsValue(lookUpColumns)) {
            lookUpColumns += "," + transformation.getLookupColumn();
            LOOKUP_SRC_COLUMNS_MAP.put(mmdbtable.getTableName() + "." + column.getColumnName(),
                                       transformation.getLookupColumn());
          }
        }
      }


      String lookupTableName = "";
      String lookupCondition = "";
      String lookUpColumn = "";
      MMDBTable lookTab = null;
      MMDBColumn srcCol = null;
      MMDBColumn tgtCol = null;
      MMDBColumn col = null;

      MMMappingTransformationMap trans = mapping.getTransformations();

      for (int i = 0; i < trans.size(); i++) {
        transformation = (MMMappingTransformation)trans.get(i);
        lookupCondition = transformation.getTransLookupCondition();

        if (lookupCondition != null && !lookupCondition.equals("") &&
            lookupCondition.trim().length() > 0) {
          tgtCol = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
          srcCol = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());

          lookupTableName = getLookUptableName(lookupCondition);
          lookUpColumn = transformation.getLookupColumn();
          if (!"".equals(lookUpColumn)) {
            if (lookTab == null) {
              if (lookupTableName.split("\\.").length > 1) {
                lookTab = new MMDBTable(mapping.getMappingUtil(), lookupTableName.split("\\.")[1]);
                lookTab.setSchemaName(lookupTableName.split("\\.")[0]);
              } else
                lookTab = new MMDBTable(mapping.getMappingUtil(), lookupTableName);

              MMDBEnvironment env = new MMDBEnvironment(mapping.getMappingUtil(), "Lookup");
              lookTab.setParentEnvironment(env);
            }
            col = new MMDBColumn(mapping.getMappingUtil(), lookUpColumn);
            if (tgtCol != null) {
              col.setPrecision(tgtCol.getPrecision());
              col.setLength(tgtCol.getLength());
              col.setDataType(tgtCol.getDataType());
              col.setScale(tgtCol.getScale());
            }
            lookTab.addColumn(col);
          }

          if (!transformation.getLookupOn().equals(lookUpColumn)) {
            col = new MMDBColumn(mapping.getMappingUtil(), transformation.getLookupOn());
            if (srcCol != null) {
              col.setPrecision(srcCol.getPrecision());
              col.setLength(srcCol.getLength());
              col.setDataType(srcCol.getDataType());
              col.setScale(srcCol.getScale());
            }
            lookTab.addColumn(col);
          }
        }
      }


      lookupTabs.put("V1S0", lookTab);

      Iterator i = LOOKUP_SRC_COLUMNS_MAP.keySet().iterator();
      MMDBColumn col1 = null;
      String key = "";
      while (i.hasNext()) {
        key = (String)i.next();

        String lookuprefColumn = LOOKUP_SRC_COLUMNS_MAP.get(key);
        for (Iterator iterator = lookTab.getColumnMap().values().iterator();
             iterator.hasNext(); ) {
          col1 = (MMDBColumn)iterator.next();
          if (col1.getColumnName().equals(lookuprefColumn))
            LOOKUP_SRC_COLUMNS_OBJECTS_MAP.put(key, col1);
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return lookupTabs;
  }

  public static String getLookUptableName(String sql) {
    String lkpTblName = "";
    String lkpCondition[] = sql.split("\\s");
    for (int i = 0; i < lkpCondition.length; i++) {
      if (lkpCondition[i].equalsIgnoreCase("FROM")) {
        lkpTblName = lkpCondition[i + 1];
        break;
      }
    }
    return lkpTblName;
  }

  private static void buildALLSrcLookupStagesDef(StringBuilder sbu, MMMapping mapping) {
    if (LOOKUP_TABLES_LIST.size() > 0) {
      String stgId = "";
      Iterator keyIt = LOOKUP_TABLES_LIST.keySet().iterator();

      while (keyIt.hasNext()) {
        stgId = (String)keyIt.next();
        //source tables (external/internal) that are used in lookup
        LinkedHashMap srcLookupMap = (LinkedHashMap)LOOKUP_TABLES_LIST.get(stgId);
        if (srcLookupMap.size() > 0) {

          String srcStgId = "";

          Iterator srcKeyIt = srcLookupMap.keySet().iterator();
          while (srcKeyIt.hasNext()) {
            srcStgId = (String)srcKeyIt.next();
            buildSrcLookupStageDef(sbu, mapping, srcStgId, (MMDBTable)srcLookupMap.get(srcStgId),
                                   stgId); //table stage

          }

        }
      }

    }

  }


}
