package com.ads.mm.etl.xml.mapping;

import java.util.LinkedHashMap;

// the tables of an environment, keyed by schema.table
public class MMTableMap extends LinkedHashMap<String, MMDBTable> {
}
