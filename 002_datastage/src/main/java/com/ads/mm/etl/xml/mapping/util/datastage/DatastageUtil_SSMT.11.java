package com.ads.mm.etl.xml.mapping.util.datastage;

import com.ads.mm.etl.xml.mapping.MMColumnMap;
import com.ads.mm.etl.xml.mapping.MMDBColumn;
import com.ads.mm.etl.xml.mapping.MMDBTable;
import com.ads.mm.etl.xml.mapping.MMMapping;
import com.ads.mm.etl.xml.mapping.MMMappingTransformation;
import com.ads.mm.etl.xml.mapping.MMMappingTransformationMap;
import com.icc.util.ApplicationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds DataStage XML export fragments, such as the record blocks for
 * transformer output pins and ODBC stages.
 */
public class DatastageUtil_SSMT
{
   private static HashMap<String, String> _hmDataTypeConversionMap = new HashMap<String, String>();

   private static Set<String> aMMDatatype = new TreeSet();

   private static void buildFinalTransOutputPin(StringBuilder sb, MMMapping mmMap, String finaltransid, MMDBTable mmSmtTrgTable, int maxcount, SeriesHelper p_helper)
   {
      // build Output Pin per target
      sb.append("        <Record Identifier=\"" + finaltransid + "\" Type=\"TrxOutput\" Readonly=\"0\">\n");
      sb.append("            <Property Name=\"Name\">T_" + mmSmtTrgTable.getTableName().trim() + "VO" + "S" + (maxcount + p_helper.getTargetStartNumber() - 1) + "_Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">VOS" + (maxcount + p_helper.getTargetStartNumber() - 1) + "|" + "VO" + "S" + (maxcount + p_helper.getTargetStartNumber() - 1) + "P1" + "</Property>\n");
      sb.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");

      MMMappingTransformationMap trnsMap = mmMap.getTransformations();
      MMMappingTransformation mmDBTrans = null;

      MMDBColumn mmSrcColumn = null;
      MMDBColumn mmTrgColumn = null;

      ArrayList<String> listForDuplicates = new ArrayList<String>();
      boolean duplicateFlag = false;
      for(Iterator<MMMappingTransformation> itrTrans = trnsMap.iterator(); itrTrans.hasNext();)
      {
         mmDBTrans = itrTrans.next();

         if(mmDBTrans != null)
         {
            mmSrcColumn = (MMDBColumn) mmDBTrans.getInputColumns().get(0);
            mmTrgColumn = (MMDBColumn) mmDBTrans.getOutputColumns().get(0);
            duplicateFlag = checkForDuplicates(listForDuplicates, mmTrgColumn.getParentTable().getCompleteName() + "." + mmTrgColumn.getColumnName());
            if(!duplicateFlag)
               continue;
            else
            	listForDuplicates.add(mmTrgColumn.getParentTable().getCompleteName() + "." + mmTrgColumn.getColumnName());

            // Checking for Target column belongs to same table
            if(mmTrgColumn.getParentTable().getTableName().equalsIgnoreCase(mmSmtTrgTable.getTableName()))
            {
               sb.append("               <SubRecord>\n");
               sb.append("                   <Property Name=\"Name\">" + mmTrgColumn.getColumnName() + "</Property>\n");
               if(_hmDataTypeConversionMap.get(ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmTrgColumn.getDataType().toLowerCase(), "")) != null)
                  sb.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmTrgColumn.getDataType().toLowerCase(), "")) + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"SqlType\">" + "12" + "</Property>\n");
               String tempPrecision = "";
               if(aMMDatatype.contains(mmTrgColumn.getDataType().trim().toLowerCase()))
               {
                  tempPrecision = mmTrgColumn.getPrecision();
               }
               else
               {
                  tempPrecision = mmTrgColumn.getLength();
               }
               sb.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
               sb.append("                   <Property Name=\"Scale\">" + mmTrgColumn.getScale() + "</Property>\n");
               if(mmTrgColumn.getNullableFlag().equalsIgnoreCase("Y"))
                  sb.append("                   <Property Name=\"Nullable\">" + "1" + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"Nullable\">" + "0" + "</Property>\n");

               String bussRule = replaceBusinessRule(mmDBTrans.getBussinessRule());

               if(bussRule.length() > 0)
               {
                  sb.append("                   <Property Name=\"Derivation\">" + rebuildpseudoCode(bussRule).trim() + "(");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = (MMDBColumn) mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(",");
                  }
                  sb.append(")</Property>\n");

                  sb.append("                   <Property Name=\"ParsedDerivation\">" + rebuildpseudoCode(bussRule) + "(");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = (MMDBColumn) mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(",");
                  }
                  sb.append(")</Property>\n");

                  sb.append("                   <Property Name=\"SourceColumn\">");
                  for(int i = 0; i < mmDBTrans.getInputColumns().size(); i++)
                  {
                     mmSrcColumn = (MMDBColumn) mmDBTrans.getInputColumns().get(i);
                     sb.append("ALL_Join_Link." + mmSrcColumn.getColumnName());
                     if(i != mmDBTrans.getInputColumns().size() - 1) sb.append(";");
                  }
                  sb.append("</Property>\n");
               }
               else
               {
                  sb.append("                   <Property Name=\"Derivation\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName().trim() + "</Property>\n");
                  sb.append("                   <Property Name=\"ParsedDerivation\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName() + "</Property>\n");
                  sb.append("                   <Property Name=\"SourceColumn\">" + "ALL_Join_Link." + mmSrcColumn.getColumnName() + "</Property>\n");
               }
               if(mmTrgColumn.getIdentityFlag().equalsIgnoreCase("Y"))
                  sb.append("                   <Property Name=\"KeyPosition\">" + "1" + "</Property>\n");
               else
                  sb.append("                   <Property Name=\"KeyPosition\">" + "0" + "</Property>\n");
               sb.append("                   <Property Name=\"PadChar\"/>\n");
               sb.append("               </SubRecord>\n");
            }
         }
      }

      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">DiskWriteInc</Property>\n");
      sb.append("                    <Property Name=\"Value\">1048576</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufFreeRun</Property>\n");
      sb.append("                    <Property Name=\"Value\">50</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">3145728</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">QueueUpperSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
      sb.append("            <Property Name=\"TopTextPos\">200</Property>\n");
      sb.append("        </Record>\n");
   }

   private static void buildODBCComponent(StringBuilder sb, String stageId, MMDBTable mmTab, String tableType)
   {
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomStage\" Readonly=\"0\">\n");
      sb.append("            <Property Name=\"Name\">" + ApplicationUtil.replaceNonAlphaNumericWith(mmTab.getParentEnvironment().getEnvironmentName() + "_" + mmTab.getTableName(), "_") + "</Property>\n");
      sb.append("            <Property Name=\"NextID\">" + "2" + "</Property>\n");

      if(tableType.equalsIgnoreCase("SOURCE"))
      {
         sb.append("         <Property Name=\"OutputPins\">" + stageId + "P1" + "</Property>\n");
      }
      else
         if(tableType.equalsIgnoreCase("TARGET"))
         {
            sb.append("         <Property Name=\"InputPins\">" + stageId + "P1" + "</Property>\n");
         }
      sb.append("            <Property Name=\"StageType\">" + "PxOdbc" + "</Property>\n");
      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "db_cs" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n"); 

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">Execmode</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">Preserve</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("        </Record>\n");

      if(tableType.equalsIgnoreCase("SOURCE"))
         buildODBCComponentOutputPin(sb, stageId + "P1", mmTab);
      else
         if(tableType.equalsIgnoreCase("TARGET"))
            buildODBCComponentInputPin(sb, stageId + "P1", mmTab);
   }

   private static void buildODBCComponentOutputPin(StringBuilder sb, String stageId, MMDBTable mmTab)
   {
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomOutput\" Readonly=\"0\">\n");
      sb.append("            <Property Name=\"Name\">" + "S_" + mmTab.getTableName() + "_Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">" + "VOS1" + "</Property>\n");

      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "selection" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "table" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "data_source" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "SOURCE_DSN_NAME" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "tablename" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmTab.getTableName() + "\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("            <Collection Name=\"Columns\" Type=\"OutputColumn\">\n");
      MMColumnMap colMap = mmTab.getColumnMap();
      MMDBColumn mmColumn = null;
      ArrayList<String> listForDuplicates = new ArrayList<String>();
      boolean duplicateFlag = false;
      for(Iterator<MMDBColumn> itrCol = colMap.values().iterator(); itrCol.hasNext();)
      {
         mmColumn = itrCol.next();

         if(mmColumn != null)
         {
            duplicateFlag = checkForDuplicates(listForDuplicates, mmColumn.getParentTable().getCompleteName() + "." + mmColumn.getColumnName());
            if(!duplicateFlag)
               continue;
            else
            	listForDuplicates.add(mmColumn.getParentTable().getCompleteName() + "." + mmColumn.getColumnName());

            mmColumn.setDataType(mmColumn.getDataType() == null ? "" : mmColumn.getDataType());

            sb.append("               <SubRecord>\n");
            sb.append("                   <Property Name=\"Name\">" + mmColumn.getColumnName() + "</Property>\n");
            if(_hmDataTypeConversionMap.get(mmTab.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmColumn.getDataType().toLowerCase(), "")) != null)
               sb.append("                   <Property Name=\"SqlType\">" + _hmDataTypeConversionMap.get(mmTab.getParentEnvironment().getDBMSType().toLowerCase() + "." + ApplicationUtil.replaceDataTypeSpecialCharactersWith(mmColumn.getDataType().toLowerCase(), "")) + "</Property>\n");
            else
               sb.append("                   <Property Name=\"SqlType\">" + "12" + "</Property>\n");
            String tempPrecision = "";
            if(aMMDatatype.contains(mmColumn.getDataType().trim().toLowerCase()))
               tempPrecision = mmColumn.getPrecision();
            else
               tempPrecision = mmColumn.getLength();
            sb.append("                   <Property Name=\"Precision\">" + tempPrecision + "</Property>\n");
            sb.append("                   <Property Name=\"Scale\">" + mmColumn.getScale() + "</Property>\n");
            if(mmColumn.getNullableFlag().equalsIgnoreCase("Y"))
               sb.append("                   <Property Name=\"Nullable\">" + "1" + "</Property>\n");
            else
               sb.append("                   <Property Name=\"Nullable\">" + "0" + "</Property>\n");
            if(mmColumn.getIdentityFlag().equalsIgnoreCase("Y"))
               sb.append("                   <Property Name=\"KeyPosition\">" + "1" + "</Property>\n");
            else
               sb.append("                   <Property Name=\"KeyPosition\">" + "0" + "</Property>\n");

            sb.append("                   <Property Name=\"DisplaySize\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"Group\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortKey\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortType\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"AllowCRLF\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"LevelNo\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"Occurs\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"PadNulls\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SignOption\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SortingOrder\">" + "0" + "</Property>\n");
            sb.append("                   <Property Name=\"SyncIndicator\">" + "0" + "</Property>\n");

            sb.append("                   <Property Name=\"PadChar\"/>\n");
            sb.append("                   <Property Name=\"ExtendedPrecision\">" + "0" + "</Property>\n");
            sb.append("               </SubRecord>\n");
         }
      }

      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufMode</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">DiskWriteInc</Property>\n");
      sb.append("                    <Property Name=\"Value\">1048576</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">BufFreeRun</Property>\n");
      sb.append("                    <Property Name=\"Value\">50</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">MaxMemBufSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">3145728</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">QueueUpperSize</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"LeftTextPos\">400</Property>\n");
      sb.append("            <Property Name=\"TopTextPos\">200</Property>\n");
      sb.append("        </Record>\n");
   }

   private static void buildODBCComponentInputPin(StringBuilder sb, String stageId, MMDBTable mmTab)
   {
      sb.append("        <Record TimeModified=\"10.55.16\" DateModified=\"2012-02-24\" Identifier=\"" + stageId + "\" Type=\"CustomInput\" Readonly=\"0\">\n");
      sb.append("            <Property Name=\"Name\">" + "T_" + mmTab.getTableName() + "Link" + "</Property>\n");
      sb.append("            <Property Name=\"Partner\">" + "VOSO" + "</Property>\n");
      sb.append("            <Property Name=\"LinkType\">" + "1" + "</Property>\n");
      sb.append("            <Property Name=\"ConditionNotMet\">" + "continue" + "</Property>\n");
      sb.append("            <Property Name=\"LookupFail\">" + "drop" + "</Property>\n");
      sb.append("            <Collection Type=\"CustomProperty\" Name=\"Properties\">\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "operator" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "odbcwrite" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "data_source" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "TARGET_DSN_NAME" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "tablename" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\(2)\\(2)0\\(1)\\(3)tablename\\(2)" + mmTab.getTableName() + "\\(2)0\\(1)\\(3)\\(3)table\\(2)\\(2)0" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "mode" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "append" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("               <SubRecord>\n");
      sb.append("                   <Property Name=\"Name\">" + "truncate" + "</Property>\n");
      sb.append("                   <Property Name=\"Value\">" + "\\20" + "</Property>\n");
      sb.append("               </SubRecord>\n");
      sb.append("            </Collection>\n");

      sb.append("            <Collection Type=\"MetaProperty\" Name=\"MetaBag\">\n");
      sb.append("                <SubRecord>\n");
      sb.append("                    <Property Name=\"Owner\">APT</Property>\n");
      sb.append("                    <Property Name=\"Name\">RTColumnProp</Property>\n");
      sb.append("                    <Property Name=\"Value\">0</Property>\n");
      sb.append("                </SubRecord>\n");
      sb.append("            </Collection>\n");
      sb.append("            <Property Name=\"TXNBehaviour\">0</Property>\n");
      sb.append("            <Property Name=\"EnableTxGroup\">0</Property>\n");
      sb.append("        </Record>\n");
   }
}
