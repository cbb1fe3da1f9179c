package com.ads.mm.etl.xml.mapping;

import java.util.LinkedHashMap;

// the columns of a table, keyed by column name
public class MMColumnMap extends LinkedHashMap<String, MMDBColumn> {
}
