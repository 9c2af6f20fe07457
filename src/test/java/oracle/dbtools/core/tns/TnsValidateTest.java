/*
 * Runs TnsValidate over a tnsnames.ora written into a fresh temporary folder and checks the
 * summary it writes to one output and the error report it writes to the other. Positions in the
 * report are one-based [line:column]. Each faulty line is echoed with two extra spaces of indent
 * and a caret under the column.
 */
package oracle.dbtools.core.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TnsValidateTest {
    @TempDir
    Path folder;

    /**
     * Line separators in the error text are turned into \n so that the expected text blocks match
     * on any platform. The summary has no line break and is returned as written.
     */
    private String[] validate(String content) throws IOException {
        Path file = Files.writeString(folder.resolve("tnsnames.ora"), content);
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();
        TnsValidate.of(out, err).validate(file);
        return new String[] {out.toString(), err.toString().replace(System.lineSeparator(), "\n")};
    }

    @Test
    void goodFileHasNoErrors() throws IOException {
        String[] result = validate("""
                # two entries
                ORCL =
                  (DESCRIPTION =
                    (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521))
                    (CONNECT_DATA = (SERVICE_NAME = orcl)))

                LOCAL = (DESCRIPTION = (ADDRESS = (PROTOCOL = IPC)(KEY = k)))
                """);
        // The summary ends without a newline, and an empty error text means nothing was reported.
        assertEquals("Validated 2 entries, finding 0 errors", result[0]);
        assertEquals("", result[1]);
    }

    /**
     * Each bad entry is reported at its own line with the caret under the fault: a name on its own
     * line before the value, an error on the entry's last line, a ')' too many, a ')' missing.
     */
    @Test
    void badFileShowsEachErrorWithCaret() throws IOException {
        String[] result = validate("""
                MIDDLE =
                  (DESCRIPTION =
                    (ADDRESS = (HOST = db) oops (PORT = 1521))
                    (CONNECT_DATA = (SID = a)))
                LAST =
                  (DESCRIPTION = (HOST = db)
                    (PORT 1521))
                EXTRA = (DESCRIPTION = (HOST = db)))
                MISSING =
                  (DESCRIPTION = (HOST = db)
                GOOD = (HOST = db)
                """);
        // MIDDLE, LAST, EXTRA, MISSING and GOOD make five entries, and GOOD is still counted after
        // four faulty ones, so validation goes on past each error.
        assertEquals("Validated 5 entries, finding 4 errors", result[0]);
        assertEquals("""
                [3:28] Expected END_PAIR or BEGIN_PAIR, found 'oops'
                      (ADDRESS = (HOST = db) oops (PORT = 1521))
                                             ^
                [7:11] Expected EQ, found '1521'
                      (PORT 1521))
                            ^
                [8:36] Expected BEGIN_PAIR, found ')'
                  EXTRA = (DESCRIPTION = (HOST = db)))
                                                     ^
                [10:29] Expected END_PAIR, found the end of the entry
                    (DESCRIPTION = (HOST = db)
                                              ^
                """, result[1]);
    }
}
