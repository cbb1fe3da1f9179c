/*
 * Keys systems by name and merges their environments on demand for lookups by environment name.
 */
package com.ads.mm.etl.xml.mapping;

import java.util.LinkedHashMap;

// systems keyed by system name
public class MMSystemMap extends LinkedHashMap<String, MMDBSystem> {
    public enum Type { SOURCE_MAP, TARGET_MAP }

    public MMEnvironmentMap getAllEnvironments() {
        // Built fresh on each call; a same-named environment in a later system replaces the
        // earlier one.
        MMEnvironmentMap environments = new MMEnvironmentMap(null);
        for(MMDBSystem system : values()) {
            if(system != null) {
                environments.putAll(system.getEnvironmentMap());
            }
        }
        return environments;
    }
}
