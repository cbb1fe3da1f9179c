/*
 * Represents one specification row: the columns it reads and writes, its business rule, pseudo
 * code and lookup fields, and an orphan column when it has no source. fillMapping creates it from
 * a row with a target. It adds inputs from that row and from following rows that have only a
 * source. computeFlags later sets orphanColumn.
 */
package com.ads.mm.etl.xml.mapping;

import java.util.ArrayList;

// one row of a mapping: input columns to output columns, with its rule and lookup
public class MMMappingTransformation {
    private final ArrayList<MMDBColumn> inputColumns = new ArrayList<MMDBColumn>();
    private final ArrayList<MMDBColumn> outputColumns = new ArrayList<MMDBColumn>();
    private final String bussinessRule;
    private final String psuedoCode;
    private final String lookupOn;
    private final String lookupColumn;
    private final String transLookupCondition;
    MMDBColumn orphanColumn;

    MMMappingTransformation(String bussinessRule, String psuedoCode, String lookupOn, String lookupColumn, String transLookupCondition) {
        this.bussinessRule = bussinessRule;
        this.psuedoCode = psuedoCode;
        this.lookupOn = lookupOn;
        this.lookupColumn = lookupColumn;
        this.transLookupCondition = transLookupCondition;
    }

    public ArrayList<MMDBColumn> getInputColumns() {
        return inputColumns;
    }

    public ArrayList<MMDBColumn> getOutputColumns() {
        return outputColumns;
    }

    public String getBussinessRule() {
        return bussinessRule;
    }

    public String getPsuedoCode() {
        return psuedoCode;
    }

    /**
     * Blank or whitespace-only pseudo code counts as none; copy counts and the derived flags
     * depend on this test.
     */
    boolean hasPsuedoCode() {
        return psuedoCode.trim().length() != 0;
    }

    public String getLookupOn() {
        return lookupOn;
    }

    public String getLookupColumn() {
        return lookupColumn;
    }

    public String getTransLookupCondition() {
        return transLookupCondition;
    }

    public boolean isLookupUsed() {
        return transLookupCondition.trim().length() != 0;
    }

    // a lookup key or condition is given
    boolean hasLookup() {
        // True when either the lookup key or the lookup condition is non-blank; a lookup column
        // alone does not count.
        return lookupOn.trim().length() != 0 || isLookupUsed();
    }

    public MMDBColumn getOrphanColumn() {
        return orphanColumn;
    }
}
