/*
 * Builds PL/SQL that turns a JSON model into analytic view objects and runs it over JDBC.
 * jsonToAv2 first runs a block that creates the LOG_AVJSON_OUTPUT table if absent, then assembles
 * the main anonymous block with the JSON loaded into a CLOB and runs it through runPLSQL. runPLSQL
 * picks a password from a static per-schema map, reuses or opens a connection for that schema,
 * times the call and passes the text to logSQL2File. The map and the log writer are static, so
 * every caller shares them.
 */
package oracle.analysis.db;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.schema.analysis.core.PLSQLAVPackage;

public class GenerateAV {
	
	/**
	 * When this is null, logSQL2File writes nothing.
	 */
	private static BufferedWriter logSQLOut = null;
	/**
	 * Seconds passed to Connection.isValid before a supplied connection is treated as unusable.
	 */
	private static final int timeOut=12;

	private static HashMap<String,String> schemaToPasswordMap = new HashMap<String,String>();
	
	private static void fillSchemaToPwMap(String user, String password)
	{
		schemaToPasswordMap.put(user, password);
	}
	
	/**
	 * Only the first call, made while the map is empty, stores its user/password pair; later pairs
	 * are ignored.
	 */
	public static String schemaToPasswordMapGet(String schemaName, String user, String password)
	{
		if (schemaToPasswordMap.isEmpty())
			fillSchemaToPwMap(user, password);
		
		// Lookup falls back from the exact name to the lowercase name, then to the lowercase
		// schema name itself; with only SCOTT stored, "HR" yields "hr".
		String pass = schemaToPasswordMap.get(schemaName);
		if (pass == null || pass.isEmpty())
			pass = schemaToPasswordMap.get(schemaName.toLowerCase());
		
		if (pass == null || pass.isEmpty())
			pass = schemaName.toLowerCase();
		
		return pass;
	}
	
	/** 
	 * Call json2av by invoking a specific DB function
	 */
	public static void jsonToAv2(String json, String schemaName, String avPrefix, Connection conn,  String user, String password, String dbServer, String dbIpPortServiceName) throws Exception
	{
		
		/*
		 * create the log table to log the generated AV JSON
		 */
		String plsqlVerifyLogTable = 
				"BEGIN\r\n" + 
				"  EXECUTE IMMEDIATE 'CREATE TABLE LOG_AVJSON_OUTPUT (TS TIMESTAMP,AVJ CLOB)';\r\n" + 
				"  EXCEPTION \r\n" + 
				"    WHEN OTHERS THEN\r\n" + 
				"      IF sqlcode != -0955 THEN RAISE;\r\n" + 
				"      END IF;\r\n" + 
				"END;\r\n";
		
		// Both values are spliced into PL/SQL string literals, so their single quotes must be
		// doubled.
		String schemaLiteral = quoteLiteral(schemaName);
		String prefixLiteral = quoteLiteral(avPrefix);
		// The prefix also appears after a "--" line comment, where a line break would end the
		// comment and let the rest run as code.
		String prefixInComment = prefixLiteral.replace('\r', ' ').replace('\n', ' ');
		String plsql =	"declare  " +
				"c clob; " +
				" lang_context number := dbms_lob.default_lang_ctx;" +
				"  warning number;" +
				"  dest_offset  integer := 1;" +
				"  src_offset   integer := 1;" +
				"  avjson CLOB := empty_clob();" +
				"  projectName varchar2(516);" +
				"  objOwner varchar2(128);" +
				"  projectID integer;" +
				"  model_id integer;" +
				"  avDDLJSON CLOB := empty_clob();" +
				"  executeDDL boolean := true;" +
				"begin " +
				" dbms_lob.createtemporary(c,true);"+
				PLSQLAVPackage.convertToCLOBSIfNeeded(new StringBuilder(json), "c")+
				"\n  avjson := c;\n" +
				"  objOwner := '" + schemaLiteral + "';\n"+
				"  projectName := '" + prefixLiteral +"_PROJECT';\n"+
				"  projectID := null;\n"+
				"  SELECT REPLACE (avjson, '" + schemaLiteral + "_', '" + prefixLiteral +"_') into avjson from dual;\n" +
				"  dbms_av_designer.create_model(projectName, avjson, true, true);\n" +
				"  select entity_id into model_id from ALL_LINEAGE_ENTITIES \n"+
				"  where entity_name  = projectName \n" +
				"      and entity_type  = 'BUSINESSMODEL' \n" +
				"      and upper(owner) = upper(objOwner) \n" +
				"      and application_name = 'AVDESIGNER'; \n"+
				" avDDLJSON := dbms_av_designer.generate_av(objOwner, model_id, avjson, true, true);\n" +
				"--dbms_avtune.auto_cache_modify('" + prefixInComment + "_PROJECT_AV', REFRESH_INTVL => 0, TUNING_INTVL => 0, ARCHIVE_INTVL => 0);\n"+
				"end;";
		
		// Failure to create the log table is only printed, so the main block still runs.
		try {
			runPLSQL(conn, schemaName, plsqlVerifyLogTable, user, password, dbServer, dbIpPortServiceName);
		}catch(Exception e) {
			System.out.println("Faile JSON to AV sql script\n");
		}
		 
		System.out.println("Calling JSON to AV ...");
			System.out.println("PLSQL=\n" + plsql);
			try {
				// The block is written out before running and again on failure, leaving the last
				// attempted text on disk.
				debugPrint("/tmp/jsonToAvplsql.txt", plsql);
				runPLSQL(conn, schemaName, plsql, user, password, dbServer, dbIpPortServiceName);
			
			} catch (Exception e) {
				System.out.println("JSON to AV FAILED with ..." + e.getMessage());
				debugPrint("/tmp/jsonToAvplsql.txt", plsql);
				e.printStackTrace();
				// Rethrowing keeps the "Done" message below from printing after a failure.
				throw e;
			} 
		// A failure is rethrown above, so this prints only after success.
		System.out.println("JSON to AV Done");
		
	}
	
	private static String quoteLiteral(String value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}
	
	private static void debugPrint(String path, String plsql) {
		try {
			Files.write(Paths.get(path), plsql.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected static long runPLSQL(Connection conn,  String schemaName, String plsql, String user, String password, String  dbServer,String dbIpPortServiceName) throws Exception
    {
    	return runPLSQL(conn,schemaName,plsql,true,user,password,dbServer,dbIpPortServiceName);
    }
    
    
    /**
     * The given connection is reused only if it answers within timeOut and its current schema
     * equals schemaName exactly; otherwise one is opened as schemaName, and closed after the run.
     * Returns the execute time in nanoseconds. Errors are printed with the schema and the text, then
     * wrapped and rethrown.
     */
    protected static long runPLSQL(Connection conn, String schemaName, String plsql, boolean print, String user, String password,String dbServer, String dbIpPortServiceName) throws Exception
    {
		long tm =0;
		String pw = schemaToPasswordMapGet(schemaName, user, password);
		if (!schemaName.equals("sys") && pw == null)
		{
			System.out.println("password for schema " + schemaName+ "is missing from predefined hashmap");
			System.exit(1);
		}
		
		try {
			// dbIpPortServiceName is appended right after the password, so it must carry its own
			// leading separator, as in "@host:port/service".
			String connStr = "jdbc:oracle:thin:" + schemaName +"/"+ pw +dbIpPortServiceName;
			Connection localConn = null;
			// getSchema is compared with equals, so a case difference such as "scott" against
			// "SCOTT" opens a new connection.
			if (conn == null || !conn.isValid(timeOut) || ! conn.getSchema().equals(schemaName)) {
				System.out.println("conn is null or invlid");
				localConn = DriverManager.getConnection(connStr);
			} else
				localConn = conn;
			
			// The try-with-resources closes the statement even when execute throws.
			try (CallableStatement cs= localConn.prepareCall(plsql)) {
				cs.closeOnCompletion();
				// Only the execute call is timed, not preparing the call or opening the
				// connection.
				tm=System.nanoTime();
				cs.execute();
				tm=System.nanoTime()-tm;
			} finally {
				// A connection supplied by the caller is left open; only one opened here is
				// closed.
				if (localConn != conn)
					localConn.close();
			}
			
			// Runs only after a successful execute; a failure skips logging.
			logSQL2File(plsql,tm);
		}
		catch(SQLException x) {
			System.out.println("PLSQL SQL ERROR: " + x.getMessage());
			System.out.println("Schema:" + schemaName + " Query:" + plsql);
		    // Both handlers print the schema and text, then wrap the original exception as the
		    // cause.
		    throw new Exception(x);
		}
		catch (Exception e) {
			System.out.println("PLSQL run ERROR: " + e.getMessage());
			System.out.println("Schema:" + schemaName + " Query:" + plsql);
		    throw new Exception(e);
		}
		
	return tm;
    }
    
    private static void logSQL2File(String plsql,long tm)
    {
    	if (logSQLOut!=null)
    	{
    		try {
				// The elapsed time tm is not written, only the PL/SQL text.
				logSQLOut.write(plsql);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }

}
