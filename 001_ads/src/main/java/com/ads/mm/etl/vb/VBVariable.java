/*
 * Parses one VB declaration line into a variable name and datatype, and later works out which
 * table the variable is bound to. The constructor stores the line and tokenizes it once.
 * fillLinkTableInfo must be called afterwards: it reads the stored line, the parsed datatype and
 * the parent class's project to set the link table name. The VBTable object itself is attached
 * separately through setLinkTable, which VBTransformation does the first time it resolves the
 * variable.
 */
package com.ads.mm.etl.vb;

import com.ads.mm.etl.vb.metadata.VBTable;

import java.util.ArrayList;

public class VBVariable {
        /**
         * Declaration modifiers skipped while tokenizing; matching here is case-sensitive, unlike
         * the As/New/= check, and "New" is caught by that check first.
         */
        public final static ArrayList<String> VARIABLE_KEYWORDS = new ArrayList<String>();
        public static final String DEFAULT_DATATYPE = "String";
        static {
                VARIABLE_KEYWORDS.add("Public");
                VARIABLE_KEYWORDS.add("Protected");
                VARIABLE_KEYWORDS.add("Friend");
                VARIABLE_KEYWORDS.add("Private");
                VARIABLE_KEYWORDS.add("Shared");
                VARIABLE_KEYWORDS.add("Shadows");
                VARIABLE_KEYWORDS.add("Static");
                VARIABLE_KEYWORDS.add("ReadOnly");
                VARIABLE_KEYWORDS.add("WithEvents");
                VARIABLE_KEYWORDS.add("Dim");
                VARIABLE_KEYWORDS.add("New");
        }
        private String name;
        private String datatype;
        
        /**
         * Set by fillLinkTableInfo; null when no table source was recognised.
         */
        private String _linkTableName = null;
        private VBTable _linkTable = null;
        
        /**
         * The full declaration text; fillLinkTableInfo scans it, so it must be non-null before
         * that call.
         */
        private String content;
        private VBClass _parentClass;
        
        public VBVariable(VBClass val_parentClass, String val_declaration){
                _parentClass = val_parentClass;
                fillVariableDetails(val_declaration);
        }
        public String getName() {
                return name;
        }
        public void setName(String val_name) {
                name = val_name;
        }
        public String getDatatype() {
                return datatype;
        }
        public void setDatatype(String val_datatype) {
                datatype = val_datatype;
        }
        
        /**
         * Blank or null declarations leave name, datatype and content null. Each non-keyword token
         * before As, New or = overwrites name, so the last one wins; the first token after that
         * marker becomes the datatype and scanning stops. Example: "Dim dt As New
         * DataTable(\"Orders\")" gives name dt and datatype DataTable, while "Dim x" leaves
         * datatype null.
         */
        private void fillVariableDetails(String val_declaration) {
                if(val_declaration==null || val_declaration.trim().length()==0){
                        return;
                }
                
                setContent(val_declaration);
                String[] tokens = val_declaration.split(" ");
                boolean isForDatatype = false;
                boolean isDatatypeFound = false;
                for(String token:tokens){
                        if(token.equalsIgnoreCase("As") || token.equalsIgnoreCase("New") || token.equalsIgnoreCase("=")){
                                isForDatatype = true;
                        }else if(VARIABLE_KEYWORDS.contains(token)){
                                // declaration keywords are skipped
                        }else{
                                if(isForDatatype==true){
                                        if(isDatatypeFound==false){
                                                datatype = parseDatatype(token);
                                                isDatatypeFound = true;
                                                break;
                                        }
                                }else{
                                        name = token;
                                }
                                
                        }
                }
        }
        
        /**
         * Cuts a constructor call or literal off the type token at the first "(" or, failing that,
         * at the first double quote.
         */
        private String parseDatatype(String val_token){
                if(val_token==null){
                        return val_token;
                }
                
                int index = val_token.indexOf("(");
                if(index==-1){
                        index = val_token.indexOf("\"");
                }
                
                if(index!=-1){
                        return val_token.substring(0, index);
                }
                
                return val_token;
        }
        public String getLinkTableName() {
            return _linkTableName;
        }
        public void setLinkTableName(String _linkTableName) {
            this._linkTableName = _linkTableName;
        }
        public void fillLinkTableInfo() {
            String tablePart = null;
            // Text between the first "=" and ".NewRow()" names the table a row is created from,
            // e.g. "Dim r As DataRow = orders.NewRow()" yields "orders".
            int startIndex = content.indexOf(".NewRow()");
            int indexEqual = content.indexOf("=");
            if(startIndex!=-1 && indexEqual!=-1){
                tablePart = content.substring(indexEqual+1, startIndex).trim();
            }
            // Checked after NewRow, so a reader source on the same line replaces that result.
            startIndex = content.indexOf(".ExecuteReader()");
            indexEqual = content.indexOf("=");
            if(startIndex!=-1 && indexEqual!=-1){
                tablePart = content.substring(indexEqual+1, startIndex).trim();
            } 
            
            // These datatype checks run last and override any table part taken from the text.
            if(datatype!=null && datatype.equals("ExcelWorksheet")){
                    tablePart = datatype;
            }
            
            //Check if variable is of user defined class.
            if(_parentClass!=null && _parentClass.getParentProject().isClassExistWithName(datatype)){
                    tablePart = datatype;
            }
            
            // Always assigned, so rerunning with no match clears an earlier name.
            setLinkTableName(tablePart);
        }
        public VBTable getLinkTable() {
            return _linkTable;
        }
        public void setLinkTable(VBTable _linkTable) {
            this._linkTable = _linkTable;
        }
        public VBClass getParentClass() {
            return _parentClass;
        }
        public void setParentClass(VBClass _parentClass) {
            this._parentClass = _parentClass;
        }
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("Variable: ")
            .append("Name: ")
            .append(name)
            .append(", Datatype: ")
            .append(datatype)
            .append(", Link Table Name: ")
            .append(_linkTableName);
            return sb.toString();
        }
}
