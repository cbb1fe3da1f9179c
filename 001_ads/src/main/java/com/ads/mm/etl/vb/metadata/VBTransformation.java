/*
 * Turns one VB assignment line "target = source" into a mapping from source columns to target
 * columns, optionally carrying a literal value as the business rule. parseTransformationData
 * splits the line at the first "=" and classifies the right side as a literal through VBUtil. For
 * each side it then collects columns from the variables whose names occur in that side's text,
 * creating tables through VBProject when a variable has none yet. Once both sides are set,
 * adjustColumnMetadata fills unnamed columns from a named column on the opposite side and finally
 * applies the literal's datatype to every column.
 */
package com.ads.mm.etl.vb.metadata;

import com.ads.mm.etl.vb.VBClass;
import com.ads.mm.etl.vb.VBProject;
import com.ads.mm.etl.vb.VBUtil;
import com.ads.mm.etl.vb.VBVariable;

import java.util.ArrayList;

public class VBTransformation {
        private ArrayList<VBColumn> _inputColumns = new ArrayList<VBColumn>();
        private ArrayList<VBColumn> _outputColumns = new ArrayList<VBColumn>();
        private String businessRule;
        /**
         * Defaults to String; only parseBusinessRuleData or the setter change it.
         */
        private String businessRuleDatatype = "String";
        public ArrayList<VBColumn> getInputColumns() {
                return _inputColumns;
        }
        public void setInputColumns(ArrayList<VBColumn> inputColumns) {
                this._inputColumns = inputColumns;
        }
        public ArrayList<VBColumn> getOutputColumns() {
                return _outputColumns;
        }
        public void setOutputColumns(ArrayList<VBColumn> outputColumns) {
                this._outputColumns = outputColumns;
        }
        public String getBusinessRule() {
                return businessRule;
        }
        public void setBusinessRule(String businessRule) {
                this.businessRule = businessRule;
        }
        
        /**
         * Both named columns are picked before any copying, so each side is filled from the other
         * side's state before adjustment. The literal's datatype is applied last so it wins over
         * copied datatypes.
         */
        public void adjustColumnMetadata() {
                VBColumn vbInColumn = null;
                VBColumn vbOutColumn = null;
                
                vbInColumn = findValidColumn(_inputColumns);
                vbOutColumn = findValidColumn(_outputColumns);

                adjustColumnMetadata(vbOutColumn, _inputColumns);
                adjustColumnMetadata(vbInColumn, _outputColumns);
                
                adjustColumnMetadataFromBusinessRule();
        }
        
        /**
         * Each unnamed column first looks in its own table for a column already carrying the
         * donor's name and copies from it. Otherwise it takes the donor's name and datatype and is
         * registered in its table under that name. Columns need a parent table, as those built by
         * VBTable.addColumn have.
         */
        private void adjustColumnMetadata(VBColumn vbValidColumn, ArrayList<VBColumn> columnList){
                VBColumn vbExistingColumn = null;
                if(vbValidColumn!=null){
                        for(VBColumn vbColumn:columnList){
                                if(!isValidColumn(vbColumn)){
                                        vbExistingColumn = vbColumn.getParentTable().getColumn(vbValidColumn.getName());
                                        if(vbExistingColumn==null){
                                                vbColumn.setName(vbValidColumn.getName());
                                            vbColumn.setDatatype(vbValidColumn.getDatatype());
                                            vbColumn.getParentTable().addColumn(vbColumn);
                                            
                                        }else{
                                        		vbColumn.setName(vbExistingColumn.getName());
                                            vbColumn.setDatatype(vbExistingColumn.getDatatype());
                                        }
                                }
                        }
                }       
                
        }
        private boolean isValidColumn(VBColumn vbColumn){
                return vbColumn.getName()!=null && vbColumn.getName().trim().length()>0;
        }
        /**
         * Returns the first column with a non-blank name, or null, in which case the opposite side
         * is left unchanged.
         */
        private VBColumn findValidColumn(ArrayList<VBColumn> columnList){
                for(VBColumn col:columnList){
                        if(isValidColumn(col)){
                                return col;
                        }
                }
                return null;
        }
        
        /**
         * Integer is tested before Double because "1" parses as both; quoted numbers and booleans
         * are unwrapped for the test, so "\"1\"" is typed Integer. Text matching none of the four,
         * such as row(\"Qty\"), leaves the rule and its datatype as they were; null clears only
         * the rule.
         */
        public void parseBusinessRuleData(String inputTrans) {
            if(inputTrans==null){
                    businessRule = null;
                    return;
            }
            inputTrans=inputTrans.trim();
            
            if(VBUtil.isInteger(inputTrans)){
                    businessRule = inputTrans;
                businessRuleDatatype = "Integer";
            }else if(VBUtil.isDouble(inputTrans)){
                    businessRule = inputTrans;
                businessRuleDatatype = "Double";
            }else if(VBUtil.isBoolean(inputTrans)){
                    businessRule = inputTrans;
                businessRuleDatatype = "Boolean";
            }else if(VBUtil.isString(inputTrans)){
                    businessRule = inputTrans;
                businessRuleDatatype = "String";
            }
        }
        
        /**
         * A literal rule with columns on at least one side is enough. Otherwise both sides need
         * columns and every column needs a non-null name. Example: rule "0" with one output column
         * and no inputs is valid.
         */
        public boolean isValidTransformation(){
            if(businessRule!=null && 
                    businessRuleDatatype != null && 
                    (_inputColumns.size()>0 || _outputColumns.size()>0)){
                    return true;
            }else if(_inputColumns.size()==0 || _outputColumns.size()==0){
                    return false;
            }
            
            for(VBColumn vbColumn:getInputColumns()){
                    if(vbColumn.getName()==null){
                            return false;
                    }
            }
            
            for(VBColumn vbColumn:getOutputColumns()){
                    if(vbColumn.getName()==null){
                            return false;
                    }
            }
            
            return true;
        }
        
        public String getBusinessRuleDatatype() {
                return businessRuleDatatype;
        }
        public void setBusinessRuleDatatype(String businessRuleDatatype) {
                this.businessRuleDatatype = businessRuleDatatype;
        }
        public String toString(){
                StringBuilder sb = new StringBuilder();
                for(VBColumn vbColumn:_inputColumns){
                        sb.append(vbColumn).append(",");
                }
                sb.append(" => ").append(businessRule).append(" => ");
                for(VBColumn vbColumn:_outputColumns){
                        sb.append(vbColumn).append(",");
                }
                return sb.toString();
        }
        
        public void parseTransformationData(VBProject vbProject, VBClass vbClass, String transLineData, ArrayList<VBVariable> variables) {
            ArrayList<VBColumn> inputColumns = null;
            ArrayList<VBColumn> outputColumns = null;
            // Only the first "=" splits the line; lines without one produce no mapping.
            int index = transLineData.indexOf("=");
            String inputTransformation = null;
            String outputTransformation = null;
            
            if(index==-1){
                    return;
            }
            outputTransformation = transLineData.substring(0, index).trim();
            inputTransformation = transLineData.substring(index+1, transLineData.length()).trim();
            
            parseBusinessRuleData(inputTransformation);
            
            inputColumns = findTransformationColumns(vbProject, vbClass, inputTransformation, variables);
            // A literal right side with no columns, e.g. row(\"Total\") = 0, still goes on to
            // search the left side. Columns are stored and adjusted only when the left side yields
            // at least one, but columns added to tables during the search are not removed.
            if(inputColumns.size()>0 || businessRule!=null){
                    outputColumns = findTransformationColumns(vbProject, vbClass, outputTransformation, variables);
                    if(outputColumns.size()>0){
                            setInputColumns(inputColumns);
                            setOutputColumns(outputColumns);
                            adjustColumnMetadata();
                    }
                    
            }
        }
        
        private ArrayList<VBColumn> findTransformationColumns(VBProject vbProject, VBClass vbClass, String transData, ArrayList<VBVariable> variables){
            VBColumn vbColumn = null;
            ArrayList<VBColumn> columns = new ArrayList<VBColumn>();
            String columnName = null;
            VBTable vbTable = null;
            
            // A variable matches when its name occurs anywhere in the text as a substring.
            for(VBVariable vbVariable:variables){
                    if(transData.contains(vbVariable.getName())){

                        vbTable = vbVariable.getLinkTable();
                        // The table is resolved once per variable and cached with setLinkTable. It
                        // is found by link table name, looked up or created under the class name,
                        // or, for an ExcelWorksheet variable, created as a new table named after
                        // the variable.
                        if(vbTable==null && vbVariable.getLinkTableName()!=null){
                                vbTable = vbProject.getTable(vbClass.getClassName(), vbVariable.getLinkTableName());
                                if(vbTable==null){
                                        vbTable = vbProject.addTable(vbClass.getClassName(), vbVariable.getLinkTableName());
                                }
                                
                                vbVariable.setLinkTable(vbTable);
                        }
                        
                        if(vbTable==null && vbVariable.getDatatype()!=null && vbVariable.getDatatype().equals("ExcelWorksheet")){
                                
                                vbTable = vbProject.addTable(vbClass.getClassName(), vbVariable.getName());
                                
                                vbVariable.setLinkTable(vbTable);
                                vbTable.setExcelTable(true);
                        }
                        
                        // Variables with no resolvable table contribute no column.
                        if(vbTable==null){
                                continue;
                        }
                        
                        // Ordinary tables reuse a column found by name. Excel tables, and lines
                        // where no name can be extracted, get a fresh unnamed column that
                        // adjustColumnMetadata may later name from the opposite side.
                        if(!vbTable.isExcelTable()){
                                columnName = extractColumnName(transData, vbVariable.getName());
                            if(columnName!=null){
                                vbColumn = vbTable.getColumn(columnName);
                                if(vbColumn==null){
                                        vbColumn = vbTable.addColumn(columnName);   
                                }
                            }else{
                            	vbColumn = vbTable.addColumn("");
                                }
                        }else{
                        	vbColumn = vbTable.addColumn("");
                        }
                        if(vbColumn!=null){
                                columns.add(vbColumn);
                        }
                        }
                }
            return columns;
        }
        
        /**
         * The quoted form wins; the dotted form after the variable name is tried only when the
         * text holds no pair of double quotes.
         */
        private String extractColumnName(String transData, String variableName){
            String colName = null;
            
            colName = extractColumnNameWithQuote(transData);
            if(colName==null){
                    colName = extractColumnNameWithDotSpace(transData, variableName);
            }
            
            return colName;
        }
        
        /**
         * The name runs from the first dot after the variable name to the next dot, else the next
         * space, else the next ")", else the end of the text. An "(" before that end marks a
         * method call and gives null. Example: for variable reader, "reader.Amount + 1" yields
         * Amount and "reader.GetValue(0)" yields null.
         */
        private String extractColumnNameWithDotSpace(String transData, String variableName){
            int startIndex = 0;
            int endIndex = 0;
            int braceIndex = 0;
            String colName = null;
            startIndex = transData.indexOf(".", transData.indexOf(variableName) + variableName.length());
            endIndex = transData.indexOf(".", startIndex+1);
            endIndex = endIndex==-1?transData.indexOf(" ", startIndex+1):endIndex;
            endIndex = endIndex==-1?transData.indexOf(")", startIndex+1):endIndex;
            endIndex = endIndex==-1?transData.length():endIndex;
            braceIndex = transData.indexOf("(", startIndex+1);
            endIndex = braceIndex!=-1 && braceIndex<endIndex ? -1 : endIndex;
            
            if(startIndex!=-1 && endIndex!=-1){
                    colName = transData.substring(startIndex+1, endIndex).trim();
            }
            
            return colName;
        }
        
        
        /**
         * Takes the text between the first two double quotes anywhere in the line, not only next
         * to the variable, e.g. row(\"Qty\") gives Qty; with fewer than two quotes it returns
         * null.
         */
        private String extractColumnNameWithQuote(String transData){
                int startIndex = 0;
                int endIndex = 0;
                String colName = null;
                startIndex = transData.indexOf("\"");
                endIndex = transData.indexOf("\"", startIndex+1);
                
                if(endIndex!=-1){
                        colName = transData.substring(startIndex+1, endIndex).trim();
                }
                
                return colName;
        }
        
        /**
         * A literal right side decides the type of every column on both sides, replacing any
         * datatype copied between them.
         */
        private void adjustColumnMetadataFromBusinessRule() {
            if(businessRule==null || businessRuleDatatype==null){
                    return;
            }
            
            for(VBColumn vbColumn:_inputColumns){
                    vbColumn.setDatatype(businessRuleDatatype);
            }
            
            for(VBColumn vbColumn:_outputColumns){
                    vbColumn.setDatatype(businessRuleDatatype);
            }
        }
}
