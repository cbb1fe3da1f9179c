/*
 * Holds one table column's metadata and links it to the mapping rows that read or write it, keyed
 * by mapping id. MMMappingUtil creates columns and registers transformations through
 * addTransformation. Its computeFlags later sets copyColumnRequired and orphanFlag, and the copy
 * counts depend on them. Ids come from a block reserved lazily from the util's shared counter, so
 * a column keeps the same id however often it is asked for.
 */
package com.ads.mm.etl.xml.mapping;

import java.util.ArrayList;
import java.util.HashMap;

public class MMDBColumn {
    /**
     * Static, so one call to setPreserveCount changes the block size for every column whose block
     * is reserved afterwards; blocks already taken keep their size.
     */
    private static int preserveCount = 500;
    private final MMMappingUtil mappingUtil;
    private final String columnName;
    private String dataType = "";
    private String length = "";
    private String precision = "";
    private String scale = "";
    private String nullableFlag = "";
    private String identityFlag = "";
    private MMDBTable parentTable;
    /**
     * Below zero means no block yet; with unique ids off the util returns 0, which also ends the
     * lazy reservation for good.
     */
    private int preservedBase = -1;
    // the transformations that use this column, by mapping id, in row order
    private final HashMap<String, MMMappingTransformationMap> transformations = new HashMap<String, MMMappingTransformationMap>();
    // flags computed when a mapping is filled
    boolean copyColumnRequired;
    boolean orphanFlag;

    public MMDBColumn(MMMappingUtil mappingUtil, String columnName) {
        this.mappingUtil = mappingUtil;
        this.columnName = columnName;
    }

    public static void setPreserveCount(int count) {
        preserveCount = count;
    }

    // block start + offset; the block is reserved from the util's counter the first time
    public int getPreservedId(int offset) {
        // Example: with the counter at 250 and unique ids on, the first call reserves 251 to 750,
        // so getPreservedId(3) is 254 and later calls reuse base 251.
        if(preservedBase < 0) {
            preservedBase = mappingUtil.reserve(preserveCount);
        }
        return preservedBase + offset;
    }

    public String getId() {
        return String.valueOf(getPreservedId(0));
    }

    // the first column that is not null, has a name and a parent table; else null
    public static MMDBColumn findFirstValidColumn(ArrayList<MMDBColumn> columns) {
        if(columns != null) {
            for(MMDBColumn column : columns) {
                if(column != null && column.getColumnName().trim().length() != 0 && column.getParentTable() != null) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * Returns a fresh empty list for an unknown mapping id, so callers can iterate without a null
     * check, but adding to that list stores nothing.
     */
    public MMMappingTransformationMap getTransformations(String mappingId) {
        MMMappingTransformationMap list = transformations.get(mappingId);
        return list == null ? new MMMappingTransformationMap() : list;
    }

    public MMMappingTransformation getTransformation(String mappingId) {
        MMMappingTransformationMap list = getTransformations(mappingId);
        return list.isEmpty() ? null : list.get(0);
    }

    public int getTransformationIndex(String mappingId, MMMappingTransformation transformation) {
        return getTransformations(mappingId).indexOf(transformation);
    }

    /**
     * Duplicates are dropped by contains, which for MMMappingTransformation compares by identity
     * since it defines no equals; row order is kept.
     */
    void addTransformation(String mappingId, MMMappingTransformation transformation) {
        MMMappingTransformationMap list = transformations.get(mappingId);
        if(list == null) {
            list = new MMMappingTransformationMap();
            transformations.put(mappingId, list);
        }
        if(!list.contains(transformation)) {
            list.add(transformation);
        }
    }

    public boolean isCopyColumnRequired() {
        return copyColumnRequired;
    }

    // copies of this column that are plain moves
    public int getCopyColumnCount(String mappingId) {
        return copyCount(mappingId, false);
    }

    // copies of this column that go through a derived column
    public int getCopyDerviedColumnCount(String mappingId) {
        return copyCount(mappingId, true);
    }

    /**
     * Counts nothing unless computeFlags marked the column as a copy source. Example: a column
     * read by three rows of a mapping, one with pseudo code, gives 2 plain copies and 1 derived.
     */
    private int copyCount(String mappingId, boolean derived) {
        int count = 0;
        if(copyColumnRequired) {
            for(MMMappingTransformation transformation : getTransformations(mappingId)) {
                if(transformation.hasPsuedoCode() == derived) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isOrphanFlag() {
        return orphanFlag;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    /**
     * Normalises to Y or N: " y " gives Y, while empty or any other text gives N.
     */
    public String getNullableFlag() {
        return "Y".equalsIgnoreCase(nullableFlag.trim()) ? "Y" : "N";
    }

    public void setNullableFlag(String nullableFlag) {
        this.nullableFlag = nullableFlag;
    }

    public String getIdentityFlag() {
        return "Y".equalsIgnoreCase(identityFlag.trim()) ? "Y" : "N";
    }

    public void setIdentityFlag(String identityFlag) {
        this.identityFlag = identityFlag;
    }

    public MMDBTable getParentTable() {
        return parentTable;
    }

    public void setParentTable(MMDBTable parentTable) {
        this.parentTable = parentTable;
    }

    /**
     * Gives schema.table.column, or the bare name before the column has a table.
     */
    public String toString() {
        return (parentTable == null ? "" : parentTable.getCompleteName() + ".") + columnName;
    }
}
