/*
 * Turns star-schema analyses into analytic-view JSON with OavCreator and checks its measures,
 * joins, hierarchies, levels and attributes, then reads hierarchies back into OavApexHierarchy to
 * compare models with diff. The helpers walk the parsed JSON by field name.
 */
package oracle.analysis.oav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.jdbc.StarSchema;

class OavCreatorTest {
    /**
     * Mix-ins lend the annotations of the two abstract classes below to the model classes, so
     * Jackson can build them without changes to those classes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().addMixIn(OavApexClassification.class, Classification.class)
            .addMixIn(OavApexHierarchy.class, Hierarchy.class);

    // how Jackson reads the models back: the classification's constructor, the hierarchy's list of sources
    abstract static class Classification {
        /**
         * Never run; Jackson applies these annotations to the model's constructor with the same
         * two String parameters, filling them from the name and value fields.
         */
        @JsonCreator
        Classification(@JsonProperty("name") String name, @JsonProperty("value") String value) {
        }
    }

    abstract static class Hierarchy {
        /**
         * Marks the list-taking setSource as the one that fills "source", so a value such as
         * [PRODUCTS, SUBCATEGORIES] arrives as a list.
         */
        @JsonSetter
        abstract void setSource(ArrayList<String> source);
    }

    static JsonNode views(JDBCAnalyzer analyzer) throws Exception {
        String[] json = new String[1];
        StarSchema.quietly(() -> json[0] = new OavCreator(analyzer).getJson("STAR", "Star", "The star", "S1"));
        return MAPPER.readTree(json[0]).get("analyticViews");
    }

    static List<String> texts(JsonNode array, String field) {
        List<String> texts = new ArrayList<>();
        // Each element must hold the field, or get gives null and asText throws.
        for (JsonNode element : array)
            texts.add(element.get(field).asText());
        return texts;
    }

    static JsonNode hierarchy(JsonNode views, String name) {
        for (JsonNode hierarchy : views.get("hierarchies"))
            if (hierarchy.get("hierName").asText().equals(name))
                return hierarchy;
        // A missing hierarchy fails the test with its name rather than with a null.
        throw new AssertionError("no hierarchy " + name);
    }

    static JsonNode level(JsonNode views, String hierarchy, String level) {
        for (JsonNode node : hierarchy(views, hierarchy).get("levelsDetails").get("hierLevels"))
            if (node.get("levelName").asText().equals(level))
                return node;
        throw new AssertionError("no level " + level);
    }

    /**
     * Each hierarchy's levels, top first.
     */
    static Map<String, List<String>> levels(JsonNode views) {
        // A TreeMap keeps the hierarchies ordered by name; the level lists come out top first, the
        // reverse of the analyzer's base-first hierarchies, so CUST_ID, CITY, COUNTRY becomes
        // COUNTRY, CITY, CUST_ID.
        Map<String, List<String>> levels = new TreeMap<>();
        for (JsonNode hierarchy : views.get("hierarchies"))
            levels.put(hierarchy.get("hierName").asText(), texts(hierarchy.get("levelsDetails").get("hierLevels"), "levelName"));
        return levels;
    }

    @Test
    void theJsonHoldsTheMeasuresJoinsHierarchiesLevelsAttributesAndAliases() throws Exception {
        JsonNode views = views(StarSchema.analyze("SALES"));
        assertEquals("STAR_AV", views.get("analyticViewName").asText());
        assertEquals(List.of("AMOUNT", "QUANTITY"), texts(views.get("measures"), "measureName"));
        assertEquals(List.of("SUM", "SUM"), texts(views.get("measures"), "aggregateBy"));
        List<String> joined = texts(views.get("joins"), "hierarchySource");
        joined.sort(null);
        assertEquals(List.of("PUBLIC.CHANNELS", "PUBLIC.CUSTOMERS", "PUBLIC.PRODUCTS"), joined);
        // CHANNELS' 3 ids in 2 classes give a two-level hierarchy with the class on top.
        assertEquals(Map.of("CHANNELS", List.of("CHANNEL_CLASS", "CHANNEL_ID"), "CUSTOMERS", List.of("COUNTRY", "CITY", "CUST_ID"),
                "PRODUCTS", List.of("SUBCAT_ID", "PROD_ID")), levels(views));
        JsonNode customer = level(views, "CUSTOMERS", "CUST_ID");
        // The level's alternate key is the alias the analyzer found, written as a JSON array.
        assertEquals("[\"EMAIL\"]", customer.get("levelAlternateKeyAttribute").toString());
        assertEquals(List.of("CUST_ID", "EMAIL", "GENDER"), texts(customer.get("levelAttrsDetails").get("hierLevelAttributes"), "attrName"));
    }

    @Test
    void snowflakeChainsAndCompositeKeys() throws Exception {
        // With the snowflake setting the products hierarchy takes both tables' names and runs from
        // SUBCATEGORIES' CATEGORY down to PROD_ID.
        assertEquals(List.of("CATEGORY", "SUBCAT_ID", "PROD_ID"), levels(views(StarSchema.analyze("SALES", "AnalyzeSnowFlake", "true"))).get("PRODUCTS_SUBCATEGORIES"));
        for (String snowflake : new String[] { "false", "true" }) {
            // The composite key must give the same level under both settings; the setting is
            // passed as the failure message so a failure shows which run broke.
            JsonNode store = level(views(StarSchema.analyze("ORDERS", "findCompositeKeys", "true", "AnalyzeSnowFlake", snowflake)), "STORES", "STORE_NO");
            assertEquals("[\"REGION\",\"STORE_NO\"]", store.get("levelKeyAttribute").toString(), snowflake);
            assertTrue(store.get("memberNameColumn").isNull());
        }
    }

    @Test
    void theFactsOwnColumnsAreHierarchiesAndADateOneIsExpandedWhenAsked() throws Exception {
        JDBCAnalyzer orders = StarSchema.analyze("ORDERS", "findCompositeKeys", "true");
        Map<String, List<String>> plain = levels(views(orders));
        // ORDERS' own columns that join nothing, CHANNEL and ORDER_DATE, each become a one-level
        // hierarchy.
        assertEquals(List.of("CHANNEL"), plain.get("CHANNEL"));
        assertEquals(List.of("ORDER_DATE"), plain.get("ORDER_DATE"));

        // The same analyzer is reused, so the setting takes effect when the JSON is made; the
        // finally block clears it for the tests that follow.
        System.setProperty("USE_TIME_EXPANSION", "true");
        try {
            JsonNode views = views(orders);
            assertEquals(List.of("ORDER_DATE_YEAR", "ORDER_DATE_MONTH", "ORDER_DATE_DAY"), levels(views).get("ORDER_DATE"));
            // The expanded month level's first attribute is read from the STAR_EXPAND source.
            assertEquals("STAR_EXPAND", level(views, "ORDER_DATE", "ORDER_DATE_MONTH").get("levelAttrsDetails").get("hierLevelAttributes")
                    .get(0).get("source").asText());
        } finally {
            System.clearProperty("USE_TIME_EXPANSION");
        }
    }

    @Test
    void diffListsWhatDiffersBetweenTwoModels() throws Exception {
        OavApexHierarchy star = MAPPER.treeToValue(hierarchy(views(StarSchema.analyze("SALES")), "PRODUCTS"), OavApexHierarchy.class);
        OavApexHierarchy again = MAPPER.treeToValue(hierarchy(views(StarSchema.analyze("SALES")), "PRODUCTS"), OavApexHierarchy.class);
        OavApexHierarchy snowflake = MAPPER.treeToValue(hierarchy(views(StarSchema.analyze("SALES", "AnalyzeSnowFlake", "true")), "PRODUCTS_SUBCATEGORIES"),
                OavApexHierarchy.class);
        // Two runs of the same analysis give identical hierarchies, so diff is empty.
        assertEquals("", star.diff(again));
        // Differences come as first-list value, field, second-list value, then items found in only
        // one list; lines() splits them for comparison.
        assertEquals(List.of("PRODUCTS<-hierName->PRODUCTS_SUBCATEGORIES", "[PRODUCTS]<-source->[PRODUCTS, SUBCATEGORIES]",
                "null<-levelAlternateKeyAttribute->[SUBCAT_NAME]", "OavApexHierLevelAttribute SUBCAT_NAME not in first list",
                "classifications CAPTION=PRODUCTS not in second list", "classifications DESCRIPTION=PRODUCTS not in second list",
                "classifications CAPTION=PRODUCTS_SUBCATEGORIES not in first list", "classifications DESCRIPTION=PRODUCTS_SUBCATEGORIES not in first list"),
                star.diff(snowflake).lines().toList());
    }
}
