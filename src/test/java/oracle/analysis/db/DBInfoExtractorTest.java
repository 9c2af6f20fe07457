/*
 * Checks that generateConnection logs in as the user named in a thin URL or given apart, prints
 * the URL with its password masked, and retries a missing database before throwing.
 */
package oracle.analysis.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import oracle.analysis.jdbc.StarSchema;

class DBInfoExtractorTest {

    @Test
    void connectsAsTheUrlsUserHidingThePasswordAndGivesUpAfterSixTries() throws Exception {
        String url = StarSchema.url();
        Connection[] conn = new Connection[1];
        String printed = StarSchema.quietly(() -> conn[0] = DBInfoExtractor.generateConnection(url));
        assertEquals("Using: jdbc:oracle:thin:scott/****@//localhost:1521/star\n", printed);
        assertEquals("SCOTT", conn[0].getMetaData().getUserName());
        assertEquals("SCOTT", DBInfoExtractor.generateConnection("jdbc:oracle:thin:@//localhost:1521/star", "scott", "tiger").getMetaData().getUserName());

        printed = StarSchema.quietly(() -> assertThrows(SQLException.class,
                () -> DBInfoExtractor.generateConnection("jdbc:oracle:thin:scott/tiger@//localhost:1521/none")));
        // Each try prints one "not found" message; counting the pieces around it expects six tries
        // before the SQLException.
        assertEquals(6, printed.split("not found").length - 1, printed);
    }
}
