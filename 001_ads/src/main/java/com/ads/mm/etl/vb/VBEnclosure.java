/*
 * Represents one Function or Sub body and runs the per-enclosure passes of the pipeline. On
 * construction it collects variables allocated with Dim or For Each. createTableMetadata turns
 * table-typed variables into project tables, and createColumnMetadata then attaches columns found
 * in Columns.Add calls and CommandText queries. createMapping turns plain assignments into
 * transformations appended to the project's single mapping list. Tables are always looked up under
 * the parent class name.
 */
package com.ads.mm.etl.vb;

import com.ads.mm.etl.vb.metadata.VBMapping;
import com.ads.mm.etl.vb.metadata.VBTable;
import com.ads.mm.etl.vb.metadata.VBTransformation;

import java.util.ArrayList;
import java.util.HashMap;

public class VBEnclosure
{
 /**
  * Variable types that make an enclosure take part in mapping, matched exactly or as a suffix by
  * findVariablesForMapping.
  */
 public static final ArrayList<String> MAPPING_DATATYPES = new ArrayList<>();
 static {
     MAPPING_DATATYPES.add("DataRow");
     MAPPING_DATATYPES.add("ExcelWorksheet");
     MAPPING_DATATYPES.add("NewRow");
     MAPPING_DATATYPES.add("ExecuteReader");
 }
 public static enum Type
 {
  FUNCTION, SUB
 }

    private String name;
    private final String content;

    private HashMap<String, VBVariable> _variables = new HashMap<String, VBVariable>();

    private Type _type = Type.FUNCTION;
    private VBClass _parentClass = null;

    public VBEnclosure(VBClass vbClass, Type type, String name, String content) {
        _type = type;
        this.name = name;
        this.content = content;

        // The parent is assigned before parseContent runs, so the variables it creates already
        // know their class.
        _parentClass = vbClass;

        parseContent(content);
    }

    /**
     * @return the _parentClass
     */
    public VBClass getParentClass() {
        return _parentClass;
    }

    /**
     * @param _parentClass the _parentClass to set
     */
    public void setParentClass(VBClass _parentClass) {
        this._parentClass = _parentClass;
    }

    public void createTableMetadata(VBProject vbProject) {
        String className = getParentClass().getClassName();
        VBProject.createMetadata(vbProject,  getVariables().values(), className);
    }

    public void createColumnMetadata(VBProject vbProject) {

        String className = getParentClass().getClassName();

        String[] strArr = content.split("\n");
        for(String str:strArr) {
            // dt.Columns.Add("TagId", GetType(String)) yields table 'dt' and column 'TagId'. The
            // column is added only if that table is already registered for this class; a line with
            // no closing quote gives a null name and adds nothing.
            if(str.contains(".Columns.Add")) {
                String tableName = str.substring(0, str.indexOf("."));
                tableName = tableName.trim();
                int quoteStartIndex = str.indexOf("\"") + 1;
                int quoteEndIndex = str.indexOf("\"", quoteStartIndex);

                String columnName = quoteEndIndex == -1 ? null : str.substring(quoteStartIndex, quoteEndIndex);
                VBTable table = vbProject.getTable(className, tableName);

                if(table != null && columnName != null) {
                    table.addColumn(columnName);
                }
            }
            else
            if(str.contains(".CommandText") && str.contains("\"")) {
                String tableName = str.substring(0, str.indexOf("."));
                tableName = tableName.trim();

                // The query keeps its opening quote and drops the closing one, which parseSql
                // tolerates because it starts at the first space. For cmd.CommandText = "SELECT
                // [Id], Name FROM Tags", Id and Name go to table 'cmd' if it exists.
                String query = str.substring(str.indexOf("\""), str.lastIndexOf("\""));
                HashMap<String, ArrayList<String>> hm = parseSql(query);

                VBTable table = vbProject.getTable(className, tableName);

                if(table != null) {
                    for(String columnName: hm.get("SQL_COLUMNS")) {
                        table.addColumn(columnName);
                    }
                }
            }
        }
    }

    private HashMap<String, ArrayList<String>> parseSql(String query)
    {
        HashMap<String, ArrayList<String>> hmRet = new HashMap<>();

        // Columns lie between the first space and ' FROM ', matched case-insensitively. With no
        // FROM the text is '*', which is skipped, so the list comes back empty; brackets around
        // names are stripped.
        int firstIndex = query.indexOf(" ");
        int lastIndex = query.toUpperCase().indexOf(" FROM ");

        String columns = lastIndex == -1 ? "*" : query.substring(firstIndex, lastIndex);

        ArrayList<String> alCols = new ArrayList<>();

        for(String str:columns.split(",")) {
         str = str.trim();

            if (!str.equals("*")) {
                alCols.add(str.replaceAll("\\[", "").replaceAll("\\]", ""));
            }
        }

        hmRet.put("SQL_COLUMNS", alCols);
        return hmRet;
    }

    public HashMap<String, VBVariable> getVariables()
    {
        return _variables;
    }

    public void setVariables(HashMap<String, VBVariable> _variables) {
        this._variables = _variables;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return _type;
    }

    public void setType(Type _type) {
        this._type = _type;
    }

    private void parseContent(String content)
    {
        String[] strArr = content.split("\n");
        for(String str:strArr) {
            // Only Dim and For Each lines define enclosure variables, and a repeated name replaces
            // the earlier one.
            if(VBClass.isVariableAllocation(str)) {
                VBVariable variable = new VBVariable(_parentClass, str);

                if(variable != null) {
                    _variables.put(variable.getName(), variable);
                }
            }
        }
    }

 public void createMapping(VBProject vbProject)
 {
     ArrayList<VBVariable> variables = findVariablesForMapping(vbProject);

     // An enclosure with no table-like or class-typed variable yields no transformations.
     if(variables.size() == 0) {
      return;
     }

     VBMapping mapping = vbProject.getMapping();
     ArrayList<VBTransformation> transformations = mapping.getTransformations();

     String[] strArr = content.split("\n");

     VBTransformation transformation = null;
     for(String str:strArr) {
         // Declarations are skipped even when they hold an '=' initialiser, so only plain
         // assignment lines become transformations.
         if(VBClass.isVariableAllocation(str) || VBClass.isVariableDeclaration(str))
             continue;

         if(VBClass.isAssignment(str)) {
          transformation = createTransformation(vbProject, str, variables);

             if (transformation != null) {
                 transformations.add(transformation);
             }
         }
     }
 }

    private VBTransformation createTransformation(VBProject vbProject, String str, ArrayList<VBVariable> variables)
    {
        System.out.println("VBEnclosure=> createTransformation("+str+")");
        VBTransformation transformation = new VBTransformation();
        // VBTransformation parses the line against the mapping variables and judges validity
        // itself; an invalid result is turned into null here and never added.
        transformation.parseTransformationData(vbProject, _parentClass, str, variables);

        if(transformation.isValidTransformation())
            return transformation;
        else
            return null;
    }

    private ArrayList<VBVariable> findVariablesForMapping(VBProject vbProject)
    {
        ArrayList<VBVariable> alRet = new ArrayList<>();

        for(VBVariable variable:_variables.values())
        {
            // A variable qualifies by exact type match, by a type ending in a listed name (so
            // TagDataRow counts), or by a type naming a parsed class. A null type matches none of
            // these.
            if(MAPPING_DATATYPES.contains(variable.getDatatype()) ||
                endsWith(variable.getDatatype(), MAPPING_DATATYPES) ||
                    vbProject.isClassExistWithName(variable.getDatatype())) {
                alRet.add(variable);
            }
        }

        return alRet;
    }

    private boolean endsWith(String content, ArrayList<String> matchlist)
    {
        if(content==null || matchlist==null)
            return false;

        for(String str:matchlist) {
            if(content.endsWith(str)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        StringBuilder sbu = new StringBuilder();

        sbu.append(_type).append(": ").append(name);

        for(VBVariable variable:_variables.values()) {
            sbu.append("\n\t\t").append(variable);
        }

        return sbu.toString();
    }
}
