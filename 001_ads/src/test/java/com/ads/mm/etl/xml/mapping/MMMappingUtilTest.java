/*
 * Tests MMMappingUtil by writing tab-separated rows to a temporary folder, filling mapping 7 from
 * them and checking the transformations, flags, orphan columns and ids derived from those rows.
 * Each test builds rows with row, passes them to fill and finds tables by complete name with
 * table. The last test checks ApplicationUtil helpers on their own.
 */
package com.ads.mm.etl.xml.mapping;

import static org.junit.Assert.*;

import com.icc.util.ApplicationUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MMMappingUtilTest {
    private static final String HEADER = "SourceSystem\tSourceEnvironment\tSourceDBMSType\tSourceSchema\tSourceTable\tSourceColumn\tSourceDataType"
            + "\tTargetEnvironment\tTargetDBMSType\tTargetSchema\tTargetTable\tTargetColumn\tTargetDataType"
            + "\tPseudoCode\tLookupOn\tTransLookupCondition\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Source and target are each empty or schema.table.column. An empty source gives seven empty
     * fields and an empty target six, so every row keeps all sixteen header fields. For example,
     * row("dbo.A.ID", "", "", "") yields S1, SRC, SqlServer, dbo, A, ID and varchar, then nine
     * empty fields.
     */
    private static String row(String source, String target, String pseudoCode, String lookupOn) {
        String[] s = source.isEmpty() ? new String[] {"", "", ""} : source.split("\\.");
        String[] t = target.isEmpty() ? new String[] {"", "", ""} : target.split("\\.");
        return (source.isEmpty() ? "\t\t\t\t\t\t" : "S1\tSRC\tSqlServer\t" + s[0] + "\t" + s[1] + "\t" + s[2] + "\tvarchar") + "\t"
                + (target.isEmpty() ? "\t\t\t\t\t" : "TGT\tSqlServer\t" + t[0] + "\t" + t[1] + "\t" + t[2] + "\tvarchar") + "\t"
                + pseudoCode + "\t" + lookupOn + "\t\n";
    }

    /**
     * The rows are written as 7.tsv so that fillMappings("7") reads them. Unused target metadata
     * is kept, as the SPARE check below expects.
     */
    private MMMappingUtil fill(String... rows) throws Exception {
        Files.write(new File(folder.getRoot(), "7.tsv").toPath(), (HEADER + String.join("", rows)).getBytes("UTF-8"));
        MMMappingUtil util = new MMMappingUtil(folder.getRoot().getPath());
        util.setGenerateUniqueId(true);
        util.setAddUnsuedMetadata(MMSystemMap.Type.TARGET_MAP, true);
        util.fillMappings("7");
        return util;
    }

    /**
     * Every environment of every system is searched. The method returns null when no table
     * matches, so a wrong name fails later in the caller.
     */
    private static MMDBTable table(MMSystemMap systems, String completeName) {
        for (MMDBEnvironment environment : systems.getAllEnvironments().values()) {
            for (MMDBTable table : environment.getTableMap().values()) {
                if (table.getCompleteName().equals(completeName)) {
                    return table;
                }
            }
        }
        return null;
    }

    @Test
    public void flagsFollowTheRowsOfTheMapping() throws Exception {
        // These ten rows give seven transformations. A row with no target adds its source column
        // as another input of the transformation before it, so C.NOTE joins transformation 4 and
        // each E.Y joins one of the CONCAT rows.
        MMMappingUtil util = fill(
                row("dbo.A.ID", "dbo.X.ID", "", ""),
                row("dbo.A.NAME", "dbo.X.NAME", "UPPER(%1)", ""),
                row("dbo.A.NAME", "dbo.Y.NAME", "", ""),
                row("dbo.B.CODE", "dbo.X.CODE", "", "CODE"),
                row("dbo.C.ID", "dbo.Z.ID", "", ""),
                row("dbo.C.NOTE", "", "", ""),
                row("dbo.D.X", "dbo.W.X", "CONCAT(%1,%2)", ""),
                row("dbo.E.Y", "", "", ""),
                row("dbo.D.Z", "dbo.W.Z", "CONCAT(%1,%2)", ""),
                row("dbo.E.Y", "", "", ""));
        MMMapping mapping = util.getMapping("7");
        MMDBTable a = table(mapping.getSourceSystems(), "dbo.A");
        MMDBTable b = table(mapping.getSourceSystems(), "dbo.B");
        MMDBTable c = table(mapping.getSourceSystems(), "dbo.C");
        MMDBColumn name = a.getColumnMap().get("NAME");

        assertEquals(7, mapping.getTransformations().size());
        assertEquals(2, mapping.getTransformations().get(4).getInputColumns().size());
        assertSame(c.getColumnMap().get("NOTE"), mapping.getTransformations().get(4).getInputColumns().get(1));
        // NAME feeds transformations 1 and 2, and for mapping 7 it reports 1, the one carrying
        // UPPER.
        assertSame(mapping.getTransformations().get(1), name.getTransformation("7"));

        // A column used in two rows needs a copy, and so does its table. ID and B.CODE are each
        // used once.
        assertTrue(name.isCopyColumnRequired() && a.isCopyColumnRequired());
        assertEquals(1, name.getCopyColumnCount("7"));
        assertEquals(1, name.getCopyDerviedColumnCount("7"));
        assertFalse(a.getColumnMap().get("ID").isCopyColumnRequired() || b.isCopyColumnRequired());
        assertEquals(0, a.getColumnMap().get("ID").getCopyColumnCount("7"));
        // a copied %2 input flags its own table, not the table of the first input
        assertTrue(table(mapping.getSourceSystems(), "dbo.E").isCopyColumnRequired());
        assertFalse(table(mapping.getSourceSystems(), "dbo.D").isCopyColumnRequired());

        // A is derived through its UPPER rule. C's two-input transformation has no rule, so C is
        // not derived.
        assertTrue(a.isColumnDerived());
        assertFalse(b.isColumnDerived() || c.isColumnDerived());
        // A and B both feed dbo.X, while C alone feeds dbo.Z.
        assertTrue(a.isUnionAllRequired() && b.isUnionAllRequired());
        assertFalse(c.isUnionAllRequired());
        // A feeds both X and Y, so both are multicast. Z's only source, C, feeds nothing else.
        assertTrue(table(mapping.getTargetSystems(), "dbo.X").isMultiCastRequired());
        assertTrue(table(mapping.getTargetSystems(), "dbo.Y").isMultiCastRequired());
        assertFalse(table(mapping.getTargetSystems(), "dbo.Z").isMultiCastRequired());
        // The LookupOn value on B's row flags the source table B, not transformation 3.
        assertTrue(b.isLookupUsed());
        assertFalse(a.isLookupUsed() || c.isLookupUsed());
        assertFalse(mapping.getTransformations().get(3).isLookupUsed());
    }

    @Test
    public void orphanAndUnusedTargetColumns() throws Exception {
        // The third row has a rule but no source, and the fourth has neither. Only three
        // transformations are built, yet SPARE is still kept as a column of Z.
        MMMappingUtil util = fill(
                row("dbo.A.ID", "dbo.X.ID", "", ""),
                row("dbo.C.ID", "dbo.Z.ID", "", ""),
                row("", "dbo.Z.LOADED", "GETDATE()", ""),
                row("", "dbo.Z.SPARE", "", ""));
        MMMapping mapping = util.getMapping("7");
        MMDBTable c = table(mapping.getSourceSystems(), "dbo.C");
        MMDBTable z = table(mapping.getTargetSystems(), "dbo.Z");
        MMMappingTransformation orphanRow = mapping.getTransformations().get(2);
        // LOADED is attached to dbo.C, which here is both the previous row's source and the only
        // source of dbo.Z. It marks C as derived while A stays underived.
        MMDBColumn orphan = orphanRow.getOrphanColumn();

        assertEquals(3, mapping.getTransformations().size());
        assertTrue(orphan.isOrphanFlag());
        assertEquals("LOADED", orphan.getColumnName());
        assertSame(c, orphan.getParentTable());
        assertSame(orphan, c.getOrphanColumnsMap().get("LOADED"));
        assertSame(orphanRow, orphan.getTransformation("7"));
        assertTrue(c.isColumnDerived());
        assertFalse(table(mapping.getSourceSystems(), "dbo.A").isColumnDerived());
        assertNull(mapping.getTransformations().get(1).getOrphanColumn());
        assertNotNull(z.getColumnMap().get("SPARE"));
        assertNull(z.getColumnMap().get("SPARE").getTransformation("7"));
    }

    @Test
    public void idsAreUniqueAndStable() throws Exception {
        // Five owners times four offsets give twenty ids, and none may clash with another owner's,
        // with the mapping's id at offset 6 or with the next unique count.
        MMMappingUtil util = fill(row("dbo.A.ID", "dbo.X.ID", "", ""), row("dbo.A.NAME", "dbo.X.NAME", "", ""));
        MMMapping mapping = util.getMapping("7");
        MMDBTable a = table(mapping.getSourceSystems(), "dbo.A");
        MMDBTable x = table(mapping.getTargetSystems(), "dbo.X");
        MMDBColumn id = a.getColumnMap().get("ID");
        Set<Integer> ids = new HashSet<Integer>();
        for (Object owner : new Object[] {a, x, id, a.getColumnMap().get("NAME"), x.getColumnMap().get("ID")}) {
            for (int offset : new int[] {1, 71, 183, 249}) {
                int value = owner instanceof MMDBTable ? ((MMDBTable) owner).getPreservedId(offset) : ((MMDBColumn) owner).getPreservedId(offset);
                assertTrue(ids.add(value));
            }
        }
        assertTrue(ids.add(mapping.getPreservedId(6)));
        assertTrue(ids.add(util.incrementUniqueCount()));
        // Consecutive offsets give consecutive ids.
        assertEquals(id.getPreservedId(0) + 1, id.getPreservedId(1));
    }

    @Test
    public void clubKeepsEverySourceTableOnce() throws Exception {
        // This raw row adds a second source system, S2, whose table is dbo.D.
        MMMappingUtil util = fill(row("dbo.A.ID", "dbo.X.ID", "", ""), row("dbo.B.ID", "dbo.X.CODE", "", ""),
                "S2\tSRC2\tSqlServer\tdbo\tD\tID\tint\tTGT\tSqlServer\tdbo\tX\tNAME\tint\t\t\t\n");
        MMMapping mapping = util.getMapping("7");
        assertEquals(2, mapping.getSourceSystems().size());
        // Clubbing twice must match clubbing once: one system holding A, B and D exactly once,
        // each pointing back at its own environment.
        mapping.clubSourceSystemsForDataStage(true);
        mapping.clubSourceSystemsForDataStage(true);
        assertEquals(1, mapping.getSourceSystems().size());
        Set<String> tables = new HashSet<String>();
        int count = 0;
        for (MMDBEnvironment environment : mapping.getSourceSystems().values().iterator().next().getEnvironmentMap().values()) {
            for (MMDBTable table : environment.getTableMap().values()) {
                tables.add(table.getCompleteName());
                count++;
                assertSame(environment, table.getParentEnvironment());
            }
        }
        assertEquals(3, count);
        assertEquals(new HashSet<String>(java.util.Arrays.asList("dbo.A", "dbo.B", "dbo.D")), tables);
        // Clubbing changes only the mapping's system map, so the util keeps both systems.
        assertEquals(2, util.getSourceSystems().size());
    }

    @Test(expected = java.nio.file.NoSuchFileException.class)
    public void missingSpecificationThrows() throws Exception {
        // The folder has no 404.tsv, so reading the specification fails.
        new MMMappingUtil(folder.getRoot().getPath()).fillMappings("404");
    }

    @Test
    public void applicationUtilRules() {
        // Non-numeric text and null give 0, and surrounding spaces are trimmed.
        assertEquals(0, ApplicationUtil.parseInt("max"));
        assertEquals(0, ApplicationUtil.parseInt(null));
        assertEquals(12, ApplicationUtil.parseInt(" 12 "));
        // Each character that is not a letter or digit is replaced, one for one.
        assertEquals("dbo_A_B_", ApplicationUtil.replaceNonAlphaNumericWith("dbo.A B!", "_"));
        assertEquals("long_raw", ApplicationUtil.replaceDataTypeSpecialCharactersWith("long_raw()", ""));
        // only the tags go; the text stays escaped for the XML that the exporters write it into
        assertEquals("x &lt; 10 AND y &gt; 0 AND z = 'N&amp;E'",
                ApplicationUtil.getPlainTextFromHTML(new String[] {"<p>x < 10 AND y &gt; 0<br/> AND z = 'N&amp;E'</p>"}));
        // Each backslash and double quote gets a backslash in front of it.
        assertEquals("say \\\"a\\\\b\\\"", ApplicationUtil.replaceBackslashandDoubleQuotes("say \"a\\b\""));
    }
}
