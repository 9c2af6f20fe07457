/*
 * Runs schema analysis over a JDBC connection. It takes a fact table name, or a duality view that
 * resolves to its base table, plus an optional list or Schema of dimension table names. Every
 * constructor ends in init, which fixes factTableName, the dimension candidate names, the Schema
 * filter and connection settings. analyze must run afterwards: it reads the fact table through
 * JdbcReader, runs ParallelFactAnalysis, discovers and analyzes dimension joins in
 * getAndAnalyzeDimTableHierarchies, renders the cube in finelizeFactAnalyze and rebuilds the
 * Schema from the result. Most getters return state that analyze fills, so they carry results only
 * after it returns.
 */
package oracle.analysis.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import oracle.analysis.relational.CubeToDot;
import oracle.analysis.relational.FK;
import oracle.analysis.relational.ParallelCompositeSearch;
import oracle.analysis.relational.ParallelDimAnalysis;
import oracle.analysis.relational.SchemaBrowse;
import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;
import oracle.schema.analysis.core.PLSQLAVPackage;
import oracle.schema.analysis.core.TableFormatScanner;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.DBInfo;
import oracle.schema.analysis.queryanalysis.MiscUtil;
import oracle.schema.analysis.queryanalysis.NestedSqlJson;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.SchemaToDot;
import oracle.schema.analysis.queryanalysis.Table;
import oracle.schema.analysis.readers.UnifiedReader;
import oracle.schema.analysis.semanticTypes.SemanticTypeColumnData;
import oracle.schema.analysis.upload.ParallelFactAnalysis;
import oracle.schema.analysis.util.GlobalEnv;
import oracle.schema.analysis.util.JDBCScans;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.PropEnv;
import oracle.schema.analysis.util.SQLOperations;

public class JDBCAnalyzer {
	AnalysisLogger LOGGER = AnalysisLogger.createLogger(JDBCAnalyzer.class);

	private static final String JAR_VERSION = "20.3.1.175";
	
	private Connection conn;
	private JdbcReader readerInterface;
	private String factTableName;
	private String projectName;
	/**
	 * Sum of PL/SQL error counts taken from each dimension analysis as its results are copied;
	 * getPlqsqlErrCount adds it to the package's own count.
	 */
	private int dimPlsqlErrors = 0;
	/**
	 * After init this holds the candidate dimension table names, never including the fact table;
	 * an empty array switches analyze into denormalized mode.
	 */
	private String []dimTableList;
	private Schema schema; // Schema object - main product of this module

	/**
	 * When true, init rebuilds dimTableList from the non-fact tables of the Schema passed in,
	 * replacing any name list.
	 */
	private boolean useNewFilter = false; // when true - use schema object as filter for dimension tables discover 
	private String schemaToScanName = null; // when not null - use it as pre defined schema from passed in table name (user.table)

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Every join accepted for the cube: the first-level joins, composite joins, and joins found at
	 * later snowflake levels. Conflicting and duplicate entries are removed at the end of
	 * getAndAnalyzeDimTableHierarchies.
	 */
	private ArrayList<String> savedMatchedList = new ArrayList<String>();
	private SchemaBrowse schemaBrowse;
	/**
	 * Subset of the first-level joins backed by a foreign key found in the original list, or
	 * composite; exposed through getFactDimJoins.
	 */
	private String[] factDimJoins;
	private ArrayList<AutoCubeDim> dimList = new ArrayList<AutoCubeDim>();
	private CubeToDot cubeToDot = null;
	public ParallelFactAnalysis factAnalysis = null;
	private JDBCAnalyzerConfig config;
	/**
	 * Text describing the fact and dimension relationships. It is appended to and never reset, so
	 * repeated analyze calls on one instance make it grow.
	 */
	private String relations = "";
	public PLSQLAVPackage pLSQLResults;
	private String plSqlProducerVersion;
	private String javaProducerVersion;

	/**
	 * Best composite key join for each composite candidate; merged into matchedList so it is
	 * analyzed like any single-column join.
	 */
	private ArrayList<String> matchedCompositJoins = new ArrayList<String>();
	private boolean isDualityView = false;
	private String dualityViewDDL;

	private String dualityFact = null; // fact table for duality view
	/**
	 * Keyed by candidate fact table name; filled only when more than one table matches the fact
	 * name, and only for tables with more than one column.
	 */
	private HashMap<String, SemanticTypeColumnData[]> semanticTypeColumnDataMap; //Used for fact table detection semantics

	public JDBCAnalyzer(Connection conn, String factTable, String []dimTableList,
			String projectName) throws Exception {
		// Build config using Globalenv parameters
		JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
		// Passing no schema name makes init fall back to the connection's current schema.
		init(conn, factTable, dimTableList, projectName, conf);
	}

	/*
	 * Added form passing in dim name list from Schema object format
	 */
	public JDBCAnalyzer(Connection conn, String factTable, Schema dimTableListSchema,
			String projectName) throws Exception {
		// dimTableList is passed as null, so init derives the dimension names from this Schema
		// through fillOldFilterFromNew.
		useNewFilter = true;
		// Build config using Globalenv parameters
		JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
		this.schema = dimTableListSchema;
		init(conn, factTable, null, projectName, conf);
	}

	public JDBCAnalyzer(Connection conn, String factTable, String []dimTableList,
			String projectName, JDBCAnalyzerConfig conf) throws Exception {
		String schemaName = null;
		// A qualified name is split, so "HR.SALES" scans schema HR for table SALES and also fixes
		// the schema that analyze() uses.
		if (factTable.contains("."))
		{
			this.schemaToScanName = schemaName = getSchemaFromTableName(factTable);
			factTable = removeUserFromFact(factTable);
		}
		init(conn, schemaName, factTable, dimTableList, projectName, conf);
	}

	/*
	 * Added form passing in dim name list from Schema object format
	 */
	public JDBCAnalyzer(Connection conn, String factTable, Schema dimTableListSchema,
			String projectName, JDBCAnalyzerConfig conf) throws Exception {
		// A null schema name sends the choice of schema to the next constructor.
		this(conn, null, factTable, dimTableListSchema, projectName, conf);
	}
	/*
	 * Added form passing in dim name list from Schema object format
	 */
	public JDBCAnalyzer(Connection conn, String schemaName, String factTable, Schema dimTableListSchema,
			String projectName, JDBCAnalyzerConfig conf) throws Exception {
		useNewFilter = true;
		this.schema = dimTableListSchema;
		// With no explicit schema, the Schema's valid name is used, or the connection owner when
		// no Schema is given.
		if (schemaName == null || schemaName.isEmpty())
			schemaName = dimTableListSchema == null ? SQLOperations.getOwner(conn) : dimTableListSchema.getValidName();
		this.schemaToScanName = schemaName;
		init(conn, schemaName, factTable, null, projectName, conf);
	}

	private void init(Connection conn, String factTable, String []dimTableList,
			String projectName, JDBCAnalyzerConfig conf) throws Exception {
		init(conn, null, factTable, dimTableList, projectName, conf);
	}

	/**
	 * Steps run in a fixed order: resolve the fact table, possibly switch to duality view mode,
	 * fix factTableName, then collect dimension names and drop the fact table from them.
	 * removeUnrelatedNames depends on factTableName being set first.
	 */
	private void init(Connection conn, String user, String factTable, String []dimTableList,
			String projectName, JDBCAnalyzerConfig conf) throws Exception {

		DatabaseMetaData dbMetaData;
		LinkedHashSet<String> allList = new LinkedHashSet<String>();

		try
		{
			dbMetaData = conn.getMetaData();
			// Null or empty means the connection's current schema.
			if (user == null || user.isEmpty())
				user = conn.getSchema();
			// The fact name is a lookup pattern and may match several tables; when none match, the
			// name is tried as a duality view before giving up.
			ArrayList<String> list = JDBCScans.getTableByPattern(user, dbMetaData, factTable);
			if (list.size() == 0) {
				list = JDBCScans.getDualityViewByPattern(user, dbMetaData, factTable);
				if (list.size() == 0) {
					throw new Exception("Could not find table : "+ factTable);
				}else{
					AnalysisLogger.logInfo("Analyze "+ user + "." + factTable + " as Duality View");
					dimTableList = initDualityView(conn, user, dbMetaData, list);
				}
			}
			// A single match can still be a duality view when the view lookup returns the same
			// name. In that case the view's base tables replace the dimension list.
			if (list.size() == 1)
			{
				ArrayList<String> dvList = JDBCScans.getDualityViewByPattern(user, dbMetaData, factTable);
				if (dvList.size() == 1 && list.size() == 1 && list.get(0).equals(dvList.get(0)))
				{
					AnalysisLogger.logInfo("Analyze "+ user + "." + factTable + " as Duality View");
					dimTableList = initDualityView(conn, user, dbMetaData, list);
					
				}
			}else{
				//TODO: - order list of fact candidates according their probability of being fact
				list = orderListByFactProbability(conn, list, user, dbMetaData);
			}
			// After the duality view path, index 0 holds the base fact table that initDualityView
			// put there, not the view name.
			factTableName = list.get(0); // !!!! what about more than one table ????
			AnalysisLogger.logInfo("Analyze "+ user + "." + factTableName);
			// This runs after initDualityView, so in duality mode the filter comes from the view's
			// own Schema and its star tables.
			if (useNewFilter)
				dimTableList = fillOldFilterFromNew();

			// Each name is itself a pattern, so "DIM%" can add several tables. The LinkedHashSet
			// drops duplicates and keeps discovery order.
			if(dimTableList != null)
			{
				for(String name : dimTableList)
				{
					list = JDBCScans.getTableByPattern(user, dbMetaData, name);
					allList.addAll(list);
				}
			}else if (!isDualityView){
				// With no filter every table in the schema is a candidate. A duality view with no
				// names keeps the set empty, which later selects denormalized mode.
				list = JDBCScans.getTableByPattern(user, dbMetaData, "%");
				allList.addAll(list);
			}

			if (schema == null)
				schema = new Schema(user);
			// Runs on both the passed-in Schema and a new empty one, before analysis reads its
			// joins.
			this.schema.convertJoinStringToJoinColumn();

			removeUnrelatedNames(allList, user);

		}
		catch (SQLException e1)
		{
			// Only SQL errors are logged here; other exceptions propagate unlogged.
			AnalysisLogger.log("ERROR: "+e1.getMessage());
			throw e1;
		}

		this.projectName = projectName;
		// The array is sized from the set before copying so toArray fills it in place.
		this.dimTableList = new String[allList.size()];
		this.dimTableList = allList.toArray(this.dimTableList);


		this.conn = conn;

		// autoCommit is changed only when the property is set; otherwise the connection keeps its
		// own setting, which is logged either way.
		String autoCommit = PropEnv.getPropEnv ("autoCommit", null);
		if (autoCommit != null)
			conn.setAutoCommit(GlobalEnv.getBoolean ("autoCommit"));
		AnalysisLogger.log("Connection autoCommit="+conn.getAutoCommit());

		config = conf;

		AnalysisLogger.log(GlobalEnv.string().replace(", ", ",\n "));
	}

	//TODO: check all columns - if all with _ID + pk in name and duplication - grade of fact lower
	private ArrayList<String> orderListByFactProbability(Connection conn, ArrayList<String> list, String user,
			DatabaseMetaData dbMetaData) {
			// Zero or one candidate is returned unchanged. For several, each table with more than
			// one column gets one SemanticTypeColumnData per column, with 1-based ids (cId) stored
			// at index cId-1. The arrays are kept in semanticTypeColumnDataMap and a grade is
			// logged. The returned order is then plain alphabetical String order, so init picks
			// the alphabetically first name.
			if (list == null || list.size() <= 1)
				return list;
			semanticTypeColumnDataMap = new HashMap<>();
			for(String tableName : list)
			{
				double grade = 0;
				int cId = 1;
				ArrayList<String> colList = SQLOperations.getTableColumnNames(conn, tableName);
				if (colList.size() > 1)
				{
					SemanticTypeColumnData semanticTypeColumnData[] = new SemanticTypeColumnData [colList.size()];

					for(String columnName: colList)
					{
						String columnType = SQLOperations.getTableColumnType(conn, tableName, columnName);
						semanticTypeColumnData[cId-1] =
								new SemanticTypeColumnData(conn, SQLOperations.addDoubleQuoteForOracle(columnName), columnType,
										SQLOperations.addDoubleQuoteForOracle(tableName), "?", cId++);
						
					}
				semanticTypeColumnDataMap.put(tableName, semanticTypeColumnData);
				grade = gradeAsFact(tableName, semanticTypeColumnData);
				AnalysisLogger.log("orderListByFactProbability:finished table "+tableName+" gradeAsFact:"+grade);
				}
			}
		Collections.sort(list);
		return list;
	}

	private double gradeAsFact(String tableName,
			SemanticTypeColumnData[] semanticTypeColumnData) {
		double grade = 0;
		int colCnt = semanticTypeColumnData.length;
		int textCnt = 0;
		int numCnt = 0;
		for(SemanticTypeColumnData stcd : semanticTypeColumnData)
		{
			String type = stcd.getColumnType();
		}

		return grade;
	}
	/*
	 * Duality View process 
	 */
	private String[] initDualityView(Connection conn, String user, DatabaseMetaData dbMetaData, ArrayList<String> list) {
		// Parses the view DDL with NestedSqlJson and takes the last table it added as the fact.
		// Index 0 of the caller's list is replaced with that table so init analyzes the base
		// table. The Schema field is replaced with the one built from the view.
		dualityViewDDL = JDBCScans.getViewDDL(list.get(0), dbMetaData);
		System.out.println("dualityViewDDL: "+ dualityViewDDL);
		isDualityView = true;
		NestedSqlJson nestedSql = new NestedSqlJson(conn);
		nestedSql.setListFromNestSqlJsonString(dualityViewDDL);
		dualityFact = nestedSql.getLastTableAdded(); // get fact table 
		list.set(0, dualityFact); // replace view by it's table
		schema = nestedSql.toSchema(user);
		boolean isSnowFlake = GlobalEnv.getBoolean("AnalyzeSnowFlake");
		// With AnalyzeSnowFlake every table from the view becomes a candidate; otherwise only the
		// star tables around the fact. The fact itself is removed from the candidates later in
		// removeUnrelatedNames.
		ArrayList<Table> tableList = isSnowFlake ? schema.getTables() : schema.getStarTables(dualityFact);
		String dimTableList[] = new String[tableList.size()];
		int id = 0;
		for(Table table: tableList )
			dimTableList[id++]=table.getName();
		return dimTableList;
	}

	public String getDualityViewDDL()
	{
		return dualityViewDDL;
	}

	public boolean isDualityView() {
		return isDualityView;
	}

	/*
	 * Remove all tables created by Oracle internally to keep clean documentation
	 */
	private void removeUnrelatedNames(LinkedHashSet<String> allList, String user) {
		// Matching uses exact String equality, so names in other letter case stay. The name built
		// from the user becomes, for user "SALES", "SALES_AVVIEW".
		allList.remove(factTableName);
		allList.remove(user + "_AVVIEW");
		allList.remove ("QRY_ANALYSIS");
		allList.remove ("QRY_ANALYSIS_BKP");
		allList.remove ("LOG_AVJSON_OUTPUT");
		allList.remove ("TKHCS_LOG_BASE_VIEW");
		allList.remove ("TKHCS_LOG_DIAG_LOG_EXT_VIEW");
		allList.remove ("TKHCS_LOG_LASTSESS_VIEW");
		allList.remove ("TKHCS_LOG_CURRSESS_VIEW");
		allList.remove ("TKHCS_LOG_CURRSESS_LASTLOG_VIEW");
		allList.remove ("TKHCS_LOG_VIEW");
		allList.remove ("_INSIGHT_AV_VALIDATION_LOG");
	}

	/*
	 * Fill names of dimension tables array from schema - only not fact tables will be there
	 */
	private String [] fillOldFilterFromNew() {
		// Returns null when there is no Schema or no dimension tables, which leaves init to scan
		// every table. In duality mode only the star tables around the fact are read.
		if (schema == null || schema.getDimTables() == null)
			return null;
		ArrayList<Table> tblList = isDualityView ? schema.getStarTables(dualityFact) : schema.getTables();
		int numOfTables = tblList.size();
		String res [] = new String [numOfTables];
		int cnt = 0;
		for(Table tab: tblList)
		{
			if (tab.isFact() == false)
				res[cnt++] = tab.getName();
		}		
		// Trims the unused tail: three tables with one fact give cnt 2, so a two-element copy is
		// returned.
		if (cnt < numOfTables)
		{
			String tmp[] = new String[cnt];
				System.arraycopy(res, 0, tmp, 0, cnt);
			res = tmp;
		}
		// An empty result is returned as an empty array only when the Schema construction string
		// ends with "{}"; otherwise it becomes null. A non-empty result is returned as is.
		return res.length == 0 ? (schema.getConstructionString().endsWith("{}") ? res : null) : (res.length > 0 ? res : null);
	}

	/**
	 * Dimension errors are counted only when the PL/SQL package exists; without it the result is
	 * 0.
	 */
	public int getPlqsqlErrCount() {
		int retVal = 0;
		if (pLSQLResults != null)
			retVal = pLSQLResults.getPlsqlErrorCounter() + dimPlsqlErrors;
		return retVal;
	}

	/**
	 * The long form prefixes a property-style label to the version number.
	 */
	public static String getVersion(boolean longVersion) {
		String retVal = "";
		if (longVersion)
			retVal += "com.oracle.analysis.analysisjdbc.version = ";
		retVal += JAR_VERSION;
		return retVal;
	}

	public String getShortVersionNonStatic() {
		return getVersion(false);
	}

	/**
	 * Uses the schema fixed by a qualified fact name or a constructor, else the connection's
	 * current schema.
	 */
	public String analyze() throws SQLException {
		return analyze(schemaToScanName == null ? conn.getSchema() : schemaToScanName);
	}

	public String analyze(String user) throws SQLException {
		return analyze(user, "NoProgressIndicatorPassed");
	}

	/**
	 * Requires init to have run. Builds the fact reader, runs the fact analysis, then the
	 * dimension search, then finalizes the cube. Returns the version header plus the printed cube,
	 * or null when the connection closed during the dimension search. Non-SQL failures come back
	 * as SQLException with the version appended.
	 */
	public String analyze(String user, String progressIndicatorName) throws SQLException {

		long startTime = System.nanoTime();
		// Unquoted names are upper-cased to match how Oracle stores unquoted identifiers; a name
		// containing a double quote keeps its case.
		if (user != null &&!user.contains("\""))
			user = user.toUpperCase();

		String resultsText = "";

		resultsText = "[ Java analysis version " + getVersion(true) + "]\n";
	    javaProducerVersion =    getVersion(false);

		if (GlobalEnv.getUsePLSQL()) {
			plSqlProducerVersion = PLSQLAVPackage.getVersion(conn);
			resultsText += "[ Using PLSQL analysis "+plSqlProducerVersion+"]\n";
		}
		else
			resultsText += " [ Using Java analysis ]\n";

		try {



			// The package is created when any PL/SQL path is enabled, not only full PL/SQL
			// analysis.
			if (GlobalEnv.usePLSQL4O2M || GlobalEnv.usePLSQL4FKPK || GlobalEnv.getUsePLSQL())
			{
				pLSQLResults = new PLSQLAVPackage(conn, projectName);
				pLSQLResults.setProgressIndicatorName(progressIndicatorName);
			}

			// Default query reads all columns, qualified by the user when one is known.
			String query = "select * from " + (user == null || user.isEmpty() ? "" :  user +".") + factTableName;
			// try to extract columns from schema
			if (schema != null)
			{
				// When the Schema describes the fact table, only its columns are selected. Each
				// uses its valid name when non-empty, else its plain name, so columns A and B give
				// "select A,B from HR.<quoted fact table>".
				Table table = schema.getTable(factTableName);
				if (table != null)
				{
					String columnList = "";
					for(Column column : table.getColumns() )
					{
						columnList += ""
								+ (columnList.isEmpty() ? "" : ",")
								+ (column.getValidName() == null || column.getValidName().isEmpty() ? column.getName() : column.getValidName());
					}
					if (columnList.isEmpty())
						columnList = "*";
					query = "select " + columnList + " from "  + (user == null || user.isEmpty() ? "" :  user +".")+
							SQLOperations.addDoubleQuoteForOracle(factTableName);
				}
			}
			// pLSQLResults may be null here when no PL/SQL flag is set.
			readerInterface = new JdbcReader(query, conn, pLSQLResults);
			readerInterface.setSchema(schema); //must pass filter to be able to set coeff properly
			final UnifiedReader reader = new UnifiedReader(readerInterface);
			TableFormatScanner scan = new TableFormatScanner(reader);
			// True only for an empty, non-null list, meaning no dimension candidate survived init;
			// the fact table is then analyzed alone.
			boolean denormalizedMode =  (dimTableList != null && dimTableList.length == 0); 
			factAnalysis = new ParallelFactAnalysis(reader, scan, factTableName,
					"discoverDimensionTables",denormalizedMode, pLSQLResults);

			if (this.schema == null)
				this.schema = new Schema(user);
			// DBInfo is loaded once per Schema; a Schema that already carries one keeps it.
			if (schema.dbInfo == null)
			{
				DBInfo dbInfo = new DBInfo();
				dbInfo.load(conn, user);
				this.schema.setdbInfo(dbInfo);
			}

			schema.fillSuggestedFact(conn); 

			schemaBrowse = new SchemaBrowse(factAnalysis, conn, projectName, user);


			// set up configuration obj

			schemaBrowse.data.setAccuracy(config.getAccuracy());
			// The same config thresholds go to both SchemaBrowse data and the fact analysis so
			// both judge dimension sizes alike.
			schemaBrowse.data.setFactDimRatio(config.getFactDimRatio());
			schemaBrowse.data.setDimAlwaysAllowedRows(config.getDimAlwaysAllowedRows());
			schemaBrowse.setEmptyDimList(denormalizedMode);
			factAnalysis.setFactDimRatio(config.getFactDimRatio());
			factAnalysis.setAccuracy(config.getAccuracy());
			factAnalysis.setDimAlwaysAllowedRows(config.getDimAlwaysAllowedRows());

			// Stored under the fact name so later ratio checks can look up the fact row count.
			factAnalysis.factTableRowCount = reader.getRowCount();
			schemaBrowse.data.rowCounts.put(factTableName, factAnalysis.factTableRowCount);
			
			//curve distribution function
			schemaBrowse.data.setStatisticCDFromReader(readerInterface);
		 	
			AnalysisLogger.log("f.factTableRowCount="+schemaBrowse.data.rowCounts.get(factTableName)+" "+factTableName);

			// Cleared so joins from an earlier analyze call on this instance are not carried over.
			if (savedMatchedList != null&& !savedMatchedList.isEmpty())
				savedMatchedList.clear();
			// schemaBrowse must share this schema before factAnalysis.start() and the dimension analysis read
			// it.
			this.schemaBrowse.data.schema = this.schema;

			factAnalysis.start(); // finish analyzing fact table

			// The fact table is registered only after the fact analysis has filled the Schema.
			Table table = this.schema.getTable(factTableName);
			this.schema.addFactTable(table);

			getAndAnalyzeDimTableHierarchies(pLSQLResults);

			// Callers must expect null when the connection closed during the dimension search.
			if (conn.isClosed())
				return null;
			// The dimension list must be attached before finalizing so the cube includes them.
			factAnalysis.autoCubeData.autoCubeDimList = this.dimList;
			finelizeFactAnalyze(factAnalysis.autoCubeData, factAnalysis.factTableRowCount);
			relations += "Fact Table:" + factAnalysis.getFactTable() + "\n" + factAnalysis.analyzeExcel.allRelationships(factAnalysis.autoCubeBuild);
			resultsText += factAnalysis.autoCubeBuild.printCube(false, savedMatchedList);
			
		} catch (SQLException e) {
			// readerInterface is released before rethrowing. If finish itself fails, including
			// when no reader was built yet, that failure is logged and the original SQLException
			// is still rethrown.
			try {
				readerInterface.finish();
			} catch (Exception e1) {
				AnalysisLogger.logError("Failed finish:" + e1.getMessage());
				
				 throw(e);
			}
			 throw(e);
		} catch (Exception e) {
			AnalysisLogger.logError(e.getMessage());
			e.printStackTrace();
			// Every non-SQL failure is wrapped so callers handle one exception type; the version
			// is appended to help match the error to the running analysis.
			String errWithVersion = e.getMessage() + " [ Java analysis version " + getVersion(true) + "]";
			throw new SQLException(errWithVersion, e);
		}

		AnalysisLogger.log("Total Analysis Time:" + (System.nanoTime() - startTime) / 1000000000.0);
		// Runs only on success. The returned Schema replaces the field, so getSchema reflects the
		// analyzed structures afterwards.
		JDBCCopyToSchemaObject jDBCCopyToSchemaObject = new JDBCCopyToSchemaObject(schema, user);
		this.schema = jDBCCopyToSchemaObject.analyzeStructures(factAnalysis.autoCubeBuild, savedMatchedList);
		System.out.println("Schema:"+  schema);

		return resultsText;
	}

	/**
	 * Finds fact-to-dimension joins, analyzes each dimension in ParallelDimAnalysis, and in
	 * snowflake mode repeats the search one level deeper from the analyzed dimensions. It ends by
	 * filling savedMatchedList, dimList and relations, regenerating fact cube data for the FK
	 * columns, and writing the dot output.
	 */
	private void getAndAnalyzeDimTableHierarchies(PLSQLAVPackage pLSQLAVPackage) throws Exception {
		AutoCubeBuild []autoCubeBuildArray = null;
		ArrayList<String> notJoinedDimTableList;
		boolean foundDimTables = false;
		int counter = 0;
		String [] matched = null;
		ArrayList<String> matchedList = new ArrayList<String>();

		this.schemaBrowse.data.setDualityView(isDualityView);

		// needed to check FK with No PK ??
		if (this.schemaBrowse.data.getEmptyDimList())
		{
			// With no dimension candidates the fact table alone goes through the no-table test.
			this.schemaBrowse.noTableTest(new String[] {factTableName});
		}

		this.schemaBrowse.data.setReaderInterface(readerInterface);

		// find all tables that have column that is also a primary key to some table
		// which is to be a candidate dimension table
		if (isDualityView)
		{
			// A duality view already defines its joins, so they come from the Schema rather than
			// from data tests. The constraint, fact name and skip lists are set directly in place
			// of what multiTableTest would set.
			matched = this.schemaBrowse.data.joins =
					this.schemaBrowse.data.analyzeSnowFlake ?  schema.getSnowJoins(factTableName) : schema.getStarJoins(factTableName);
			this.schemaBrowse.data.constrainsList = new ArrayList <> ();
			this.schemaBrowse.data.constrainsList.addAll(Arrays.asList(matched));
			this.schemaBrowse.data.factTableName = new ArrayList <> ();
			this.schemaBrowse.data.factTableName.add(factTableName);
			this.schemaBrowse.data.skipNames = new ArrayList <> ();
		}
		else
			matched = this.schemaBrowse.multiTableTest(
					new String[] {factTableName},	this.dimTableList, this.schema, useNewFilter, pLSQLAVPackage);

		// Keeps only joins reachable from the fact table and orders them by level, so first-level
		// joins come first.
		matched = collectForwardJoins(matched);
		if (matched == null)
			return;
		//table with no dim tables
		if (matched.length == 0)
		{
			// A fact with no joins is handled like the empty-list case.
			this.schemaBrowse.data.setEmptyDimList(true);
			this.schemaBrowse.noTableTest(new String[] {factTableName});
		}

		long st2 = System.nanoTime();

		ArrayList<ParallelDimAnalysis> dimAnalysis = new ArrayList<ParallelDimAnalysis>();

		ArrayList<ParallelCompositeSearch> compositeKeyList = null;

		// handle composite keys
		if (GlobalEnv.getBoolean("findCompositeKeys") && !isDualityView)
		{
			// The best key from each composite search is queued with the single-column joins.
			compositeKeyList = this.schemaBrowse.findCompositeKeys();

			for (int i=0; i<compositeKeyList.size(); i++) {
				matchedCompositJoins.add(compositeKeyList.get(i).getBestCompositeKey());
			}
		}// end handling composite keys

		// savedMatchedList starts as the first-level joins; later levels are appended to it.
		matchedList.addAll(Arrays.asList(matched));
		matchedList.addAll(matchedCompositJoins);
		savedMatchedList.addAll(matchedList);

		// Sized for all joins, then trimmed to the ones kept.
		factDimJoins = new String[matchedList.size()];
		int ndx = 0;
		for (String str : matchedList)
		{
			if (str == null || str.isEmpty()) continue;

			//remove the FK-PK from relationships for which not FK is created
			FK fk = getFkByJoin(this.schemaBrowse.data.fk, str);


			// With both PL/SQL FK flags set, no join is kept in factDimJoins.
			if (GlobalEnv.usePLSQL4FKPK &&  GlobalEnv.usePLSQL4FKPKDEBUG)
			{
				continue;
			}

			// A join whose FK is missing, or was not in the original FK list, is kept only when
			// composite.
			if (fk == null || fk.wasNotInOriginalList)
			{
				if (JoinString.isCompositeJoin(str))
				{
					factDimJoins[ndx++] = str;
				}
			}
			else
			{
				factDimJoins[ndx++] = str;
			}

		}
		// Example: three joins, one of them single-column without an FK, leave ndx 2, so the array
		// is cut to two.
		if (factDimJoins.length > ndx)
			factDimJoins = Arrays.copyOf(factDimJoins, ndx);

		//TODO: analyze also the snowflake join and then the star join and see which is better
		// Now we're analyzing only the star join if in AnalyzeSnowFlake mode
		notJoinedDimTableList = new ArrayList<String>();
		// Each pass analyzes the joins in matchedList, then replaces them with joins found from
		// the analyzed dimensions to the remaining tables. foundDimTables is set by any pass.
		while (matchedList != null && matchedList.size() > 0)
		{
			foundDimTables = true;

			// Stays true in star mode, and in snowflake mode when no new analysis was started or
			// all were skipped. That ends the loop after waiting for all threads.
			boolean finishedDimTables = true;
			for (String dimJoin : matchedList)
			{
				if (!dimensionTableInList(dimJoin, dimAnalysis))
				{
					ParallelDimAnalysis da = new ParallelDimAnalysis(dimJoin, "",this.schemaBrowse.data);
					if (pLSQLAVPackage != null)
						da.setProgressIndicatorName(pLSQLAVPackage.getProgressIndicatorName());
					da.start();

					if (da.skip == false)
					{
						// Snowflake mode needs another level whenever a new dimension analysis was
						// accepted.
						finishedDimTables = !schemaBrowse.data.analyzeSnowFlake;
						dimAnalysis.add(da);
					}
				}
			}
			if (finishedDimTables) 
			{
				for(ParallelDimAnalysis da : dimAnalysis) 
					da.join();
				break;
			}

			//join and copy
			long estMaxSize = this.schemaBrowse.estimateMaxDimSizeForAV();
			// Each analysis is joined and its FK arrays copied once; wasCopied prevents double
			// counting of PL/SQL errors on later passes.
			for(ParallelDimAnalysis da : dimAnalysis)
			{
				if (da.wasCopied)
					continue;
				da.join();
				if (da.getAutoCubeBuild() == null)
					continue;
				schemaBrowse.copyAndShrinkFKArrays(da.dimTable, da.autoCubeBuild.getFKNames(!schemaBrowse.data.analyzeSnowFlake, estMaxSize),
						da.autoCubeBuild.getFKColId(!schemaBrowse.data.analyzeSnowFlake, estMaxSize));
				dimPlsqlErrors += da.getPlqsqlErrCount();
				da.wasCopied = true;
			}

			// now we have all the FKs in all dim tables analyzed
			// try to optimize if there are 2 FKs that share same PK
			String[] res = null;
			ArrayList<String[]> res2 = null;
			// Tables still without an analysis are the targets for the next level's joins. Names
			// are added only once across passes.
			for(String name : this.dimTableList)
			{
				if (!notJoinedDimTableList.contains(name))
					notJoinedDimTableList.add(name);
			}

			for(ParallelDimAnalysis da : dimAnalysis)
				notJoinedDimTableList.remove(da.dimTable);
			String notJoinedDimTableArray[] = new String [notJoinedDimTableList.size()];
			int index = 0;
			for(String name : notJoinedDimTableList)
				notJoinedDimTableArray[index++] = name;
			ArrayList<String> snowFlakeJoinStrings = new ArrayList<String>();
			HashMap<String, HashMap<String, Integer> []> tableColumnsValues = new HashMap<String, HashMap<String, Integer>[]>();
			for (ParallelDimAnalysis da : dimAnalysis)
			{
				if (da.getAutoCubeBuild() == null)
					continue;
				String table = da.dimTable;
				HashMap<String,Integer>[] columnsValues = da.autoCubeBuild.autoCubeData.columnsValues;
				tableColumnsValues.put(table, columnsValues);
				// With the PL/SQL FK path in snowflake mode, joins from this dimension to unjoined
				// tables come from the package; otherwise the Bloom filter check below is used.
				if (GlobalEnv.usePLSQL4FKPK &&  GlobalEnv.getBoolean("AnalyzeSnowFlake"))
				{
					res2 = pLSQLAVPackage.calculateJoins(conn, schemaBrowse.data.schemaStringName, table, 
							notJoinedDimTableArray, schemaBrowse.data.getProjectName());
					da.setSnowFlakeJoinStrings(convertToJoinStrings(table, res2));
					snowFlakeJoinStrings.addAll(da.getSnowFlakeJoinStrings());
				}	
			}
			schemaBrowse.data.setTableColumnsValues(tableColumnsValues);
			if (GlobalEnv.usePLSQL4FKPK &&  GlobalEnv.getBoolean("AnalyzeSnowFlake"))
			{
				res = new String[snowFlakeJoinStrings.size()];
				int ind =0;
				for(String join: snowFlakeJoinStrings)
					res[ind++] = join;
			}
			else
			{
				res = this.schemaBrowse.checkAllFKColumnWithBloomFilter(notJoinedDimTableList);
			}

			// This overload takes the unjoined table list and runs on the candidate joins before
			// they are accepted.
			res = SchemaBrowse.removeConflictingJoins(res, notJoinedDimTableList);

			for(String str : res)
			{
				// A join is not added again when it or its reverse form is already saved.
				if (savedMatchedList.contains(str) || savedMatchedList.contains(JoinString.getReverseJoinString(str)))
					continue;
				savedMatchedList.add(str);
			}
			// Empty strings are dropped so an empty result ends the loop.
			matchedList.clear();
			for(String str :  res)
			{
				if (str == null || str.isEmpty())
					continue;
				matchedList.add(str);
			}
		}

		counter = 0;

		//remove conflicting joins
		String[] joinArray = new String[savedMatchedList.size()];
		int idx = 0;
		for (String str : savedMatchedList)
		{
			if (str == null || str.isEmpty()) continue;
			joinArray[idx++] = str;
		}
		// Final conflict pass over every saved join. Nulls left by skipped empty strings are
		// passed along in the array.
		joinArray  = SchemaBrowse.removeConflictingJoins(joinArray);
		savedMatchedList = new ArrayList<String>(Arrays.asList(joinArray));
		autoCubeBuildArray = new AutoCubeBuild[savedMatchedList.size()];
		//**************************** make sure composite keys are handled right********************
		//set up relations string for Excel doc
		ArrayList<String> sortedDimNames = new ArrayList<String>();
		// Dimension names are sorted so the relations text has a stable order whatever order the
		// analyses ran in; the first analysis per name is used.
		for(ParallelDimAnalysis da : dimAnalysis)
			if(da != null && da.dimTable != null && !sortedDimNames.contains(da.dimTable))
				sortedDimNames.add(da.dimTable);
		Collections.sort(sortedDimNames);

		for (String dimTable : sortedDimNames)
		{
			for(ParallelDimAnalysis da : dimAnalysis)
			{
				if(da == null || da.dimTable == null)
					continue;
				if (dimTable.equals(da.dimTable))
				{
					this.relations += "Dim Table:" + dimTable + "\n" + da.relations;
					break;
				}
			}
		}

		// done removes duplicate joins. Each join is matched to its analysis, by exact join or by
		// the same target column, and becomes an AutoCubeDim with its cleaned query.
		ArrayList<String> done = new ArrayList<String>();
		for (String dimJoin : savedMatchedList)
		{
			if (dimJoin == null || dimJoin.isEmpty()) continue;
			if (done.contains(dimJoin)) continue;
			done.add(dimJoin);
			int []colId = getFkColIdByJoin(this.schemaBrowse.data.fk, dimJoin);//colId is relevant only for Hybrid Cubes
			long st = System.nanoTime();
			// Only the lookup is timed, not the dimension analysis itself.
			ParallelDimAnalysis da = getDimAnalysisFromDimJoin(dimJoin, dimAnalysis);
			AutoCubeBuild ab = da == null ? null : da.getAutoCubeBuild();
			st = System.nanoTime() - st;
			if (ab != null){
				String query = schemaBrowse.data.cleanQuery.get(ab.autoCubeData.getTableName());
				AutoCubeDim autoCubeDim = new AutoCubeDim(ab.autoCubeData, dimJoin, colId, query);
				dimList.add(autoCubeDim);
				autoCubeBuildArray[counter++] = ab;
				AnalysisLogger.log(dimJoin+" (FKNum=" + autoCubeDim.getFKColumnNumber()[0] + ")");
				AnalysisLogger.log(ab.printCube(false));
				AnalysisLogger.log("Execution Time: " + (st / 1000000) + " ms");
			} 
		}//end of for on savedMatchedList
		//done contains all the handled joins now
		savedMatchedList = done; //after we have all FKs covered return savedMatchedList back to done to have right FKs only

		/*
		 * if all names finished Snow Flake mode then no joins needed <Fk/> element should be with No join
		 * and all dim tables should be part of all dim list
		 */
		if (schemaBrowse.data.analyzeSnowFlake) {
			// In snowflake mode the list is rebuilt from every analysis whose own join survived,
			// with a one-element FK id array and an empty query.
			int []dummy = new int[1];
			dimList.clear();
			for(ParallelDimAnalysis da: dimAnalysis) {
				if (done.contains(da.dimJoin) && da.getAutoCubeBuild() != null) {
					AutoCubeDim acd = new AutoCubeDim(da.autoCubeBuild.autoCubeData, da.dimJoin, dummy, "");
					dimList.add(acd);
				}
			}
		}

		// FK column names come from the fact side of each surviving join and drive the fact cube
		// regeneration below.
		ArrayList<String> fKList = new ArrayList<String>();

		for(ParallelDimAnalysis da : dimAnalysis)
		{
			String join = da.dimJoin;
			if (done.contains(da.dimJoin)) {
				for(String name: JoinString.getColumn1s(join))
					fKList.add(name);
			}
		}

		if (fKList.size() > 0) {
			AutoCubeData.DimDesignationMode savedMode = factAnalysis.autoCubeData.dimDesignationMode;
			// The attribute mode is switched only for this generation and restored, so later use
			// of the fact cube data sees the previous mode.
			factAnalysis.autoCubeData.dimDesignationMode = AutoCubeData.DimDesignationMode.DIM_DESIGNATION_MODE_ATTRIBS_AS_ATTRIBS;
			factAnalysis.autoCubeData.generateCubeData(fKList);
			factAnalysis.autoCubeData.dimDesignationMode = savedMode;
		}

		AnalysisLogger.log("analyzeDim loop Execution Time: " + ((System.nanoTime() - st2) / 1000000) + " ms");
		// dump bloom filter size
		if (schemaBrowse.data.bf != null)
			AnalysisLogger.log("Bloom filter size [MB]" + (schemaBrowse.data.bf.bloomMemSize() / 1000000));
		String resultsText = null;
		CubeToDot.displayInfoStatistics(schemaBrowse.data);
		// In star mode matchedList still holds the first-level joins here; in snowflake mode it
		// holds the last level searched.
		cubeToDot = new CubeToDot(factAnalysis.autoCubeData, schemaBrowse.data, matchedList);
		if (cubeToDot != null)
		{
			resultsText = cubeToDot.toString();
			CubeToDot.toUserFile(schemaBrowse.data, resultsText);
			CubeToDot.displyInBrowser(resultsText);
		}

		// Messages are logged only when no dimension join was ever searched and the fact did not
		// take the empty-list path. A missing PK is reported first, then a missing FK-PK link when
		// several tables exist.
		if (schemaBrowse.data.PKColumnCount <= 0 && !foundDimTables && !schemaBrowse.data.getEmptyDimList())
		{
			AnalysisLogger.logInfo("No Primary Keys found in Schema tables");
		}
		else if (schemaBrowse.data.tableList.size() > 1 && !foundDimTables && !schemaBrowse.data.getEmptyDimList() &&
				!schemaBrowse.data.analyzeSnowFlake)
		{
			AnalysisLogger.logInfo("No Foreign Key to Primary Keys relationships found");
		}
	}

	/**
	 * An empty fact name falls back to the Schema's first fact table. Joins are grouped by their
	 * first table in level order from the fact, and unreachable joins are dropped. Example:
	 * F.a=D1.id, D1.b=D2.id and X.c=Y.id give the order F, D1, D2 and return only the first two
	 * joins.
	 */
	private String[] collectForwardJoins(String[] matched) {
		ArrayList<String> al = new ArrayList<String>();
		ArrayList<String> tableOrder = new ArrayList<String>();
		if (factTableName == null || factTableName.isEmpty())
		{
			ArrayList<Table> factTables = schema.getFactTables();
			Table fTable = factTables.get(0);
			factTableName = fTable.getName();
		}
			
		tableOrder.add(factTableName);
		tableOrder = selectNextLevelTablesNest(matched, tableOrder, factTableName);
		for (String tableName : tableOrder) {
			for(String join: matched) {
				if (JoinString.getTable1(join).equals(tableName))
					al.add(join);
			}
		}
		String []res = new String[al.size()];
		for(int i=0; i<res.length; i++)
			res[i] = al.get(i); 
		return res;
	}

	/**
	 * Appends table2 of every join whose table1 is topTable, skipping names already present. The
	 * same list object is changed and returned. When any was added, the tables after topTable are
	 * walked the same way.
	 */
	private ArrayList<String> selectNextLevelTablesNest(String[] matched, ArrayList<String> tableList,
			String topTable) {
		// Recursion ends because each call recurses only after adding a name and names are never
		// removed.
		int tableListSize = tableList.size();
		for(String join : matched) {
			String tbl1= JoinString.getTable1(join);
			if (topTable.equals(tbl1)) {
				String tbl2= JoinString.getTable2(join);
				if (!tableList.contains(tbl2))
					tableList.add(tbl2);
			}
		}
		if(tableListSize < tableList.size()){
			boolean skip = true; 
			// A copy is iterated because the recursive calls append to tableList.
			for(String table: new ArrayList<String>(tableList)) {
				if (skip && table.equals(topTable)){
					skip = false; // start select table names after this table 
					continue;
				}
				if (skip)
					continue;
				ArrayList<String> res =   selectNextLevelTablesNest(matched, tableList, table);
				for(String tbl: res) {
					if (!tableList.contains(tbl))
						tableList.add(tbl);
				}
			}
		}else
			return tableList;
		return tableList;
	}

	/*
	 * Convert Snowflake joins represents by array list of string arrays into joins (strings)
	 */
	private ArrayList<String> convertToJoinStrings(String table, ArrayList<String[]> res2) {
		// Each entry is read per the layout above; the join is built from the analyzed table and
		// entries 3, 1 and 2. Duplicate join strings are kept once, in first-seen order.
		ArrayList<String> joinList = new ArrayList<String>();
		// join <FactTable> Snowflake oracle.analysis.relational.SchemaBrowse SNOWFLAKE_FACT SELECT * FROM (SELECT DISTINCT CATEGORY_ID, SUBCATEGORY_ID, PROJID FROM PROJ) a, (SELECT CATEGORY_ID, SUBCATEGORY_ID, ITERATION_ID, TARGETDATA_1 FROM TARGETS) b WHERE (a.CATEGORY_ID = b.CATEGORY_ID AND a.SUBCATEGORY_ID = b.SUBCATEGORY_ID);
		// table, col1, col2, table2, 0, count
		for(String[] entry : res2)
		{
			JoinString joinObject = new JoinString(table, entry[3], entry[1], entry[2]);
			String join = joinObject.toString();
			//check if User set join that can include enhancement for this join??
			if (!joinList.contains(join))
				joinList.add(join);
		}
		return joinList;
	}

	/**
	 * Also true when another join reaching the same dimension table and column was analyzed, so
	 * one dimension is analyzed once per target column.
	 */
	private boolean dimensionTableInList(String dimJoin,
			ArrayList<ParallelDimAnalysis> dimAnalysis) 
	{
		if (getDimAnalysisFromDimJoin(dimJoin, dimAnalysis) != null)
			return true;
		return false;
	}

	/**
	 * Only the first two fact columns are filled and unmatched ones stay 0. Example: join columns
	 * A and B on fact F with FKs F.A id 3 and F.B id 5 give {3, 5}. A later matching FK overwrites
	 * an earlier one.
	 */
	private int[] getFkColIdByJoin(FK[] fkList, String dimJoin) {
		String factColumnNames[] = JoinString.getColumn1s(dimJoin);
		String factTableName = JoinString.getTable1(dimJoin);
		int []res = new int[factColumnNames.length];
		for(FK fk: fkList) {
			if (fk == null)
				continue;
			if(fk.FKTableName.equals(factTableName))
			{
				if(fk.FKColumnName.equals(factColumnNames[0]))
					res[0] = fk.FKColumnId;
				
				if (factColumnNames.length >= 2)
				{
					if(fk.FKColumnName.equals(factColumnNames[1]))
						res[1] = fk.FKColumnId;
				}
			}
		}
		return res ;
	}

	/**
	 * Matches the join's leading "TABLE.COLUMN=" prefix, so a composite join is matched by its
	 * first column only. The first match wins.
	 */
	private FK getFkByJoin(FK[] fkList, String dimJoin) {
		for(FK fk: fkList) {
			if (fk == null)
				continue;
			if (dimJoin.startsWith(fk.FKTableName + "." + fk.FKColumnName + "="))
				return fk;
		}
		return null;
	}

	/**
	 * An exact join match is preferred. Otherwise any analysis whose join ends in "=TABLE.COLUMN"
	 * matches, so "G.X=D.ID" finds the analysis started for "F.A=D.ID".
	 */
	private ParallelDimAnalysis getDimAnalysisFromDimJoin(String dimJoin,
			ArrayList<ParallelDimAnalysis> dimAnalysis) {
		String tableColumnName = JoinString.getTable2(dimJoin) + "." + JoinString.getColumn2(dimJoin);
		for (ParallelDimAnalysis da : dimAnalysis) 
		{
			if(da == null || da.dimJoin == null)
				continue;
			if (dimJoin.equals(da.dimJoin))
				return da;
		}
		for (ParallelDimAnalysis da : dimAnalysis) 
		{
			if(da == null || da.dimJoin == null)
				continue;
			if (da.dimJoin.endsWith("=" + tableColumnName))
				return da;
		}
		return null;
	}

	public String getRelations() 
	{
		return this.relations;
	}

	/**
	 * Data setup runs in order: the OAV flag, table name, query, FK restructuring, then
	 * duplicate-name fixing. Throws when no cube was built, adding a note when the fact table had
	 * no rows.
	 */
	private void finelizeFactAnalyze(AutoCubeData autoCubeData, long rowCount) throws Exception 
	{
		autoCubeData.supportOAV = this.schemaBrowse.data.supportOAV;
		autoCubeData.setTableName(factTableName);
		autoCubeData.generateQuery();
		autoCubeData.resturcturEFKCWithNonFKC();
		autoCubeData.fixDuplicateNames();
		String resultsText = "Analysis failed - structures not found" + (rowCount == 0? " - table looks empty" : "");
		AutoCubeBuild autoCubeBuild = autoCubeData.autoCubeBuild;
		if (autoCubeBuild == null && autoCubeData != null)
			autoCubeBuild = autoCubeData.autoCubeBuild;
		if (autoCubeBuild == null) 
		{
			throw new Exception(resultsText);
		}
		resultsText =  autoCubeBuild.printCube(false); // calculate string for dot view
		AnalysisLogger.log(resultsText);

		if (autoCubeBuild != null && autoCubeBuild.autoCubeData != null)
		{
			// Several fact tables are drawn as a whole-schema diagram; a single fact uses the cube
			// view with the saved joins and the PL/SQL error count.
			if (schema != null && schema.getFactTables() != null && schema.getFactTables().size() > 1)
			{
				HashMap<String, Schema> schemaHash = new HashMap<>();
				schemaHash.put(schema.getName(), schema);
				resultsText = SchemaToDot.toDot(schemaHash);
			}
			else
			{
				this.cubeToDot = new CubeToDot(autoCubeBuild.autoCubeData, schemaBrowse.data, savedMatchedList);
				CubeToDot.plsqlErrors = this.getPlqsqlErrCount();
				resultsText = this.cubeToDot.toString();
			}

		}

		CubeToDot.toUserFile(schemaBrowse.data, resultsText);
		AnalysisLogger.log("===>>>\n\n" + resultsText + "\n<<<===\n");
		CubeToDot.displyInBrowser(resultsText);
	}

	// Return schema browse data
	public SchemaBrowse getSchemaBrowse(){
		return this.schemaBrowse;
	}
	/**
	 * factAnalysis is set by analyze, so call this after it.
	 */
	public AutoCubeData getAutoCubeData() {
		return factAnalysis.autoCubeData;
	}

	public String[] getFactDimJoins() {
		return factDimJoins;
	}

	public String getPlSqlProducerVersion() {
		return plSqlProducerVersion;
	}
	
	public String getJavaProducerVersion() {
		return javaProducerVersion;
	}
	
	public JDBCAnalyzerConfig getConfig() {
		return config;
	}

	/**
	 * The text before the separator position from MiscUtil.indexOf is the schema; for "HR.SALES"
	 * this is "HR". No separator, or one at position 0, gives null.
	 */
	private String getSchemaFromTableName(String tableName) {
		int idx = MiscUtil.indexOf(0, tableName, ".");
		String user = null;
		if (idx > 0)
			user = tableName.substring(0,idx);
		return user;
	}
	/**
	 * Drops the schema and the separator, so "HR.SALES" becomes "SALES"; names without a schema
	 * are returned unchanged.
	 */
	private String removeUserFromFact(String factTable) {
		String fUser = getSchemaFromTableName(factTable);
		if (fUser != null && !fUser.isEmpty())
		  factTable = factTable .substring(fUser.length() + 1);
		return factTable;
	}
	
	public ArrayList<String> getSavedMatchedList() {		
		return savedMatchedList;
	}
	
	public Connection getConn() {
		return conn;
	}
	

}
