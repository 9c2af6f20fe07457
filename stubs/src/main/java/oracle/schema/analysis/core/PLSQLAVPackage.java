// plain stand-in of the analysis engine; completed in issue 8
package oracle.schema.analysis.core;

public class PLSQLAVPackage {
}
