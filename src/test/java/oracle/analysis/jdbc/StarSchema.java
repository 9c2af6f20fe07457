package oracle.analysis.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;

import oracle.analysis.db.DBInfoExtractor;

/**
 * The tests' schema, in an H2 database the thin-driver stand-in opens: SALES with two measures and
 * three dimensions (PRODUCTS, snowflaked to SUBCATEGORIES; CUSTOMERS with a three-level hierarchy,
 * an attribute and an alias; CHANNELS), ORDERS joining STORES by a composite key, with a date and a
 * text column of its own, VISITS joining CITY_ZONES and ZONES by their ZONE_ID, the empty
 * NO_SALES, another SALES in schema SHOP, and the duality view SALES_DV over CATEGORIES down to
 * SALES, whose dictionary entry and DDL the database gives as an Oracle database would.
 */
public class StarSchema {
    private static final String[] SQL = {
        "CREATE TABLE SUBCATEGORIES (SUBCAT_ID NUMBER PRIMARY KEY, SUBCAT_NAME VARCHAR2(20), CATEGORY VARCHAR2(20))",
        "INSERT INTO SUBCATEGORIES VALUES (1, 'Camping', 'Outdoor'), (2, 'Water', 'Outdoor'), (3, 'Living', 'Home')",
        "CREATE TABLE PRODUCTS (PROD_ID NUMBER PRIMARY KEY, PROD_NAME VARCHAR2(20), SUBCAT_ID NUMBER REFERENCES SUBCATEGORIES)",
        "INSERT INTO PRODUCTS VALUES (1, 'Tent', 1), (2, 'Stove', 1), (3, 'Kayak', 2), (4, 'Sofa', 3), (5, 'Lamp', 3)",
        "CREATE TABLE CUSTOMERS (CUST_ID NUMBER PRIMARY KEY, EMAIL VARCHAR2(20), GENDER CHAR(1), CITY VARCHAR2(20), COUNTRY VARCHAR2(20))",
        "INSERT INTO CUSTOMERS VALUES (1, 'a@x', 'F', 'Lyon', 'France'), (2, 'b@x', 'M', 'Lyon', 'France'),"
            + " (3, 'c@x', 'F', 'Paris', 'France'), (4, 'd@x', 'M', 'Rome', 'Italy'), (5, 'e@x', 'F', 'Rome', 'Italy'), (6, 'f@x', 'M', 'Milan', 'Italy')",
        "CREATE TABLE CHANNELS (CHANNEL_ID NUMBER PRIMARY KEY, CHANNEL_CLASS VARCHAR2(20))",
        "INSERT INTO CHANNELS VALUES (1, 'Direct'), (2, 'Direct'), (3, 'Indirect')",
        "CREATE TABLE SALES (PROD_ID NUMBER REFERENCES PRODUCTS, CUST_ID NUMBER REFERENCES CUSTOMERS,"
            + " CHANNEL_ID NUMBER REFERENCES CHANNELS, AMOUNT NUMBER(10,2), QUANTITY NUMBER)",
        "INSERT INTO SALES VALUES (1, 1, 1, 120, 1), (2, 2, 2, 45.5, 2), (3, 3, 3, 300, 1), (4, 4, 1, 899, 1),"
            + " (5, 5, 2, 35, 3), (1, 6, 3, 120, 1), (3, 1, 1, 300, 2), (5, 4, 2, 70, 2)",
        "CREATE TABLE STORES (STORE_NO NUMBER, REGION VARCHAR2(10), STORE_NAME VARCHAR2(20), REGION_NAME VARCHAR2(20), PRIMARY KEY (STORE_NO, REGION))",
        "INSERT INTO STORES VALUES (1, 'N', 'North One', 'Northern'), (2, 'N', 'North Two', 'Northern'), (1, 'S', 'South One', 'Southern')",
        "CREATE TABLE ORDERS (STORE_NO NUMBER, REGION VARCHAR2(10), TOTAL NUMBER, ORDER_DATE DATE, CHANNEL VARCHAR2(10),"
            + " FOREIGN KEY (STORE_NO, REGION) REFERENCES STORES)",
        "INSERT INTO ORDERS VALUES (1, 'N', 10, DATE '2024-01-05', 'web'), (2, 'N', 20, DATE '2024-02-05', 'shop'),"
            + " (1, 'S', 30, DATE '2024-01-05', 'phone'), (1, 'N', 5, DATE '2025-03-01', 'web')",
        "CREATE TABLE CITY_ZONES (ZONE_ID NUMBER PRIMARY KEY, ZONE_GROUP VARCHAR2(10))",
        "INSERT INTO CITY_ZONES VALUES (1, 'g1'), (2, 'g1'), (3, 'g2')",
        "CREATE TABLE ZONES (ZONE_ID NUMBER PRIMARY KEY, KIND VARCHAR2(10))",
        "INSERT INTO ZONES VALUES (1, 'k1'), (2, 'k1'), (3, 'k2')",
        "CREATE TABLE VISITS (CZ_ID NUMBER REFERENCES CITY_ZONES, Z_ID NUMBER REFERENCES ZONES, HITS NUMBER)",
        "INSERT INTO VISITS VALUES (1, 1, 5), (2, 2, 7), (3, 3, 9), (1, 2, 4)",
        "CREATE TABLE NO_SALES (PROD_ID NUMBER REFERENCES PRODUCTS, AMOUNT NUMBER)",
        "CREATE SCHEMA SHOP",
        "CREATE TABLE SHOP.SALES (ITEM VARCHAR2(10), PRICE NUMBER)",
        "INSERT INTO SHOP.SALES VALUES ('pen', 2), ('ink', 5)",
        "CREATE TABLE CATEGORIES (CATEGORY VARCHAR2(20) PRIMARY KEY, DEPARTMENT VARCHAR2(20))",
        "INSERT INTO CATEGORIES VALUES ('Outdoor', 'Leisure'), ('Home', 'Leisure')",
        "CREATE TABLE ALL_JSON_DUALITY_VIEWS (OWNER VARCHAR2(128), VIEW_NAME VARCHAR2(128))",
        "INSERT INTO ALL_JSON_DUALITY_VIEWS VALUES ('PUBLIC', 'SALES_DV')",
        "CREATE SCHEMA DBMS_METADATA",
        "CREATE ALIAS DBMS_METADATA.GET_DDL FOR 'oracle.analysis.jdbc.StarSchema.viewDDL'" };
    private static String url;

    /**
     * The thin URL, with user and password, of the database, made at the first call.
     */
    public static synchronized String url() throws Exception {
        if (url == null) {
            Path folder = Files.createDirectories(Path.of("target", "test-h2").toAbsolutePath());
            Files.deleteIfExists(folder.resolve("star.mv.db"));
            System.setProperty("oracle.thin.h2.dir", folder.toString());
            try (Connection conn = DriverManager.getConnection("jdbc:h2:" + folder.resolve("star") + ";MODE=Oracle", "scott", "tiger");
                    Statement statement = conn.createStatement()) {
                for (String sql : SQL)
                    statement.execute(sql);
            }
            url = "jdbc:oracle:thin:scott/tiger@//localhost:1521/star";
        }
        return url;
    }

    /**
     * DBMS_METADATA.GET_DDL of the test database.
     */
    public static String viewDDL(String type, String name, String owner) {
        return "CREATE JSON RELATIONAL DUALITY VIEW SALES_DV AS SELECT JSON {'category': c.CATEGORY, 'subcategories':"
                + " [SELECT JSON {'subcategory': s.SUBCAT_ID, 'products': [SELECT JSON {'product': p.PROD_ID, 'sales':"
                + " [SELECT JSON {'amount': x.AMOUNT} FROM SALES x WITH INSERT WHERE x.PROD_ID = p.PROD_ID]}"
                + " FROM PRODUCTS p WHERE p.SUBCAT_ID = s.SUBCAT_ID]} FROM SUBCATEGORIES s WHERE s.CATEGORY = c.CATEGORY]}"
                + " FROM CATEGORIES c WITH INSERT UPDATE DELETE";
    }

    /**
     * A connection as AnalysisExample opens it.
     */
    public static Connection connect() throws Exception {
        Connection[] conn = new Connection[1];
        quietly(() -> conn[0] = DBInfoExtractor.generateConnection(url()));
        return conn[0];
    }

    /**
     * Analyses the fact as AnalysisExample does, with the settings given as name, value pairs.
     */
    public static JDBCAnalyzer analyze(String fact, String... settings) throws Exception {
        for (int i = 0; i < settings.length; i += 2)
            System.setProperty(settings[i], settings[i + 1]);
        try {
            JDBCAnalyzer[] analyzer = new JDBCAnalyzer[1];
            Connection conn = connect();
            quietly(() -> (analyzer[0] = new JDBCAnalyzer(conn, fact, (String[]) null, "STAR", new JDBCAnalyzerConfig())).analyze());
            return analyzer[0];
        } finally {
            for (int i = 0; i < settings.length; i += 2)
                System.clearProperty(settings[i]);
        }
    }

    /**
     * Runs the call with standard output and error caught, and gives what it printed.
     */
    public static String quietly(Callable<?> call) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(System.out);
        try {
            call.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }
}
