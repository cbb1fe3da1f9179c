/*
 * Stand-in for the Mapping Manager repository database, which can't be had here.
 * It serves the specification rows of a mapping from the tab-separated file
 * <appPath>/<mappingId>.tsv: the first line names the columns, each further line is one row.
 * A column that the file leaves out reads as "".
 */
package com.ads.mm.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MappingRepository {
    private final String appPath;

    public MappingRepository(String appPath) {
        this.appPath = appPath == null ? "" : appPath;
    }

    public List<LinkedHashMap<String, String>> getSpecificationRows(String mappingId) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(appPath, mappingId + ".tsv"), StandardCharsets.UTF_8);
        List<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
        if (lines.isEmpty()) {
            return rows;
        }
        String[] names = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i].trim(), i < values.length ? values[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }
}
