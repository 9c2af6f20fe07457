package examples;

import java.sql.Connection;

import oracle.analysis.db.DBInfoExtractor;
import oracle.analysis.db.GenerateAV;
import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.jdbc.JDBCAnalyzerConfig;
import oracle.analysis.oav.OavCreator;

/**
 * Analyses a fact table (001): connects with DBInfoExtractor.generateConnection, finds the star or
 * snowflake with JDBCAnalyzer, prints its report and the analytic-view JSON OavCreator makes of
 * it, then hands the JSON to GenerateAV.jsonToAv2, whose PL/SQL fails on the stand-in database
 * with the database's error.
 *
 * Arguments: URL FACT PROJECT; FACT may be SCHEMA.TABLE.
 */
public class AnalysisExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: AnalysisExample URL FACT PROJECT");
            System.exit(2);
        }
        String url = args[0];
        try (Connection conn = DBInfoExtractor.generateConnection(url)) {
            JDBCAnalyzer analyzer = new JDBCAnalyzer(conn, args[1], (String[]) null, args[2], new JDBCAnalyzerConfig());
            String report = analyzer.analyze();
            String json = new OavCreator(analyzer).getJson(args[2], args[2], "Analysis of " + args[1], args[2]);
            System.out.println("== Report\n" + report);
            System.out.println("== Joins\n" + String.join("\n", analyzer.getSavedMatchedList()));
            System.out.println("== JSON\n" + json);
            // user and password as generateConnection takes them from a thin:user/password@ URL
            int thin = url.indexOf("thin:") + 5, slash = url.indexOf('/'), at = url.indexOf('@');
            boolean credentials = thin < slash && slash < at;
            System.out.println("== jsonToAv2");
            GenerateAV.jsonToAv2(json, analyzer.getSchemaBrowse().data.schemaStringName, args[2], conn,
                    credentials ? url.substring(thin, slash) : "", credentials ? url.substring(slash + 1, at) : "",
                    url, at < 0 ? "" : url.substring(at));
        }
    }
}
