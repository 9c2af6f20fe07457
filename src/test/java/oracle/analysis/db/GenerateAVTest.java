/*
 * Runs jsonToAv2 against the test database, which rejects the PL/SQL it builds, and checks the
 * block written to a file, the printed failure and that jsonToAv2 throws.
 */
package oracle.analysis.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import oracle.analysis.jdbc.StarSchema;

class GenerateAVTest {

    @Test
    void jsonToAv2AppendsTheJsonInPiecesWithQuotesDoubledAndEndsWithTheDatabasesError() throws Exception {
        String json = "{\"name\":\"" + "x".repeat(3990) + "O'Brien's\"}";
        Connection conn = StarSchema.connect();
        // Removed first so the assertions below read only this run's block.
        Files.deleteIfExists(Path.of("/tmp/jsonToAvplsql.txt"));
        String printed = StarSchema.quietly(() -> assertThrows(Exception.class,
                () -> GenerateAV.jsonToAv2(json, "PUBLIC", "AV1", conn, "scott", "tiger", "localhost", "@//localhost:1521/star")));
        String plsql = Files.readString(Path.of("/tmp/jsonToAvplsql.txt"));
        // The JSON is cut every 4000 characters before quotes are doubled: 9 opening characters
        // plus 3990 x's plus one letter fill the first piece, and the 10 that remain are written
        // with length 10 though their two apostrophes appear doubled in the literal.
        assertTrue(plsql.contains(" dbms_lob.writeappend(c, 4000, '{\"name\":\"" + "x".repeat(3990) + "O');\n"
                + " dbms_lob.writeappend(c, 10, '''Brien''s\"}');\n  avjson := c;"), plsql);
        assertTrue(plsql.contains("SELECT REPLACE (avjson, 'PUBLIC_', 'AV1_') into avjson from dual;"));
        assertTrue(printed.contains("JSON to AV FAILED with ...org.h2.jdbc.JdbcSQLSyntaxErrorException: Syntax error"), printed);
        assertFalse(printed.contains("JSON to AV Done"));

        // with no usable connection the block runs on one opened as the schema
        printed = StarSchema.quietly(() -> assertThrows(Exception.class,
                () -> GenerateAV.jsonToAv2("{}", "SCOTT", "AV1", null, "scott", "tiger", "localhost", "@//localhost:1521/star")));
        assertTrue(printed.contains("JSON to AV FAILED with ...org.h2.jdbc.JdbcSQLSyntaxErrorException: Syntax error"), printed);
    }
}
