/*
 * A table column modelled as a variable whose declaration text is just the column name, with no
 * parent class and with a back-reference to its owning table that VBTable.addColumn sets.
 */
package com.ads.mm.etl.vb.metadata;

import com.ads.mm.etl.vb.VBVariable;

public class VBColumn extends VBVariable {
    private VBTable _parentTable;
    public VBColumn(String val_columnVariable) {
        super(null, val_columnVariable);
        
    }
    public VBTable getParentTable() {
        return _parentTable;
    }
    public void setParentTable(VBTable _table) {
        this._parentTable = _table;
    }
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("Parent: ")
        .append(_parentTable!=null?_parentTable.getSchemaName()+"."+_parentTable.getTableName():" ")
        .append(", ")
        .append(super.toString());
        return sb.toString();
    }
}
