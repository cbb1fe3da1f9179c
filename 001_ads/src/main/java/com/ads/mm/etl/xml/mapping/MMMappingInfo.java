/*
 * Holds a mapping's name and source extract query; both start empty, and fillMapping takes each
 * from the first row where it is non-empty.
 */
package com.ads.mm.etl.xml.mapping;

public class MMMappingInfo {
    private String mappingName = "";
    private String sourceExtractQuery = "";

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public String getSourceExtractQuery() {
        return sourceExtractQuery;
    }

    public void setSourceExtractQuery(String sourceExtractQuery) {
        this.sourceExtractQuery = sourceExtractQuery;
    }
}
