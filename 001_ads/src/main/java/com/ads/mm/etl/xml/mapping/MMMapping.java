/*
 * Gathers what one mapping id needs for export: its name and extract query, the source and target
 * systems its rows touch, and its transformations in row order. MMMappingUtil builds it and fills
 * these collections. The systems are the util's shared objects, so their tables and columns may
 * also belong to other mappings.
 */
package com.ads.mm.etl.xml.mapping;

public class MMMapping {
    private final MMMappingUtil mappingUtil;
    private final String mappindId;
    private final MMMappingInfo mappingInfo = new MMMappingInfo();
    private final MMSystemMap sourceSystems = new MMSystemMap();
    private final MMSystemMap targetSystems = new MMSystemMap();
    private final MMMappingTransformationMap transformations = new MMMappingTransformationMap();
    private int preservedBase = -1;

    MMMapping(MMMappingUtil mappingUtil, String mappindId) {
        this.mappingUtil = mappingUtil;
        this.mappindId = mappindId;
    }

    public String getMappindId() {
        return mappindId;
    }

    public MMMappingUtil getMappingUtil() {
        return mappingUtil;
    }

    public MMMappingInfo getMappingInfo() {
        return mappingInfo;
    }

    public boolean isUseSQLExtractQuery() {
        return mappingInfo.getSourceExtractQuery().trim().length() != 0;
    }

    public MMSystemMap getSourceSystems() {
        return sourceSystems;
    }

    public MMSystemMap getTargetSystems() {
        return targetSystems;
    }

    public MMMappingTransformationMap getTransformations() {
        return transformations;
    }

    // block start + offset; the block, of the util's preserve count, is reserved the first time
    public int getPreservedId(int offset) {
        if(preservedBase < 0) {
            preservedBase = mappingUtil.reserve(MMMappingUtil.getPreserveCount());
        }
        return preservedBase + offset;
    }

    // clubs all source systems into one system holding every source environment and table
    public void clubSourceSystemsForDataStage(boolean club) {
        if(!club || sourceSystems.size() < 2) {
            return;
        }
        // Environments are added by name, so a same-named environment in a later system replaces
        // the earlier one. Example: A holding E1 and B holding E2 become one system under A
        // holding E1 and E2.
        MMDBSystem clubbed = new MMDBSystem(mappingUtil);
        for(MMDBSystem system : sourceSystems.values()) {
            if(system != null) {
                for(MMDBEnvironment environment : system.getEnvironmentMap().values()) {
                    clubbed.getEnvironmentMap().addEnvironment(environment);
                }
            }
        }
        // The clubbed system takes the first name in insertion order; only this mapping's map
        // changes, while the util's shared systems stay as they were.
        String name = sourceSystems.keySet().iterator().next();
        sourceSystems.clear();
        sourceSystems.put(name, clubbed);
    }
}
