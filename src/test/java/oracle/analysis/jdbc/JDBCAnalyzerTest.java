/*
 * Analyses the test star schema with JDBCAnalyzer and checks the joins, fact, hierarchies,
 * attributes and aliases it finds, how the snowflake and composite-key settings change them, and
 * the failures for a missing or empty fact. StarSchema.analyze sets each setting as a system
 * property for that call only.
 */
package oracle.analysis.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;

class JDBCAnalyzerTest {

    static List<String> names(List<Column> columns) {
        List<String> names = new ArrayList<>();
        for (Column column : columns)
            names.add(column.getName());
        return names;
    }

    /**
     * The table's first hierarchy as column names, base column first.
     */
    static List<String> hierarchy(JDBCAnalyzer analyzer, String table) {
        return names(analyzer.getSchema().getTable(table).getHierarchies().get(0));
    }

    @Test
    void findsTheStarWithItsHierarchiesAttributesAndAliases() throws Exception {
        JDBCAnalyzer analyzer = StarSchema.analyze("SALES");
        List<String> joins = new ArrayList<>(analyzer.getSavedMatchedList());
        // Sorted, since the test fixes only which joins are found, not their order.
        joins.sort(null);
        assertEquals(List.of("SALES.CHANNEL_ID=CHANNELS.CHANNEL_ID", "SALES.CUST_ID=CUSTOMERS.CUST_ID", "SALES.PROD_ID=PRODUCTS.PROD_ID"), joins);
        assertEquals(3, analyzer.getFactDimJoins().length);
        assertTrue(analyzer.getSchema().getTable("SALES").isFact());
        // CUSTOMERS' 6 rows hold 4 cities in 2 countries, each city in one country, giving CUST_ID
        // to CITY to COUNTRY.
        assertEquals(List.of("CUST_ID", "CITY", "COUNTRY"), hierarchy(analyzer, "CUSTOMERS"));
        assertEquals(List.of("PROD_ID", "SUBCAT_ID"), hierarchy(analyzer, "PRODUCTS"));
        // With AnalyzeSnowFlake at its default of false the join from PRODUCTS onward is not
        // followed, so SUBCATEGORIES is left out of the schema.
        assertNull(analyzer.getSchema().getTable("SUBCATEGORIES"));
        Column customer = analyzer.getSchema().getTable("CUSTOMERS").getColumn("CUST_ID");
        // EMAIL has a distinct value in each row, as the key does, and is expected as an alias;
        // GENDER, with two values, as an attribute.
        assertEquals(List.of("EMAIL"), names(customer.getAliasColumns()));
        assertEquals(List.of("GENDER"), names(customer.getAttributeColumns()));
        assertTrue(analyzer.getRelations().contains("Dim Table:PRODUCTS"));
    }

    @Test
    void snowflakeLevelsAndCompositeKeysFollowTheirSettings() throws Exception {
        JDBCAnalyzer snowflake = StarSchema.analyze("SALES", "AnalyzeSnowFlake", "true");
        assertTrue(snowflake.getSavedMatchedList().contains("PRODUCTS.SUBCAT_ID=SUBCATEGORIES.SUBCAT_ID"));
        // The 3 subcategories fall in 2 categories, so SUBCAT_ID leads to CATEGORY.
        assertEquals(List.of("SUBCAT_ID", "CATEGORY"), hierarchy(snowflake, "SUBCATEGORIES"));

        JDBCAnalyzer composite = StarSchema.analyze("ORDERS", "findCompositeKeys", "true");
        // The two-column foreign key gives one composite join, its parts joined by " and ";
        // without the setting no join is found at all.
        assertEquals(List.of("ORDERS.STORE_NO=STORES.STORE_NO and ORDERS.REGION=STORES.REGION"), composite.getSavedMatchedList());
        assertEquals(List.of("STORE_NO", "REGION"), hierarchy(composite, "STORES"));
        assertTrue(StarSchema.analyze("ORDERS").getSavedMatchedList().isEmpty());

        // ZONES ends CITY_ZONES' name and has the same key column, and is a dimension of its own
        JDBCAnalyzer visits = StarSchema.analyze("VISITS");
        assertEquals(List.of("ZONE_ID", "ZONE_GROUP"), hierarchy(visits, "CITY_ZONES"));
        assertEquals(List.of("ZONE_ID", "KIND"), hierarchy(visits, "ZONES"));
    }

    @Test
    void aDualityViewIsAnalysedFromItsDdlDownToItsLastTable() throws Exception {
        // The view's DDL nests SALES inside PRODUCTS inside SUBCATEGORIES inside CATEGORIES; the
        // joins are expected from the innermost table outward.
        JDBCAnalyzer analyzer = StarSchema.analyze("SALES_DV", "AnalyzeSnowFlake", "true");
        assertTrue(analyzer.isDualityView());
        assertEquals(List.of("SALES.PROD_ID=PRODUCTS.PROD_ID", "PRODUCTS.SUBCAT_ID=SUBCATEGORIES.SUBCAT_ID", "SUBCATEGORIES.CATEGORY=CATEGORIES.CATEGORY"),
                analyzer.getSavedMatchedList());
        assertEquals(List.of("CATEGORY", "DEPARTMENT"), hierarchy(analyzer, "CATEGORIES"));
    }

    @Test
    void anExplicitSchemaIsTheOneAnalysed() throws Exception {
        JDBCAnalyzer named = new JDBCAnalyzer(StarSchema.connect(), "SHOP", "SALES", (Schema) null, "SHOP", new JDBCAnalyzerConfig());
        StarSchema.quietly(named::analyze);
        // The schema given to the constructor and the one prefixed to the fact name must both
        // select SHOP's SALES, which has PRICE where the default schema's SALES has AMOUNT.
        for (JDBCAnalyzer analyzer : new JDBCAnalyzer[] { named, StarSchema.analyze("SHOP.SALES") }) {
            Table sales = analyzer.getSchema().getTable("SALES");
            assertNotNull(sales.getColumn("PRICE"));
            assertNull(sales.getColumn("AMOUNT"));
        }
    }

    @Test
    void aMissingOrEmptyFactFails() {
        Exception missing = assertThrows(Exception.class, () -> StarSchema.analyze("NO_SUCH_TABLE"));
        assertEquals("Could not find table : NO_SUCH_TABLE", missing.getMessage());
        // NO_SALES exists but has no rows, which fails with a different exception and message than
        // a missing table.
        SQLException empty = assertThrows(SQLException.class, () -> StarSchema.analyze("NO_SALES"));
        assertTrue(empty.getMessage().startsWith("Analysis failed - structures not found - table looks empty ["), empty.getMessage());
    }
}
