/*
 * Holds one table's schema, name, parent environment and columns, plus orphan columns that
 * computeFlags hangs on it for rows with no source. MMMappingUtil.computeFlags writes the
 * package-private flags, which are read through the is methods. They are meaningful only after a
 * mapping is filled. Ids come from a lazily reserved block, as for columns, but 250 wide by
 * default.
 */
package com.ads.mm.etl.xml.mapping;

public class MMDBTable {
    private static int preserveCount = 250;
    private final MMMappingUtil mappingUtil;
    private final String tableName;
    private final MMColumnMap columnMap = new MMColumnMap();
    /**
     * Orphan columns are kept apart from columnMap, so they never appear among the table's real
     * columns; a second orphan of the same name replaces the first.
     */
    private final MMColumnMap orphanColumnsMap = new MMColumnMap();
    private String schemaName = "";
    private MMDBEnvironment parentEnvironment;
    private MMDBColumn lastLookupOn;
    private int preservedBase = -1;
    // flags computed when a mapping is filled
    boolean copyColumnRequired;
    boolean columnDerived;
    boolean unionAllRequired;
    boolean multiCastRequired;
    boolean lookupUsed;

    public MMDBTable(MMMappingUtil mappingUtil, String tableName) {
        this.mappingUtil = mappingUtil;
        this.tableName = tableName;
    }

    public static void setPreserveCount(int count) {
        preserveCount = count;
    }

    // block start + offset; the block is reserved from the util's counter the first time
    public int getPreservedId(int offset) {
        if(preservedBase < 0) {
            preservedBase = mappingUtil.reserve(preserveCount);
        }
        return preservedBase + offset;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Also the key in the environment's table map; an empty schema with table T gives the key
     * ".T".
     */
    public String getCompleteName() {
        return schemaName + "." + tableName;
    }

    public MMDBEnvironment getParentEnvironment() {
        return parentEnvironment;
    }

    public void setParentEnvironment(MMDBEnvironment parentEnvironment) {
        this.parentEnvironment = parentEnvironment;
    }

    public MMColumnMap getColumnMap() {
        return columnMap;
    }

    /**
     * Replaces any column of the same name and points the column back at this table.
     */
    public void addColumn(MMDBColumn column) {
        columnMap.put(column.getColumnName(), column);
        column.setParentTable(this);
    }

    public MMColumnMap getOrphanColumnsMap() {
        return orphanColumnsMap;
    }

    public MMDBColumn getLastLookupOn() {
        return lastLookupOn;
    }

    public void setLastLookupOn(MMDBColumn lastLookupOn) {
        this.lastLookupOn = lastLookupOn;
    }

    public boolean isCopyColumnRequired() {
        return copyColumnRequired;
    }

    public boolean isColumnDerived() {
        return columnDerived;
    }

    public boolean isUnionAllRequired() {
        return unionAllRequired;
    }

    public boolean isMultiCastRequired() {
        return multiCastRequired;
    }

    public boolean isLookupUsed() {
        return lookupUsed;
    }
}
