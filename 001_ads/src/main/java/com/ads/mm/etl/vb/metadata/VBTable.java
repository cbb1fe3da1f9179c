/*
 * Models a table referenced by VB code as a schema name and table name plus a map of its columns
 * keyed by column name. Columns are created through addColumn, which links each one back to this
 * table. The excelTable flag marks tables that stand for Excel worksheets.
 */
package com.ads.mm.etl.vb.metadata;

import com.ads.mm.etl.vb.VBVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class VBTable {
    public static final ArrayList<String> TABLE_KEYWORDS = new ArrayList<String>();
    /**
     * Keyed by column name; a later column with the same name replaces the earlier entry.
     */
    private final HashMap<String, VBColumn> _columns = new HashMap<String, VBColumn>();
    private String schemaName;
    private String tableName;
    private boolean excelTable = false;
    static {
        TABLE_KEYWORDS.add("DataTable");
        TABLE_KEYWORDS.add("SqlCommand");
        
    }
    
    public VBTable(String val_schemaName, String val_tableName){
        schemaName = val_schemaName;
        tableName = val_tableName;
    }
    
    public VBColumn addColumn(String val_columnName){
        return addColumn(val_columnName, VBVariable.DEFAULT_DATATYPE);
    }
    
    /**
     * The name goes through VBColumn's declaration parsing, so an empty string yields a column
     * with a null name.
     */
    public VBColumn addColumn(String val_columnName, String datatype){
    	VBColumn vbColumn = new VBColumn(val_columnName); 
    	vbColumn.setDatatype(datatype);
    	addColumn(vbColumn);
    	return vbColumn;
    }
    
    public void addColumn(VBColumn vbColumn){
        if(vbColumn!=null){
            String name = vbColumn.getName();
            // Unnamed columns get a key one past the current column count, e.g. "3" when two
            // columns exist.
            getColumns().put(name==null?getColumns().values().size()+1+"":name, vbColumn);
            vbColumn.setParentTable(this);
        }
    }
    public VBColumn getColumn(String val_columnName){
        return getColumns().get(val_columnName);
    }
    
    public HashMap<String, VBColumn> getColumns() {
        return _columns;
    }
    public String getSchemaName() {
        return schemaName;
    }
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n\tName: ").append(schemaName).append(".").append(tableName);
        sb.append("\n\tColumns:");
        for(VBColumn vbColumn:_columns.values()){
            sb.append("\n\t\t").append(vbColumn);
        }
        return sb.toString();
    }
    public boolean isExcelTable() {
            return excelTable;
    }
    public void setExcelTable(boolean isExcelTable) {
            this.excelTable = isExcelTable;
    }
}
