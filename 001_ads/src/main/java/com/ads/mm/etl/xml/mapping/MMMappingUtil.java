/*
 * Builds the in-memory model of mappings from specification rows. fillMappings reads the rows for
 * each id from MappingRepository, fillMapping turns them into transformations and columns, and
 * computeFlags then sets the table and column flags and orphan columns. The source and target
 * system maps live on the util and are shared by every mapping it fills, so rows that name the
 * same environment, table and column reuse the same objects. The uniqueCount counter hands out id
 * blocks and single ids. setGenerateUniqueId must be on before the first id is asked for, or those
 * blocks start at 0.
 */
package com.ads.mm.etl.xml.mapping;

import com.ads.mm.db.MappingRepository;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

// Loads mappings from the repository and builds their systems, environments, tables, columns and transformations.
public class MMMappingUtil {
    private static int preserveCount = 250;
    /**
     * Static and overwritten by each constructor call, so the last util created sets the path that
     * fillMappings uses.
     */
    private static String appPath;
    private final MMSystemMap sourceSystems = new MMSystemMap();
    private final MMSystemMap targetSystems = new MMSystemMap();
    private final HashMap<String, MMMapping> mappings = new HashMap<String, MMMapping>();
    private final HashMap<MMSystemMap.Type, Boolean> addUnusedMetadata = new HashMap<MMSystemMap.Type, Boolean>();
    private boolean generateUniqueId = false;
    private boolean generateGUID = false;
    private int uniqueCount = 0;

    public MMMappingUtil(String appPath) {
        MMMappingUtil.appPath = appPath;
    }

    public static String getAppPath() {
        return appPath;
    }

    public static void setPreserveCount(int count) {
        preserveCount = count;
    }

    static int getPreserveCount() {
        return preserveCount;
    }

    public void setGenerateUniqueId(boolean generateUniqueId) {
        this.generateUniqueId = generateUniqueId;
    }

    public void setGenerateGUID(boolean generateGUID) {
        this.generateGUID = generateGUID;
    }

    boolean isGenerateGUID() {
        return generateGUID;
    }

    public void setAddUnsuedMetadata(MMSystemMap.Type type, boolean add) {
        addUnusedMetadata.put(type, add);
    }

    /**
     * Shares the counter with reserve: after blocks up to 750 it returns 751, and the next block
     * starts at 752.
     */
    public int incrementUniqueCount() {
        return ++uniqueCount;
    }

    // the start of a block of ids of the given size; 0 when unique ids are off
    int reserve(int size) {
        if(!generateUniqueId) {
            return 0;
        }
        // Example: with the counter at 0, reserve(250) returns 1 and leaves 250; a following
        // reserve(500) returns 251 and leaves 750.
        int start = uniqueCount + 1;
        uniqueCount += size;
        return start;
    }

    public MMSystemMap getSourceSystems() {
        return sourceSystems;
    }

    public MMSystemMap getTargetSystems() {
        return targetSystems;
    }

    public MMMapping getMapping(String id) {
        return mappings.get(id);
    }

    // ids are comma-separated; each mapping is read from the repository and built
    public void fillMappings(String ids) throws Exception {
        MappingRepository repository = new MappingRepository(appPath);
        // Blank entries, as in "12,,13" or a trailing comma, are skipped; an id listed twice is
        // read twice, and its second build replaces the first in mappings.
        for(String id : ids.split(",")) {
            id = id.trim();
            if(id.length() != 0) {
                fillMapping(id, repository.getSpecificationRows(id));
            }
        }
    }

    private void fillMapping(String id, List<LinkedHashMap<String, String>> rows) {
        MMMapping mapping = new MMMapping(this, id);
        mappings.put(id, mapping);
        MMMappingInfo info = mapping.getMappingInfo();
        // The latest transformation, so a following row with only a source column adds another
        // input to it.
        MMMappingTransformation last = null;
        for(LinkedHashMap<String, String> row : rows) {
            // Each field is filled from the first row where it is non-empty; later rows cannot
            // overwrite it.
            if(info.getMappingName().length() == 0) {
                info.setMappingName(value(row, "MappingName"));
            }
            if(info.getSourceExtractQuery().length() == 0) {
                info.setSourceExtractQuery(value(row, "SourceExtractQuery"));
            }
            boolean hasSource = value(row, "SourceColumn").length() != 0;
            boolean hasTarget = value(row, "TargetColumn").length() != 0;
            boolean hasRule = value(row, "BusinessRule").length() != 0 || value(row, "PseudoCode").length() != 0;
            // A row without a target never starts a transformation; a source-only row before any
            // transformation is dropped without creating metadata.
            if(!hasTarget) {
                if(hasSource && last != null) {
                    addInput(mapping, last, column(mapping, row, "Source"));
                }
                continue;
            }
            // A target with neither source nor rule is unused metadata. Its column is created only
            // when TARGET_MAP was enabled, it joins no transformation, and last stays unchanged.
            if(!hasSource && !hasRule) {
                if(Boolean.TRUE.equals(addUnusedMetadata.get(MMSystemMap.Type.TARGET_MAP))) {
                    column(mapping, row, "Target");
                }
                continue;
            }
            // Any other row with a target starts a transformation, so a rule-only row gives a
            // transformation with no inputs, which computeFlags later gives an orphan column.
            last = new MMMappingTransformation(value(row, "BusinessRule"), value(row, "PseudoCode"),
                    value(row, "LookupOn"), value(row, "LookupColumn"), value(row, "TransLookupCondition"));
            mapping.getTransformations().add(last);
            if(hasSource) {
                addInput(mapping, last, column(mapping, row, "Source"));
            }
            MMDBColumn target = column(mapping, row, "Target");
            last.getOutputColumns().add(target);
            target.addTransformation(id, last);
        }
        computeFlags(mapping);
    }

    private static String value(LinkedHashMap<String, String> row, String name) {
        String value = row.get(name);
        return value == null ? "" : value;
    }

    private static void addInput(MMMapping mapping, MMMappingTransformation transformation, MMDBColumn column) {
        transformation.getInputColumns().add(column);
        column.addTransformation(mapping.getMappindId(), transformation);
    }

    // finds or makes the system, environment, table and column that a row names on one side ("Source" or "Target")
    private MMDBColumn column(MMMapping mapping, LinkedHashMap<String, String> row, String side) {
        boolean source = side.equals("Source");
        MMSystemMap systems = source ? sourceSystems : targetSystems;
        String systemName = value(row, side + "System");
        String environmentName = value(row, side + "Environment");
        // Environments are found by name across every system of this side, so a known name keeps
        // its first system and connection fields even if a later row names another system.
        MMDBEnvironment environment = systems.getAllEnvironments().findEnvironment(environmentName);
        if(environment == null) {
            MMDBSystem system = systems.get(systemName);
            if(system == null) {
                system = new MMDBSystem(this);
                systems.put(systemName, system);
            }
            environment = new MMDBEnvironment(this, environmentName);
            environment.setDBMSType(value(row, side + "DBMSType"));
            environment.setConnection(value(row, side + "DBMSName"), value(row, side + "HostAddress"),
                    value(row, side + "HostPort"), value(row, side + "DbUserName"), value(row, side + "DbPassword"));
            system.getEnvironmentMap().addEnvironment(environment);
        }
        // Each side system holding the environment is added to the mapping, so the mapping lists
        // only systems its rows touch.
        for(String name : systems.keySet()) {
            if(systems.get(name).getEnvironmentMap().containsValue(environment)) {
                (source ? mapping.getSourceSystems() : mapping.getTargetSystems()).put(name, systems.get(name));
            }
        }
        String schemaName = value(row, side + "Schema");
        String tableName = value(row, side + "Table");
        // Tables are keyed by schema.table inside the environment and columns by name inside the
        // table; type, length, precision, scale, nullable and identity come from the first row
        // that creates the column.
        MMDBTable table = environment.getTableMap().get(schemaName + "." + tableName);
        if(table == null) {
            table = new MMDBTable(this, tableName);
            table.setSchemaName(schemaName);
            table.setParentEnvironment(environment);
            environment.getTableMap().put(table.getCompleteName(), table);
        }
        String columnName = value(row, side + "Column");
        MMDBColumn column = table.getColumnMap().get(columnName);
        if(column == null) {
            column = new MMDBColumn(this, columnName);
            column.setDataType(value(row, side + "DataType"));
            column.setLength(value(row, side + "Length"));
            column.setPrecision(value(row, side + "Precision"));
            column.setScale(value(row, side + "Scale"));
            column.setNullableFlag(value(row, side + "Nullable"));
            column.setIdentityFlag(value(row, side + "Identity"));
            table.addColumn(column);
        }
        return column;
    }

    // the flags that the exporters read, and the orphan columns, for the rows of one mapping
    private void computeFlags(MMMapping mapping) {
        String id = mapping.getMappindId();
        MMMappingTransformationMap transformations = mapping.getTransformations();
        MMDBTable firstSource = null;
        // First pass: only transformations with a valid input count; firstSource is the table of
        // the first such input and serves below as the default home for orphans.
        for(MMMappingTransformation transformation : transformations) {
            MMDBColumn in = MMDBColumn.findFirstValidColumn(transformation.getInputColumns());
            if(in == null) {
                continue;
            }
            MMDBTable src = in.getParentTable();
            firstSource = firstSource == null ? src : firstSource;
            for(MMDBColumn column : transformation.getInputColumns()) {
                // Assigned rather than ORed, so it is true when the column feeds two or more rows
                // of this mapping; a column shared with another mapping keeps the value from
                // whichever mapping was computed last.
                column.copyColumnRequired = column.getTransformations(id).size() >= 2;
                column.getParentTable().copyColumnRequired |= column.copyColumnRequired;
            }
            src.columnDerived |= transformation.hasPsuedoCode();
            src.lookupUsed |= transformation.hasLookup();
            MMDBTable tgt = target(transformation);
            // Example: rows A.x -> C.y and B.z -> C.w share target C from different sources, so A
            // and B both get unionAllRequired. Rows A.x -> C.y and A.z -> D.w share source A, so C
            // and D both get multiCastRequired.
            for(MMMappingTransformation other : transformations) {
                MMDBColumn otherIn = MMDBColumn.findFirstValidColumn(other.getInputColumns());
                MMDBTable otherTgt = target(other);
                if(otherIn == null) {
                    continue;
                }
                if(otherTgt == tgt && otherIn.getParentTable() != src) {
                    src.unionAllRequired = true;
                }
                if(otherIn.getParentTable() == src && otherTgt != tgt) {
                    tgt.multiCastRequired = true;
                }
            }
        }
        // Second pass: each transformation without a valid input gets an orphan column, but only
        // when the mapping has some source table.
        for(MMMappingTransformation transformation : transformations) {
            MMDBColumn out = MMDBColumn.findFirstValidColumn(transformation.getOutputColumns());
            if(MMDBColumn.findFirstValidColumn(transformation.getInputColumns()) != null || firstSource == null) {
                continue;
            }
            MMDBTable host = firstSource;
            // The orphan goes to the source table of the first row writing the same target table,
            // else to firstSource. Example: with A.x -> T.y and a rule row True -> T.Active, the
            // orphan Active is placed on A.
            for(MMMappingTransformation other : transformations) {
                MMDBColumn otherIn = MMDBColumn.findFirstValidColumn(other.getInputColumns());
                if(otherIn != null && target(other) == out.getParentTable()) {
                    host = otherIn.getParentTable();
                    break;
                }
            }
            // Copies the output's name and type fields but not nullable or identity, so those read
            // N; the orphan is not added to the host's columnMap.
            MMDBColumn orphan = new MMDBColumn(this, out.getColumnName());
            orphan.setDataType(out.getDataType());
            orphan.setLength(out.getLength());
            orphan.setPrecision(out.getPrecision());
            orphan.setScale(out.getScale());
            orphan.setParentTable(host);
            orphan.orphanFlag = true;
            orphan.addTransformation(id, transformation);
            host.getOrphanColumnsMap().put(orphan.getColumnName(), orphan);
            host.columnDerived = true;
            transformation.orphanColumn = orphan;
        }
    }

    private static MMDBTable target(MMMappingTransformation transformation) {
        return MMDBColumn.findFirstValidColumn(transformation.getOutputColumns()).getParentTable();
    }
}
