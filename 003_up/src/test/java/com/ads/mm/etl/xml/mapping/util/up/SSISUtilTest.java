package com.ads.mm.etl.xml.mapping.util.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ads.mm.etl.xml.mapping.MMMappingUtil;
import com.icc.util.ApplicationUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The SSIS export of the shipped specifications in data/ (tests run from 003_up).
public class SSISUtilTest
{
    /**
     * In Java source this is Package\Data Flow Task\. paths() strips it, and the xml checks below
     * add it back.
     */
    private static final String TASK = "Package\\Data Flow Task\\";

    private String xml;
    private Document doc;

    /** Exports mapping id and checks what every package must hold: it parses, its refIds are unique,
     *  its paths (only path elements) join components it writes and every input column reads a column written upstream. */
    private void export(String id) throws Exception {
        // "data" is relative, so the working directory must be 003_up.
        ApplicationUtil.APP_PATH = "data";
        MMMappingUtil util = new MMMappingUtil("data");
        util.fillMappings(id);
        xml = new SSISUtil().toXML(util.getMapping(id), "data/");
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // getTextContent joins all descendant text, so any text under paths fails here. With no
        // paths element, item(0) is null and the test errors instead of failing.
        assertEquals("", doc.getElementsByTagName("paths").item(0).getTextContent().trim());
        Set<String> refIds = new HashSet<>();
        // "*" visits every element in document order. Elements without refId add nothing, and
        // Set.add returns false on a repeat.
        for(String refId : attributes("*", "refId")) {
            assertTrue("duplicate refId " + refId, refIds.add(refId));
        }
        // Both ends of every path are collected, so each must equal some element's refId.
        for(String end : attributes("path", "startId", "endId")) {
            assertTrue("path end " + end, refIds.contains(end));
        }
        List<String> lineages = attributes("outputColumn", "lineageId");
        // This only checks that some output column in the document has the lineage. It does not
        // check that the writer comes before the reader along the paths.
        for(String lineage : attributes("inputColumn", "lineageId")) {
            assertTrue("input lineage " + lineage, lineages.contains(lineage));
        }
    }

    /**
     * Values come in document order, and for each element in the order of names. An element
     * lacking a name adds nothing for it, which would shift the start/end pairs that paths()
     * reads.
     */
    private List<String> attributes(String tag, String... names) {
        List<String> values = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(tag);
        for(int i=0; i<nodes.getLength(); i++) {
            for(String name : names) {
                if(((Element) nodes.item(i)).hasAttribute(name)) {
                    values.add(((Element) nodes.item(i)).getAttribute(name));
                }
            }
        }
        return values;
    }

    /** the names of the columns of the output named name */
    private List<String> columns(String name) {
        List<String> names = new ArrayList<>();
        NodeList outputs = doc.getElementsByTagName("output");
        for(int i=0; i<outputs.getLength(); i++) {
            // getAttribute gives "" for an absent name. Outputs sharing the name have their
            // columns appended in document order.
            if(((Element) outputs.item(i)).getAttribute("name").equals(name)) {
                NodeList columns = ((Element) outputs.item(i)).getElementsByTagName("outputColumn");
                for(int j=0; j<columns.getLength(); j++) {
                    names.add(((Element) columns.item(j)).getAttribute("name"));
                }
            }
        }
        return names;
    }

    /** "start -> end" of each path, without the task prefix */
    private List<String> paths() {
        List<String> paths = attributes("path", "startId", "endId");
        List<String> list = new ArrayList<>();
        // This relies on startId and endId alternating. An odd count throws
        // IndexOutOfBoundsException.
        for(int i=0; i<paths.size(); i+=2) {
            // The prefix is dropped at both ends, e.g. "Package\Data Flow
            // Task\Multicast.Inputs[Multicast Input]" becomes "Multicast.Inputs[Multicast Input]".
            list.add((paths.get(i) + " -> " + paths.get(i + 1)).replace(TASK, ""));
        }
        return list;
    }

    @Test
    public void shippedCustomerLoadGivesPackage() throws Exception {
        export("1");
        assertEquals("[CRM_DB, DW_DB]", attributes("DTS:ConnectionManager", "DTS:ObjectName").toString());
        assertEquals("[OLE DB Source - CRM_DB_CUSTOMER, OLE DB Destination - DW_DB_DIM_CUSTOMER, CRM_DB_CUSTOMER - COUNTRY_CODE Lookup, CRM_DB_CUSTOMER Derived Columns]",
                attributes("component", "name").toString());
        assertEquals("[ID, NAME, COUNTRY_CODE]", columns("OLE DB Source - CRM_DB_CUSTOMER Output").toString());
        // Only the first five input columns in document order are compared. Fewer than five throws
        // rather than failing the assert.
        assertEquals("[CUSTOMER_ID, NAME, COUNTRY_NAME, LOAD_DATE, SOURCE_NAME]",
                attributes("inputColumn", "cachedName").subList(0, 5).toString());
        assertEquals(3, paths().size());
        // derived, orphan and unused columns
        String derived = "Derived Column - CRM_DB_CUSTOMER.Outputs[Derived Column - CRM_DB_CUSTOMER Output]";
        assertTrue(xml.contains("<![CDATA[UPPER(NAME)]]>"));
        // orphans: written by the Derived Column, read by the destination; GETDATE() is cut at "("
        assertTrue(xml.contains("name=\"DEV_LOAD_DATE\" lineageId=\"" + TASK + derived + ".Columns[load_date]\""));
        assertTrue(xml.contains("<![CDATA[GETDATE]]>"));
        assertTrue(xml.contains("name=\"DEV_SOURCE_NAME\" lineageId=\"" + TASK + derived + ".Columns[source_name]\" length=\"10\""));
        assertTrue(xml.contains("<![CDATA[\"CRM\"]]>"));
        assertTrue(paths().contains(derived + " -> OLE DB Destination - DW_DB_DIM_CUSTOMER.Inputs[OLE DB Destination - DW_DB_DIM_CUSTOMER Input]"));
        // the unused column is in the destination's metadata, with no input column
        assertTrue(attributes("externalMetadataColumn", "name").contains("COMMENTS"));
        assertFalse(attributes("inputColumn", "cachedName").contains("COMMENTS"));
        // the lookup
        String lookup = "CRM_DB_CUSTOMER - COUNTRY_CODE Lookup";
        // The query is compared verbatim, so its doubled spaces and " . " must match exactly.
        assertTrue(xml.contains(">select  dbo.COUNTRY . NAME FROM dbo.COUNTRY JOIN  dbo.CUSTOMER ON  ( dbo.COUNTRY.CODE = dbo.CUSTOMER.COUNTRY_CODE)</property>"));
        assertTrue(xml.contains("name=\"JoinToReferenceColumn\">CODE</property>"));
        assertTrue(xml.contains("name=\"CopyFromReferenceColumn\">NAME</property>"));
        // The destination's COUNTRY_NAME reads the Lookup column named after the join code,
        // LKP_country_code, not after its target.
        assertTrue(xml.contains("cachedName=\"COUNTRY_NAME\" cachedDataType=\"str\" description=\"\" lineageId=\"" + TASK
                + lookup + ".Outputs[Lookup Match Output].Columns[LKP_country_code]\""));
        // the source feeds the Lookup, which feeds the Derived Column
        assertTrue(paths().contains("OLE DB Source - CRM_DB_CUSTOMER.Outputs[OLE DB Source - CRM_DB_CUSTOMER Output] -> " + lookup + ".Inputs[Lookup Input]"));
        assertTrue(paths().contains(lookup + ".Outputs[Lookup Match Output] -> Derived Column - CRM_DB_CUSTOMER.Inputs[Derived Column - CRM_DB_CUSTOMER Input]"));
    }

    @Test
    public void copyColumnForSourceColumnFeedingTwoTargetColumns() throws Exception {
        export("2");
        String copy = "Copy Column - CRM_DB_CUSTOMER.Outputs[Copy Column - CRM_DB_CUSTOMER Output]";
        List<String> outputs = attributes("outputColumn", "lineageId");
        assertTrue(outputs.contains(TASK + copy + ".Columns[CPY_name_1]"));
        assertTrue(outputs.contains(TASK + copy + ".Columns[CPY_name_2]"));
        assertTrue(xml.contains("cachedName=\"DISPLAY_NAME\" cachedDataType=\"str\" description=\"\" lineageId=\"" + TASK + copy + ".Columns[CPY_name_2]\""));
        // The whole list is compared, so the order in which paths are written is checked too.
        assertEquals("[OLE DB Source - CRM_DB_CUSTOMER.Outputs[OLE DB Source - CRM_DB_CUSTOMER Output] -> Copy Column - CRM_DB_CUSTOMER.Inputs[Copy Column - CRM_DB_CUSTOMER Input], "
                + copy + " -> OLE DB Destination - DW_DB_DIM_CUSTOMER.Inputs[OLE DB Destination - DW_DB_DIM_CUSTOMER Input]]", paths().toString());
    }

    @Test
    public void unionAllOfSqlServerAndOracleSources() throws Exception {
        export("3");
        assertTrue(xml.contains("DTS:ObjectName=\"CRM_DB\""));
        // The string is left open, so nothing after the provider is checked.
        assertTrue(xml.contains("ConnectionString=\"Data Source=crmhost;Initial Catalog=CRM;Provider=SQLNCLI11.1;"));
        assertTrue(xml.contains("ConnectionString=\"Data Source=erp_tns;Provider=MSDAORA.1;\""));
        assertTrue(xml.contains("rowset.\">CUSTOMER</property>"));
        assertTrue(xml.contains("rowset.\">\"ERP\".\"CLIENT\"</property>"));
        // one output column per source column name, however many sources have it
        assertEquals("[ID, NAME]", columns("Union All Output").toString());
        // Each source enters its own input, whose refId starts "Union All - <table>", while the
        // output's refId is "Union All". The Union All output path is written between the two
        // sources' paths.
        assertEquals("[OLE DB Source - CRM_DB_CUSTOMER.Outputs[OLE DB Source - CRM_DB_CUSTOMER Output] -> Union All - CRM_DB_CUSTOMER.Inputs[Union All - CRM_DB_CUSTOMER Input], "
                + "Union All.Outputs[Union All Output] -> OLE DB Destination - DW_DB_DIM_CUSTOMER.Inputs[OLE DB Destination - DW_DB_DIM_CUSTOMER Input], "
                + "OLE DB Source - ERP_DB_CLIENT.Outputs[OLE DB Source - ERP_DB_CLIENT Output] -> Union All - ERP_DB_CLIENT.Inputs[Union All - ERP_DB_CLIENT Input]]",
                paths().toString());
    }

    @Test
    public void multicastForSourceTableFeedingTwoTargetTables() throws Exception {
        export("4");
        // A whole table feeding two targets goes through one Multicast with an output per target
        // table. No Copy Column is written at all.
        assertFalse(xml.contains("Copy Column"));
        assertEquals("[OLE DB Source - CRM_DB_CUSTOMER.Outputs[OLE DB Source - CRM_DB_CUSTOMER Output] -> Multicast.Inputs[Multicast Input], "
                + "Multicast.Outputs[Multicast - DW_DB_DIM_CUSTOMER Output] -> OLE DB Destination - DW_DB_DIM_CUSTOMER.Inputs[OLE DB Destination - DW_DB_DIM_CUSTOMER Input], "
                + "Multicast.Outputs[Multicast - DW_DB_CUSTOMER_ARCHIVE Output] -> OLE DB Destination - DW_DB_CUSTOMER_ARCHIVE.Inputs[OLE DB Destination - DW_DB_CUSTOMER_ARCHIVE Input]]",
                paths().toString());
    }

    @Test
    public void lookupsOfOneTableEachWithItsOwnRefIds() throws Exception {
        // two Lookups, the second one's code also the %2 input of an expression
        export("5");
        String lookup = "SALES_OLTP_ORDER_HEADER - CHANNEL_CD Lookup";
        // The second Lookup reads the first one's match output, so the Lookups of one table are
        // chained.
        assertTrue(paths().contains(lookup + ".Outputs[Lookup Match Output] -> SALES_OLTP_ORDER_HEADER - REGION_CD Lookup.Inputs[Lookup Input]"));
        // the looked-up column is typed as the target column it fills, nvarchar(30)
        assertTrue(xml.contains("length=\"30\" codePage=\"0\" dataType=\"wstr\" errorOrTruncationOperation=\"Copy Column\" lineageId=\"" + TASK
                + lookup + ".Outputs[Lookup Match Output].Columns[LKP_channel_cd]\""));
        // its pseudo code reads the Lookup's output, cached as that output is typed
        assertTrue(xml.contains("Derived Column - SALES_OLTP_ORDER_HEADER Input].Columns[channel_cd]\" cachedName=\"CHANNEL_CD\" cachedDataType=\"wstr\" cachedLength=\"30\" cachedCodepage=\"0\" lineageId=\""
                + TASK + lookup + ".Outputs[Lookup Match Output].Columns[LKP_channel_cd]\""));
    }

    @Test
    public void copiesOfALookedUpAndOfADerivedColumn() throws Exception {
        export("6");
        // the looked-up copy loads the Lookup's output, the other copy the second copy of the code
        assertTrue(xml.contains("cachedName=\"CARRIER_NAME\" cachedDataType=\"wstr\" description=\"\" lineageId=\"" + TASK
                + "SALES_OLTP_SHIPMENT - CARRIER_CD Lookup.Outputs[Lookup Match Output].Columns[LKP_carrier_cd]\""));
        assertTrue(xml.contains("cachedName=\"CARRIER_CODE\" cachedDataType=\"str\" description=\"\" lineageId=\"" + TASK
                + "Copy Column - SALES_OLTP_SHIPMENT.Outputs[Copy Column - SALES_OLTP_SHIPMENT Output].Columns[CPY_carrier_cd_2]\""));
        // the code's second lookup is a Lookup of its own, after the first, typed as its target and read by it
        String lookup2 = "SALES_OLTP_SHIPMENT - CARRIER_CD Lookup 2";
        assertTrue(paths().contains("SALES_OLTP_SHIPMENT - CARRIER_CD Lookup.Outputs[Lookup Match Output] -> " + lookup2 + ".Inputs[Lookup Input]"));
        assertTrue(xml.contains("cachedName=\"CARRIER_CLASS\" cachedDataType=\"str\" description=\"\" lineageId=\"" + TASK
                + lookup2 + ".Outputs[Lookup Match Output].Columns[LKP_carrier_cd]\""));
        // The column's name follows its target, while its lineageId above ends in LKP_carrier_cd.
        // Only the "Lookup 2" prefix keeps that refId apart from the first Lookup's.
        assertTrue(xml.contains("name=\"LKP_CARRIER_CLASS\""));
        // its reference column keeps its whole name
        assertTrue(xml.contains("&lt;referenceColumn name=\"CARRIER_CLASS\""));
        // the second derived copy of the city has its own output, from its own inputs, and its copy reads it
        String derived = TASK + "Derived Column - SALES_OLTP_SHIPMENT.Outputs[Derived Column - SALES_OLTP_SHIPMENT Output].Columns[dest_city_2]";
        assertTrue(xml.contains("name=\"DEV_DEST_CITY_2\" lineageId=\"" + derived + "\""));
        // No %n placeholder may remain anywhere in the package.
        assertFalse(xml.contains("%2"));
        assertTrue(xml.contains("containsID=\"true\">#{" + derived + "}</property>"));
    }

    @Test
    public void unionAllWithALookupGivenByItsConditionAlone() throws Exception {
        export("8");
        // the looked-up column enters the Union All once, from its Lookup, though its table has a Derived Column
        assertEquals("[ID, name, LKP_COUNTRY_NAME]", columns("Union All Output").toString());
        // the source table named without a schema, and the condition's < and & written escaped
        assertTrue(xml.contains(" JOIN  CUSTOMER ON  ( dbo.COUNTRY.CODE = CUSTOMER.COUNTRY_CODE AND SORT_RANK &lt; 100 AND FLAGS &amp; 1 = 0)</property>"));
    }

    @Test
    public void unionAllOfTwoTablesOfOneNameWithDerivedColumns() throws Exception {
        export("7");
        // the Oracle NUMBER column arrives typed as it is read, not as the target int
        assertTrue(xml.contains("Union All - ERP_ORA_CUSTOMER Input].Columns[cust_id]\" cachedName=\"CUST_KEY\" cachedDataType=\"numeric\""));
        // and the Oracle VARCHAR2 derived column as its Derived Column output writes it
        assertTrue(xml.contains("Union All - ERP_ORA_CUSTOMER Input].Columns[DEV_cust_name]\" cachedName=\"DEV_cust_name\" cachedDataType=\"str\""));
    }
}
