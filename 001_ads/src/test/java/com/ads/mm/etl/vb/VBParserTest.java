/*
 * Tests the VB parsing flow end to end: files are parsed into a VBProject, metadata is built, then
 * the mapping, and the resulting classes, tables, columns and transformations are checked. Tables
 * are looked up by declaring class and by a variable or type name. Transformations are compared as
 * one-line strings built by the helpers below. One test reads the shipped .vb files under data/,
 * relative to the working directory; the others write small sources into a temporary folder.
 */
package com.ads.mm.etl.vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ads.mm.etl.vb.metadata.VBColumn;
import com.ads.mm.etl.vb.metadata.VBTransformation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VBParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Metadata is built before the mapping, the same order the one-file test uses.
     */
    private static VBProject run(File... files) {
        VBProject project = VBParser.parseFilesForProject(files);
        VBProject.createMetadata(project);
        VBProject.createMapping(project);
        return project;
    }

    /**
     * Gives class.table.column, since in these expectations the schema name holds the declaring
     * class.
     */
    private static String name(VBColumn column) {
        return column.getParentTable().getSchemaName() + "." + column.getParentTable().getTableName() + "." + column.getName();
    }

    /** e.g. "Processor.cmd.Id -> Processor.Tag.TagId:String" or "2 -> SignLogic.signatures.Version:Integer" */
    private static List<String> transformations(VBProject project) {
        List<String> list = new ArrayList<>();
        for(VBTransformation t:project.getMapping().getTransformations()) {
            StringBuilder sb = new StringBuilder();
            for(VBColumn column:t.getInputColumns()) {
                sb.append(name(column)).append(" ");
            }
            // A null rule leaves a bare arrow, so a copied column reads "Processor.cmd.Id -> ..."
            // while a literal row reads "2 -> ...".
            sb.append(t.getBusinessRule() == null ? "->" : t.getBusinessRule() + " ->");
            for(VBColumn column:t.getOutputColumns()) {
                sb.append(" ").append(name(column)).append(":").append(column.getDatatype());
            }
            list.add(sb.toString());
        }
        return list;
    }

    @Test
    public void shippedFilesGiveProjectMetadataAndMapping() {
        // Six files whose class names match the file names, as the class key set check below
        // requires.
        String[] names = {"Main", "Processor", "SignKey", "SignLogic", "Tables", "Tag"};
        File[] files = new File[names.length];
        for(int i=0; i<names.length; i++) {
            files[i] = new File("data/" + names[i] + ".vb");
        }
        VBProject project = run(files);

        assertEquals(Set.of(names), project.getClasses().keySet());
        assertEquals(Set.of("TagId", "Name", "ClientTagType", "Active"), project.getClasses().get("Tag").getVariables().keySet());
        // Within the Load block of Processor, reader is linked to table cmd and record to table
        // Tag.
        VBEnclosure load = project.getClasses().get("Processor").getEnclosures().get("Load");
        assertEquals("cmd", load.getVariables().get("reader").getLinkTableName());
        assertEquals("Tag", load.getVariables().get("record").getLinkTableName());

        assertEquals(Set.of("TagId", "Name", "TagType", "Active", "Source"), project.getTable("Tables", "Tags").getColumns().keySet());
        assertEquals(Set.of("Id", "Name", "ClientTagType", "IsActive"), project.getTable("Processor", "cmd").getColumns().keySet());
        assertEquals(Set.of("KeyId", "Secret"), project.getTable("SignKey", "cmd").getColumns().keySet());
        assertEquals(Set.of("TagId", "Name"), project.getTable("Main", "ExcelWorksheet").getColumns().keySet());

        List<String> found = transformations(project);
        // Checks containment only; the size check after the loop fixes the exact total.
        for(String expected:new String[] {
            "Processor.cmd.Id -> Processor.Tag.TagId:String",
            "Processor.Tag.ClientTagType -> Processor.table.TagType:String",
            "True -> Processor.table.Active:Boolean",
            "\"CLIENT\" -> Processor.table.Source:String",
            "SignLogic.SignKey.KeyId -> SignLogic.signatures.KeyId:String",
            "2 -> SignLogic.signatures.Version:Integer",
            "0.5 -> SignLogic.signatures.Weight:Double",
            "Main.Tag.Name -> Main.ExcelWorksheet.Name:String"}) {
            assertTrue(expected + " in " + found, found.contains(expected));
        }
        // the two Excel header literals have no column and are dropped
        assertEquals(17, found.size());
    }

    @Test
    public void literalsAreTypedAndOtherTextIsNoRule() {
        // Literal rules get a data type from their text; a quoted number is still typed Integer,
        // while quoted text is String.
        String[][] cases = {{"42", "Integer"}, {"\"7\"", "Integer"}, {"0.5", "Double"},
            {"True", "Boolean"}, {"FALSE", "Boolean"}, {"\"CLIENT\"", "String"}};
        for(String[] c:cases) {
            VBTransformation t = new VBTransformation();
            t.parseBusinessRuleData(c[0]);
            assertEquals(c[0], t.getBusinessRule());
            assertEquals(c[0], c[1], t.getBusinessRuleDatatype());
        }
        // Method calls, words that only start like a boolean, and reader lookups are not literals:
        // they leave the rule null and are not booleans.
        for(String text:new String[] {"record.ClientTagType.Trim()", "Truly", "reader(\"Id\")"}) {
            VBTransformation t = new VBTransformation();
            t.parseBusinessRuleData(text);
            assertNull(text, t.getBusinessRule());
            assertFalse(text, VBUtil.isBoolean(text));
        }
    }

    @Test
    public void selectColumnsAreReadAndNamelessTransformationsDropped() throws Exception {
        File file = tmp.newFile("Job.vb");
        // One query with a bracketed and a plain column, a header literal, a named reader value
        // and a bare reader written to the sheet.
        Files.writeString(file.toPath(), String.join("\n",
            "Public Class Job",
            "    Public Sub Run()",
            "        Dim cmd As New SqlCommand()",
            "        cmd.CommandText = \"SELECT [Id], Name FROM dbo.Source\"",
            "        Dim reader = cmd.ExecuteReader()",
            "        Dim sheet As ExcelWorksheet = book.Worksheets.Add(\"Out\")",
            "        sheet.Cells(1, 1).Value = \"Header\"",
            "        sheet.Cells(2, 1).Value = reader(\"Name\")",
            "        sheet.Cells(3, 1).Value = reader",
            "    End Sub",
            "End Class"));
        // the one-file entry links tables as the many-file one does
        VBProject project = VBParser.parseFileByName(file.getPath());
        VBProject.createMetadata(project);
        VBProject.createMapping(project);

        // Brackets are stripped from [Id]; only the named reader value becomes a transformation,
        // and the sheet table gets just that column.
        assertEquals(Set.of("Id", "Name"), project.getTable("Job", "cmd").getColumns().keySet());
        assertEquals(List.of("Job.cmd.Name -> Job.ExcelWorksheet.Name:String"), transformations(project));
        assertEquals(Set.of("Name"), project.getTable("Job", "ExcelWorksheet").getColumns().keySet());
    }

    @Test
    public void columnsWithoutLiteralNamesAreSkipped() throws Exception {
        File file = tmp.newFile("Codes.vb");
        // Columns added from a variable and command text taken from a parameter have no literal
        // names.
        Files.writeString(file.toPath(), String.join("\n",
            "Public Class Codes",
            "    Public Sub Build(ByVal name As String, ByVal query As String)",
            "        Dim table As New DataTable(\"Codes\")",
            "        table.Columns.Add(\"Code\")",
            "        table.Columns.Add(name)",
            "        Dim cmd As New SqlCommand()",
            "        cmd.CommandText = \"select Code, Label from dbo.Codes\"",
            "        Dim other As New SqlCommand()",
            "        other.CommandText = query",
            "    End Sub",
            "End Class"));
        VBProject project = run(file);

        assertEquals(Set.of("Code"), project.getTable("Codes", "table").getColumns().keySet());
        assertEquals(Set.of("Code", "Label"), project.getTable("Codes", "cmd").getColumns().keySet());
        // A command whose text comes from a variable still gives a table, with no columns.
        assertTrue(project.getTable("Codes", "other").getColumns().isEmpty());
    }
}
