/*
 * Groups the environments of one source or target system; its name lives only as the key in
 * MMSystemMap.
 */
package com.ads.mm.etl.xml.mapping;

public class MMDBSystem {
    private final MMEnvironmentMap environmentMap;

    public MMDBSystem(MMMappingUtil mappingUtil) {
        this.environmentMap = new MMEnvironmentMap(mappingUtil);
    }

    public MMEnvironmentMap getEnvironmentMap() {
        return environmentMap;
    }
}
