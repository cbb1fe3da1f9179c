/*
 * Holds all parsed and derived data: classes by name, tables keyed 'class.variable', and one
 * mapping of transformations. createMetadata registers tables from table-typed variables in a
 * first pass over every class and adds columns in a second pass. createMapping then builds
 * transformations from every enclosure and prunes columns and transformations whose names are
 * invalid, so it is meant to follow createMetadata. Enclosures call back into this object to look
 * up tables and class names.
 */
package com.ads.mm.etl.vb;

import com.ads.mm.etl.vb.metadata.VBColumn;
import com.ads.mm.etl.vb.metadata.VBMapping;
import com.ads.mm.etl.vb.metadata.VBTable;
import com.ads.mm.etl.vb.metadata.VBTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class VBProject {
    private HashMap<String, VBClass> _classes = new HashMap<String, VBClass>();
    private HashMap<String, VBTable> _tables = new HashMap<String, VBTable>();
    private VBMapping _mapping = new VBMapping();

    public VBProject() {
    }

    public HashMap<String, VBClass> getClasses() {
        return _classes;
    }

    public void setClasses(HashMap<String, VBClass> _classes) {
        this._classes = _classes;
    }

    public void addClasses(HashMap<String, VBClass> classes) {
        for (VBClass vbClass : classes.values()) {
            // Classes are keyed by name, so a class parsed again replaces the earlier entry.
            _classes.put(vbClass.getClassName(), vbClass);
        }
    }

    public VBTable addTable(String schemaName, String tableName) {
        // Adding the same class and variable name again replaces the table with a new empty one,
        // and its columns are lost.
        VBTable table = new VBTable(schemaName, tableName);
        _tables.put(schemaName + "." + tableName, table);
        return table;
    }

    public VBTable getTable(String schemaName, String tableName) {
        return _tables.get(schemaName + "." + tableName);
    }

    public HashMap<String, VBTable> getTables() {
        return _tables;
    }

    public void addColumn(String schemaName, String tableName, String columnName) {
        addColumn(schemaName, tableName, columnName, null);
    }

    public void addColumn(String schemaName, String tableName, String columnName, String datatype) {

        // A column for a table that is not registered is ignored.
        VBTable table = getTable(schemaName, tableName);
        if (table != null) {
            table.addColumn(columnName, datatype);
        }
    }

    public static void createMapping(VBProject vbProject) {
        for (VBClass vbClass : vbProject.getClasses().values()) {
            for (VBEnclosure enclosure : vbClass.getEnclosures().values()) {
                enclosure.createMapping(vbProject);
            }
        }

        // Pruning runs only after every enclosure has added its transformations, so entries from
        // all classes are checked together.
        removeInvalidColumns(vbProject);
        removeInvalidMappings(vbProject);
    }

    private static void removeInvalidColumns(VBProject vbProject) {
        ArrayList<String> invalidColumnKeys = new ArrayList<>();
        for (VBTable table : vbProject._tables.values()) {
            HashMap<String, VBColumn> columns = table.getColumns();
            invalidColumnKeys.clear();
            // A column stays only if its name is non-null and equals its map key. Keys are
            // gathered first and removed after the loop, because removing during keySet iteration
            // would throw ConcurrentModificationException; the list is cleared for each table.
            for (String columnKey : columns.keySet()) {
                VBColumn column = columns.get(columnKey);

                if (column.getName() == null || !column.getName().equals(columnKey)) {
                    invalidColumnKeys.add(columnKey);
                }
            }

            for (String key : invalidColumnKeys) {
                columns.remove(key);
            }
        }
    }

    public static void createMetadata(VBProject vbProject) {
        // First pass: register every table, from class variables and enclosure variables alike,
        // before any columns are sought.
        for (VBClass vbClass : vbProject.getClasses().values()) {
            createMetadata(vbProject, vbClass.getVariables().values(), vbClass.getClassName());

            for (VBEnclosure enclosure : vbClass.getEnclosures().values()) {
                enclosure.createTableMetadata(vbProject);
            }
        }

        // Second pass: by now all tables exist, so a Columns.Add or CommandText line finds its
        // table whatever order the enclosures come in.
        for (VBClass vbClass : vbProject.getClasses().values()) {
            for (VBEnclosure enclosure : vbClass.getEnclosures().values()) {
                enclosure.createColumnMetadata(vbProject);
            }
        }
    }

    public static void createMetadata(VBProject vbProject,
            Collection<VBVariable> variables, String className) {
        for (VBVariable variable : variables) {
            String datatype = variable.getDatatype();
            // A variable named dt whose datatype is in TABLE_KEYWORDS, declared in class Tag,
            // becomes table 'Tag.dt'.
            if (datatype != null && VBTable.TABLE_KEYWORDS.contains(datatype))
            {
                vbProject.addTable(className, variable.getName());
            }
        }
    }

    public VBMapping getMapping() {
        return _mapping;
    }

    public void setMapping(VBMapping _mapping) {
        this._mapping = _mapping;
    }

    public boolean isClassExistWithName(String datatype)
    {
        // Exact match against class names; VBEnclosure uses this to treat class-typed variables as
        // mapping sources.
        return _classes.containsKey(datatype);
    }

    @Override
    public String toString() {
        StringBuilder sbu = new StringBuilder();
        for (VBClass vbClass : _classes.values()) {
            sbu.append("\n").append(vbClass);
        }

        sbu.append("\nMetadata: ");
        for (VBTable table : _tables.values()) {
            sbu.append(table);
        }

        sbu.append("\nMapping: ").append(_mapping);

        return sbu.toString();
    }

    private static void removeInvalidMappings(VBProject vbProject) {
        ArrayList<VBTransformation> invalidTransformations = new ArrayList<>();

        boolean transformationInvalid = false;

        ArrayList<VBTransformation> mappingTransformations = vbProject.getMapping().getTransformations();

        // A transformation is invalid if any input or output column has a null or blank name. The
        // flag skips the output check once an input fails, so no transformation is listed twice.
        for (VBTransformation transformation : mappingTransformations) {
            transformationInvalid = false;

            for (VBColumn column : transformation.getInputColumns()) {
                if (column.getName() == null || column.getName().trim().length() == 0) {
                    invalidTransformations.add(transformation);
                    transformationInvalid = true;
                    break;
                }
            }

            if (!transformationInvalid) {
                for (VBColumn column : transformation.getOutputColumns()) {
                    if (column.getName() == null || column.getName().trim().length() == 0) {
                        invalidTransformations.add(transformation);
                        transformationInvalid = true;
                        break;
                    }
                }
            }
        }

        // Removal waits until the scan ends, so the list is not changed while it is being
        // iterated.
        for (VBTransformation transformation : invalidTransformations) {
            mappingTransformations.remove(transformation);
        }
    }
}
