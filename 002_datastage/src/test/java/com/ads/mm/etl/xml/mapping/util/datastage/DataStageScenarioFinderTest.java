package com.ads.mm.etl.xml.mapping.util.datastage;

import static org.junit.Assert.*;

import com.ads.demo.DataStageExport;
import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.icc.util.ApplicationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Exports the mappings shipped under data/ (the tests run in 002_datastage) through the scenario finder.
public class DataStageScenarioFinderTest {
    /**
     * Columns are written as schema.table.column; further pairs go after a comma.
     */
    private static final String JOIN = "dbo.ORDERS.CUSTOMER_ID=dbo.CUSTOMER.ID";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Uses the stage type for both source and target, and always reads the datatype maps from
     * data, even when appPath points to another folder.
     */
    private static String export(String appPath, String id, String exportType, String stageType, String join) throws Exception {
        ApplicationUtil.APP_PATH = appPath;
        MMMappingUtil util = new MMMappingUtil(appPath);
        util.fillMappings(id);
        return DataStageScenarioFinder.redirectToMappingType(util.getMapping(id), exportType, stageType, stageType,
                DataStageExport.globalMap("data", join));
    }

    // the export of a shipped mapping, which must be well-formed XML
    private static String xml(String id, String exportType, String stageType, String join) throws Exception {
        String xml = export("data", id, exportType, stageType, join);
        // Parsing throws if the export is not well-formed XML, which fails the test.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return xml;
    }

    private static void assertHas(String xml, String... parts) {
        for (String part : parts) {
            assertTrue(part, xml.contains(part));
        }
    }

    // whether the column is listed somewhere with that SqlType
    private static boolean hasSqlType(String xml, String column, String sqlType) {
        // Name and SqlType must be adjacent properties with only whitespace between them. The
        // column and sqlType are put into the pattern unescaped, so they must not contain regex
        // metacharacters.
        return Pattern.compile("\"Name\">" + column + "</Property>\\s*<Property Name=\"SqlType\">" + sqlType + "<").matcher(xml).find();
    }

    // every record's Identifier is given, and given once
    private static void assertUniqueIdentifiers(String xml) {
        Set<String> ids = new HashSet<String>();
        // Empty matches are allowed so that an empty Identifier reaches the length check instead
        // of going unseen.
        Matcher identifier = Pattern.compile("Identifier=\"([^\"]*)\" Type=").matcher(xml);
        while (identifier.find()) {
            // The message names the identifier that is empty or repeated.
            assertTrue("Identifier \"" + identifier.group(1) + "\"", identifier.group(1).length() > 0 && ids.add(identifier.group(1)));
        }
    }

    @Test
    public void oneSourceOneTarget() throws Exception {
        String xml = xml("1", "SERVERJOB", "", "");
        assertHas(xml, "<Property Name=\"Name\">Customer load</Property>", ">CRM_DB_CUSTOMER<", ">DWH_DB_DIM_CUSTOMER<",
                ">[dbo].[CUSTOMER]<", ">[dbo].[DIM_CUSTOMER]<", ">dbhost|1433|CRM<",
                ">SELECT ID, NAME, COUNTRY_CODE, BALANCE FROM dbo.CUSTOMER WHERE BALANCE IS NOT NULL<",
                ">CONCAT(S_CUSTOMER_Link_Lookup.NAME,S_CUSTOMER_Link_Lookup.CITY)<", ">S_CUSTOMER_Link_Lookup.BALANCE<");
        // With a single source there is no join.
        assertFalse(xml.contains("Join_Link"));
        // the source columns under the extract query are typed from the conversion map too (int is 4, not the default 12)
        assertFalse(hasSqlType(xml, "ID", "12"));
        // A server job is JobType 0 with DRS stages; serverAndParallelJobs checks the parallel
        // counterpart.
        assertHas(xml, "<Property Name=\"JobType\">0</Property>", "<Property Name=\"StageType\">DRS</Property>");
        // the lookup reads dbo.COUNTRY on CODE, keyed by the source column, and returns NAME
        assertHas(xml, ">Lookup_COUNTRY<", ">[dbo].[COUNTRY]<", ">PxLookup<", "<Property Name=\"KeyExpression\">S_CUSTOMER_Link.COUNTRY_CODE<",
                ">S_COUNTRY_Link.NAME<", ">VOL0|VOL0P1<");
    }

    @Test
    public void twoSourcesOneTargetAreJoined() throws Exception {
        String xml = xml("2", "SERVERJOB", "", JOIN);
        assertHas(xml, ">CRM_DB_ORDERS<", ">CRM_DB_CUSTOMER<", ">ORA_DWH_FACT_ORDER<", "<Property Name=\"Value\">FACT_ORDER</Property>",
                ">PxJoin<", "<Property Name=\"Value\">CUSTOMER_ID_</Property>", ">T_ORDERSV5S0P4_Link.CUSTOMER_ID_<",
                ">Join_Transformer_Link.CUSTOMER_ID<", ">CONCAT(Join_Transformer_Link.NAME)<");
        // The join key keeps its underscore in every name built from it.
        assertFalse(xml.contains("CUSTOMERID"));
        assertTrue(hasSqlType(xml, "ORDER_ID", "3"));
    }

    @Test
    public void oneSourceTwoTargets() throws Exception {
        String xml = xml("3", "SERVERJOB", "", "");
        assertHas(xml, ">CRM_DB_CUSTOMER<", ">DWH_DB_DIM_CUSTOMER<", ">DWH_DB_CUSTOMER_GEO<", ">[dbo].[DIM_CUSTOMER]<", ">[dbo].[CUSTOMER_GEO]<",
                ">UPPER(S_CUSTOMER_Link.NAME)<", ">S_CUSTOMER_Link_Lookup.CITY<");
        assertFalse(xml.contains("Join_Link"));
        // a # rule is applied in a transformer before the lookup, whose key is then the rule's output
        assertHas(xml, ">TRIM(S_CUSTOMER_Link.COUNTRY_CODE)<", "<Property Name=\"KeyExpression\">T_CUSTOMERVOS1_Link.COUNTRY_NAME<",
                ">VOS0|VOL0|V1S0|VOT7|VOS3|VOS1|VOS2<");
        // No # marker is left in the output once the rule has been applied.
        assertFalse(xml.contains("#1"));
        // with six targets, the transformer after the lookup keeps ids of its own
        assertUniqueIdentifiers(xml("19", "SERVERJOB", "", ""));
    }

    @Test
    public void twoSourcesTwoTargets() throws Exception {
        String xml = xml("4", "PARALLEL", "", JOIN);
        assertHas(xml, ">CRM_DB_ORDERS<", ">CRM_DB_CUSTOMER<", ">DWH_DB_FACT_ORDER<", ">DWH_DB_DIM_CUSTOMER<", ">PxJoin<",
                "<Property Name=\"Value\">CUSTOMER_ID_</Property>", ">Lookup_COUNTRY_Lookup<", ">Join_Transformer_Link.CUSTOMER_ID<",
                ">Lookup_Transformer_Link.CUSTOMER_ID<", ">UPPER(Lookup_Transformer_Link.NAME)<", ">T_DIM_CUSTOMERVOS22P7_Link<");
        assertFalse(xml.contains("CUSTOMERID"));
    }

    @Test
    public void oneSourceTwoTargetsWithoutHashRule() throws Exception {
        String xml = xml("5", "SERVERJOB", "", "");
        // a rule with two inputs keeps both; each transformation is written once, on its own target's link,
        // and each target's input names the output that feeds it, a file target too
        assertHas(xml, ">CONCAT(S_CUSTOMER_Link.CITY,S_CUSTOMER_Link.COUNTRY_CODE)<", ">VOS3|VOS3P2<", ">VOS3|VOS3P3<");
        // Splitting on the marker gives one piece more than the number of times it occurs, so 3
        // means exactly two derivations.
        assertEquals(3, xml.split("\"Derivation\">").length);
        assertHas(xml("5", "SERVERJOB", "CSeqFileStage", ""), ">VOS3|VOS3P2<", ">VOS3|VOS3P3<");
        // a rule reads the source's own link when the source is an ODBC stage too
        assertHas(xml("5", "PARALLEL", "CCustomStage", ""), ">CONCAT(S_CUSTOMER_Link.CITY,S_CUSTOMER_Link.COUNTRY_CODE)<");
    }

    @Test
    public void twoSourcesTwoTargetsWithHashRule() throws Exception {
        String xml = xml("6", "PARALLEL", "", JOIN);
        // the # rule is applied once, before the lookup; with several sources a rule derives from its first input only
        assertHas(xml, ">TRIM(S_CUSTOMER_Link.COUNTRY_CODE)<", ">CONCAT(S_CUSTOMER_Link.NAME)<");
        assertFalse(xml.contains(">TRIM(Lookup_Transformer_Link."));
    }

    @Test
    public void serverAndParallelJobs() throws Exception {
        String parallel = xml("1", "PARALLEL", "", "");
        // A parallel job is JobType 3 with DRSPX stages, and no DRS stage remains.
        assertHas(parallel, "<Property Name=\"JobType\">3</Property>", "<Property Name=\"StageType\">DRSPX</Property>");
        assertFalse(parallel.contains("<Property Name=\"StageType\">DRS</Property>"));
    }

    @Test
    public void stageTypeOverridesTheDbmsType() throws Exception {
        String odbc = xml("1", "PARALLEL", "CCustomStage", "");
        // contains matches plain text, so the backslashes are matched exactly as written.
        assertHas(odbc, "<Property Name=\"StageType\">PxOdbc</Property>", "tablename\\(2)CUSTOMER\\(2)");
        String file = xml("1", "SERVERJOB", "CSeqFileStage", "");
        assertHas(file, "<Record Identifier=\"VOS0\" Type=\"SeqFileStage\"", "<Property Name=\"StageType\">CSeqFileStage</Property>",
                "<Property Name=\"FileName\">CUSTOMER</Property>", "<Property Name=\"FileName\">DIM_CUSTOMER</Property>", ">VOL0|VOL0P1<");
    }

    @Test
    public void noTablesGiveNothing() throws Exception {
        // A header with no rows gives a mapping with no tables.
        Files.write(new File(folder.getRoot(), "5.tsv").toPath(), "MappingName\tSourceTable\tTargetTable\n".getBytes("UTF-8"));
        // The specification comes from the temporary folder, while the datatype maps still come
        // from data.
        assertEquals("Nothing", export(folder.getRoot().getPath(), "5", "SERVERJOB", "", ""));
    }

    @Test
    public void twoSourcesTwoTargetsEscapeRulesAndName() throws Exception {
        // a mapping name and rules with < and & are written escaped
        String xml = xml("13", "PARALLEL", "", JOIN);
        // The job identifier has its spaces turned into underscores and keeps & escaped.
        assertHas(xml, "<Job Identifier=\"Orders_&amp;_customers_by_comparison\">", ">Orders &amp; customers by comparison<",
                ">CASE WHEN  &lt; 0 THEN 0 ELSE  END(Join_Transformer_Link.AMOUNT)<", "> &amp; (Join_Transformer_Link.NAME)<");
    }

    @Test
    public void twoSourcesTwoTargetsLookupWithoutLookupColumn() throws Exception {
        // a lookup that names its key but no returned column still reads its table on that key
        String xml = xml("14", "SERVERJOB", "", JOIN);
        assertHas(xml, ">Lookup_COUNTRY_Lookup<", ">[dbo].[COUNTRY]<", "<Property Name=\"KeyExpression\">Join_Transformer_Link.COUNTRY_CODE<");
        // A link name followed directly by < would mean a returned column with no name.
        assertFalse(xml.contains("S_COUNTRY_Link.<"));
        // a join condition that leaves a source table out is reported as such
        assertEquals("The join condition names no column of dbo.CUSTOMER", export("data", "14", "SERVERJOB", "", "dbo.ORDERS.CUSTOMER_ID=CUSTOMER.ID"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoSourcesTwoTargetsWithAColumnOfAnotherMapping() throws Exception {
        // filled with mappings 4 and 6, the util's dbo.CUSTOMER also holds CITY, which only mapping 6 uses
        MMMappingUtil util = new MMMappingUtil("data");
        // Comma-separated ids fill several mappings into one util, and those mappings share its
        // tables.
        util.fillMappings("4,6");
        HashMap<String, Object> globalMap = DataStageExport.globalMap("data", JOIN);
        // The casts match the types that globalMap stores under these keys.
        String xml = DatastageUtil_MSMT.toXML(util.getMapping("4"), "PARALLEL", "", "", 8, 2, 2, " with businessRule and  LookUp",
                (HashMap<String, String>) globalMap.get("_hmDataTypeConversionMap"), (Set<String>) globalMap.get("aMMDatatype"));
        assertHas(xml, "<Property Name=\"Derivation\">S_CUSTOMER_Link.CITY<");
    }

    @Test
    public void twoSourcesOneTargetWithTwoLookupsAndARuleOnlyColumn() throws Exception {
        String xml = xml("11", "SERVERJOB", "", JOIN);
        // the lookup's key is kept although the lookup table lists a returned column after it
        assertHas(xml, "<Property Name=\"Name\">RefKeysUsed</Property><Property Name=\"Value\">|S_COUNTRY_Link.COUNTRY_CODE<");
        // a target column with no input is derived from its rule alone
        assertHas(xml, "<Property Name=\"Derivation\">'CRM'</Property>", "<Property Name=\"SourceColumn\"></Property>");
        // a rule with < is written escaped
        assertHas(xml, ">IF  &lt; 0 THEN 0 ELSE (Lookup_Transformer_Link.AMOUNT)<");
    }

    @Test
    public void threeSourcesOneTargetWithALookupThatReturnsNoColumn() throws Exception {
        // Three sources need two join pairs, one for each further table.
        String xml = xml("12", "PARALLEL", "", JOIN + ",dbo.CUSTOMER.ID=dbo.CUSTOMER_RATING.CUSTOMER_ID");
        // the lookup reads dbo.COUNTRY on CODE and passes the code on
        assertHas(xml, ">[dbo].[COUNTRY]<", "<Property Name=\"KeyExpression\">Join_Transformer_Link.COUNTRY_CODE<");
        assertFalse(xml.contains("S_COUNTRY_Link.<"));
        // a join condition that leaves a source table out is reported as such
        assertEquals("The join condition names no column of dbo.CUSTOMER_RATING", export("data", "12", "PARALLEL", "", JOIN));
    }

    @Test
    public void targetOfADbmsTypeWithNoStageTypeOfItsOwn() throws Exception {
        // a PostgreSQL target gets the default stage type, in the stage list too
        assertHas(xml("9", "SERVERJOB", "", ""), ">GEO_PG_CUSTOMER_GEO<", ">PostgreSQL<", ">[public].[CUSTOMER_GEO]<", ">UPPER(S_CUSTOMER_Link.CITY)<");
        assertHas(xml("9", "PARALLEL", "", ""), ">CCustomStage.DRS|CCustomStage.DRS|CCustomStage|CTransformerStage<",
                "<Property Name=\"StageType\">PxOdbc</Property>");
        // one source to a PostgreSQL target too
        assertHas(xml("17", "SERVERJOB", "", ""), ">[public].[CUSTOMER_GEO]<", ">UPPER(S_CUSTOMER_Link.CITY)<");
    }

    @Test
    public void twoSourcesOfOneNameTwoTargets() throws Exception {
        // the final transformer types its outputs from the target's DBMS type (int is 4, not the default 12)
        String xml = xml("10", "SERVERJOB", "", "");
        assertFalse(hasSqlType(xml, "CUSTOMER_ID", "12"));
        // the join stage has an id of its own, and its output reads the join input links
        assertUniqueIdentifiers(xml);
        assertHas(xml, ">T_CUSTOMER_Join_Link.ID<");
    }

    @Test
    public void oneSourceTwoTargetsLookupWithoutLookupColumn() throws Exception {
        // a lookup that names its key but no returned column reads its table on that key and passes the key on
        String xml = xml("15", "SERVERJOB", "", "");
        assertHas(xml, ">[dbo].[COUNTRY]<", "<Property Name=\"KeyExpression\">S_CUSTOMER_Link.COUNTRY_CODE<", ">S_CUSTOMER_Link_Lookup.COUNTRY_CODE<");
        // the source feeds the lookup stage's input pin
        assertHas(xml, ">VOL0|VOL0P1<");
        // a mapping name and a rule with < and & are written escaped
        assertHas(xml, "<Job Identifier=\"Customer_split_&amp;_lookup_by_key_only\">", ">IF  &lt; 0 THEN 0 ELSE(S_CUSTOMER_Link_Lookup.CITY)<");
    }

    @Test
    public void concurrentExportsAreKeptApart() throws Exception {
        // exports run at once, as in the web application, each give what they give alone
        String expected = xml("1", "SERVERJOB", "", "");
        // Runs two hundred exports over eight threads, and each must equal the export run on its
        // own.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> exports = new ArrayList<Future<String>>();
        for (int i = 0; i < 200; i++) {
            // export throws Exception, so submit takes the lambda as a Callable.
            exports.add(pool.submit(() -> export("data", "1", "SERVERJOB", "", "")));
        }
        for (Future<String> result : exports) {
            // get rethrows, wrapped, any exception that an export threw.
            assertEquals(expected, result.get());
        }
        pool.shutdown();
    }

    @Test
    public void hashRuleWithoutLookup() throws Exception {
        // with no lookup to apply it before, a # rule is applied in the transformer, which feeds the target
        assertHas(xml("7", "SERVERJOB", "", ""), ">TRIM(S_CUSTOMER_Link.NAME)<", ">VOS2|VOS2P2<");
        // a rule reads the link of a file source too
        assertHas(xml("7", "SERVERJOB", "CSeqFileStage", ""), ">TRIM(S_CUSTOMER_Link.NAME)<");
        // one source to two targets too
        assertHas(xml("18", "SERVERJOB", "", ""), ">TRIM(S_CUSTOMER_Link.NAME)<");
    }

    @Test
    public void twoTablesOfOneNameAreJoined() throws Exception {
        // two CUSTOMER tables count as one source table: the one-source export joins them, each with its own lookup
        String xml = xml("8", "SERVERJOB", "", "");
        assertUniqueIdentifiers(xml);
        assertHas(xml, ">PxJoin<", ">T_CUSTOMER_Join_Link.ID<", ">UPPER(T_CUSTOMER_Join_Link.NAME)<", ">S_COUNTRY_Link.CODE<",
                ">S_COUNTRY_Link.NAME<");
    }

    @Test
    public void lookupWithoutItsColumnPassesItsKeyOn() throws Exception {
        // a lookup that names its key but no returned column reads its table on that key and passes the key on
        String xml = xml("16", "SERVERJOB", "", "");
        assertHas(xml, ">[dbo].[COUNTRY]<", "<Property Name=\"KeyExpression\">S_CUSTOMER_Link.COUNTRY_CODE<", ">S_CUSTOMER_Link_Lookup.COUNTRY_CODE<");
        // a mapping name and a rule with < and & are written escaped; the rule reads the lookup's output link
        assertHas(xml, "<Job Identifier=\"Country_&amp;_balance\">", ">IF  &lt; 0 THEN 0 ELSE(S_CUSTOMER_Link_Lookup.BALANCE)<");
    }
}
