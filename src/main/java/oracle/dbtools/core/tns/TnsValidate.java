/*
 * Command-line checker that reads a configuration file, splits it into entries and parses each
 * entry's value. For each entry that fails, it prints a message with its location. validate
 * streams the entries through OracleConfiguration.read and counts each entry and each error in
 * instance fields, then prints a one-line summary to the output stream. Each error report goes to
 * the error stream: the position shifted to one-based, the message, the offending source line and
 * a caret line.
 */
package oracle.dbtools.core.tns;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import oracle.dbtools.core.io.Printable;

public class TnsValidate {
    private final Printable output;
    private final Printable error;
    /**
     * The counters are never reset, so calling validate again on the same instance adds to the
     * previous totals.
     */
    private int entryCount;
    private int errorCount;

    private TnsValidate(Builder builder) {
        this.error = builder.error;
        this.output = builder.output;
    }

    public static TnsValidate of(Appendable output, Appendable error) {
        return builder().output(output).error(error).build();
    }

    public static void main(String... args) throws Exception {
        // Takes the file path as the first argument and reports to standard output and standard
        // error.
        Path path = Paths.get(args[0]);
        TnsValidate validator = TnsValidate.of(System.out, System.err);
        validator.validate(path);
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public void validate(Path path) throws IOException {
        try (BufferedReader content = Files.newBufferedReader(path)) {
            validate(content);
        }
    }

    public void validate(Readable content) {
        Stream<OracleConfiguration.Entry> entries = OracleConfiguration.read(content);
        entries.forEach((entry) -> {
            entryCount++;
            if (entry.isValid()) {
                summarize(entry);
            } else {
                report(entry);
            }
        });
        summary();
    }

    private void summary() {
        output.format("Validated %d entries, finding %d errors", entryCount, errorCount);
    }

    private void report(OracleConfiguration.Entry entry) {
        OracleConfiguration.SyntaxError syntaxError = entry.error().error();
        // Uses the zero-based position, which Entry.line compares with token start lines.
        String errorLine = entry.line(syntaxError.position());
        //Token positions are zero-based
        var position = syntaxError.position().plus(1, 1);
        CharSequence message = syntaxError.message();
        this.error.println(position + " " + message);
        this.error.indent(2);
        this.error.println(errorLine);
        this.error.indent(2);
        // column() - 1 undoes the shift above, so the extra indent equals the zero-based column.
        // For example, an error at zero-based column 4 is reported as column 5 and indented by 4
        // more.
        this.error.indent(position.column() - 1);
        this.error.println("^");
        errorCount++;
    }

    private void summarize(OracleConfiguration.Entry entry) {
        //noop
    }

    public static final class Builder {
        private Printable error;
        private Printable output;

        private Builder() {
        }

        public Builder error(Appendable error) {
            this.error = Printable.of(error);
            return this;
        }

        public Builder output(Appendable output) {
            this.output = Printable.of(output);
            return this;
        }

        public TnsValidate build() {
            return new TnsValidate(this);
        }
    }
}
