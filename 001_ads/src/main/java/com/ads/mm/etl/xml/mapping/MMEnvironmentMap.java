/*
 * Keys environments by name, so adding a second environment with the same name replaces the first;
 * lookups of unknown names give null.
 */
package com.ads.mm.etl.xml.mapping;

import java.util.LinkedHashMap;

// environments keyed by environment name
public class MMEnvironmentMap extends LinkedHashMap<String, MMDBEnvironment> {

    public MMEnvironmentMap(MMMappingUtil mappingUtil) {
    }

    public void addEnvironment(MMDBEnvironment environment) {
        put(environment.getEnvironmentName(), environment);
    }

    public MMDBEnvironment findEnvironment(String environmentName) {
        return get(environmentName);
    }
}
