/*
 * Builds an analytic view definition (an OavApex object) from the results of a schema analysis and
 * serializes it to indented JSON with Jackson. getJson calls createJson, which fills in, in this
 * order: producer versions, then hierarchies, measures and joins (inside createAnalyticViews),
 * then sources, extension flags, caches and a final post-processing pass. Most steps share mutable
 * fields rather than passing results, so that order matters: sourcesTableList is created while
 * hierarchies are built and extended by createMeasures. The time-expansion view is created during
 * hierarchy building and attached to a source later. Cache tuples are drawn from per-column query
 * hashes and the levels recorded in tupleManager while hierarchies are built. Only the
 * JDBCAnalyzer constructor fills schema, schemaBrowse and joins, which the hierarchy, measure and
 * source steps read.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.relational.HierAndLevel;
import oracle.analysis.relational.SchemaBrowse;
import oracle.analysis.relational.TupleManager;
import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;
import oracle.schema.analysis.queryanalysis.TraverseHierarchies;
import oracle.schema.analysis.util.GlobalEnv;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.SQLOperations;

/**
 * Creates the AV JSON Object from the dwlyze anlysis information.
 *
 */
public class OavCreator {
    /**
     * Suffix added to the underscored project name to name the time-expansion view, so project "My
     * Sales" gives the view "My_Sales_EXPAND".
     */
    private static final String _EXPAND = "_EXPAND";

    /**
     * Attribute-name suffix for hierarchies whose tables do not include the fact table; it is
     * empty, so attribute names equal their column names.
     */
    private static final String ATTR_SUFFIX_DIM_COLUMNS = "";

    /**
     * Attribute-name suffix for hierarchies that include the fact table, so fact column REGION
     * becomes attribute REGION_ATTR; it keeps those names apart from dimension-table attributes of
     * the same column name.
     */
    private static final String ATTR_SUFFIX_FACT_COLUMNS = "_ATTR";

    /**
     * Set once per hierarchy by createHierarchiesNew4 before processJsonDim runs. It is read by
     * createLevelAttrDetails, addUnderscoreAttrSufixToList, convertExpandedTimeLevel and the level
     * key names, so it must be set before any of them runs for that hierarchy.
     */
    private String currentAttrSuffix = ATTR_SUFFIX_DIM_COLUMNS;

    
    private AutoCubeData autoCubeData;
    private SchemaBrowse schemaBrowse;
    private Schema schema;
    /**
     * Source table names without quotes. Each createHierarchies variant replaces this list with a
     * new one, and createMeasures then appends the fact table, so hierarchies must be built before
     * measures.
     */
    private List<String> sourcesTableList;
    /**
     * Raw join strings from the analyzer. createJoinList splits them on " and " and "=". The list
     * stays null when the object is built from AutoCubeBuild, and createJoinList then returns an
     * empty list.
     */
    private ArrayList<String> joins = null;

    /**
     * Hierarchy names already handed out during one createHierarchies run; a later hierarchy with
     * a name in this list is dropped.
     */
    private ArrayList<String> usedHierarchyNames; // handling multiple dim to same fact

    /**
     * Entries of the form "table.alias", appended by fillAlternateList for every alias column
     * turned into an attribute; the list grows across the whole run.
     */
    private ArrayList<String> aliasColumns = new ArrayList<String>();

    private String plsqlProducerVersion;
    private String javaProducerVersion;

    /**
     * Maps "source.sourceColumn" of each level's first attribute to its hierarchy and level names;
     * addHierLevelsToTableColMap fills it, and later entries with the same key replace earlier
     * ones.
     */
    private HashMap<String, HierAndLevel> tableDotColToHierLevelMap = new HashMap<String, HierAndLevel>();
    /**
     * Cache tuples keyed by query hash. prepareCacheMap fills them, cleanupCachesFromDuplicates
     * and tupleManager rebuild them, and createJson finally lists them into the analytic view.
     */
    HashMap<Integer, OavApexCacheTuple> caches = new HashMap<Integer, OavApexCacheTuple>();
    
    /**
     * Created by the first fixTimeExpansion call and shared by later ones.
     * createJsonSourcesFromJoins attaches it to the source whose name equals
     * hierSourceViewSourceName.
     */
    private OavApexView hierSourceView = null;
    private String hierSourceViewSourceName = "";
    
    /**
     * Read from the analyzer's configuration; only the createHierarchiesNew3 path uses it.
     */
    private boolean expandTimeDimensions = false;
    private String projectName;
    
    private final String HIER_TYPE_STANDARD = "STANDARD";
    private final String HIER_TYPE_TIME = "TIME";
    

    /**
     * Set before each hierarchy is built and copied into that hierarchy at the end of the core
     * processJsonDim, which may switch it to TIME when the hierarchy's table is a time dimension.
     */
    private String hierType;
    /**
     * Filled only by createHierarchiesNew3 for date dimensions, mapping generation column names to
     * their OAV type strings.
     */
    private HashMap<String, String> dimGenColNameToColType;

    /**
     * Read once, when the object is constructed; it decides whether processJsonDim(Table, ...)
     * uses snowflake hierarchies or the table's own hierarchies.
     */
    private boolean analyzeSnowFlake = GlobalEnv.getBoolean("AnalyzeSnowFlake");
    
    /**
     * Records each hierarchy's table levels during processJsonDim and later merges and lists cache
     * tuples, so caches can only be prepared after hierarchies are built.
     */
    private TupleManager tupleManager = new TupleManager();
	
    /**
     * Takes only the cube data; schemaBrowse, schema and joins stay null, and the steps in
     * createJson that read them cannot complete without them.
     */
    public OavCreator(AutoCubeBuild autoCubeBuild) {
        this.autoCubeData = autoCubeBuild.autoCubeData;
    }

    /**
     * Copies from the analyzer everything createJson needs: cube data, schema browse data, matched
     * joins, schema, producer versions and the time-expansion setting.
     */
    public OavCreator(JDBCAnalyzer jdbcAnalyzer) {
        this.autoCubeData = jdbcAnalyzer.getAutoCubeData();
        this.schemaBrowse = jdbcAnalyzer.getSchemaBrowse();
        this.joins = jdbcAnalyzer.getSavedMatchedList();
        this.plsqlProducerVersion = jdbcAnalyzer.getPlSqlProducerVersion();
        this.schema = jdbcAnalyzer.getSchema();
        jdbcAnalyzer.getConn();
        System.out.println("Schema:");
       if (schema != null) {
    	   schema.toString();
            
        }
       this.javaProducerVersion = jdbcAnalyzer.getJavaProducerVersion();
       this.expandTimeDimensions = jdbcAnalyzer.getConfig().isExpandTimeDimensions();
    }

    /**
     * Joins the elements with commas and no spaces: ["BEER", "WINE"] gives "BEER" + "," + "WINE" +
     * "," and then, after trimming, "BEER,WINE". An empty list gives "".
     */
    private String getCommaListStringFromArrayList(ArrayList<String> lst)
    {
    	StringBuilder sb = new StringBuilder();
    	for(String elem : lst)
        {
    		sb.append(elem + ",");
        }
    	
    	// The trailing comma is trimmed only when at least one element was appended; otherwise the
    	// length is already zero.
    	if ( lst.size() > 0 )
    		sb.setLength(sb.length()-1);
    	
    	return sb.toString();
    }
    

    /**
     * Collects one dimension's levels, attributes and aliases from index arrays that are 1-based,
     * with index 0 unused. Each generation column in dimGenColumns (base first) gives its header
     * name to keyColumnsStartWithBase. The columns whose attribute chain ends at that generation
     * column, and that are not aliases of it, become its comma-separated entry in attribsOfLevel.
     * Then, for every column that has aliases, aliasesOfColumn maps its header name to the
     * aliases' header names, in ascending index order. Keys and aliases come from headerText,
     * while attribute names come from colNames.
     */
    private void getKeyColumnsOfDim(
            int[] attribute, int[] wasAlias, ArrayList<Integer> dimGenColumns, ArrayList<String> headerText, ArrayList<String> colNames,
            ArrayList<String> keyColumnsStartWithBase, HashMap<String, String> attribsOfLevel, HashMap<String, ArrayList<String>> aliasesOfColumn ) 
    {
        // The attribute array's length bounds every index loop below, so indexes run from 1 to
        // nf-1.
        final int nf = attribute.length;

        // Firstly, get columns of dimension

        for (int currGenNum=0; (currGenNum < dimGenColumns.size()) && (dimGenColumns.get(currGenNum) != 0); currGenNum++) 
        {
            String baseColOfGen = headerText.get(dimGenColumns.get(currGenNum));
            keyColumnsStartWithBase.add(baseColOfGen);

            ArrayList<String> attribsOfCurrCol = new ArrayList<>();
            for (int currAttribNum=1; currAttribNum < nf; currAttribNum++) 
            {
                // A column becomes an attribute of this generation when following its chain
                // reaches the generation column. For example, attribute[5]=3 with attribute[3]=0
                // makes getfirstColumnInChain(5) return 3, so column 5 is listed under generation
                // column 3 unless wasAlias[5] is 3.
                if (	(getfirstColumnInChain(attribute, currAttribNum) == dimGenColumns.get(currGenNum)) && 
                		(wasAlias[currAttribNum] != dimGenColumns.get(currGenNum))) 
                {
                    attribsOfCurrCol.add(colNames.get(currAttribNum));
                }
            }

            String commaList = getCommaListStringFromArrayList(attribsOfCurrCol);
            // The helper never returns null; an empty list gives "", and no map entry is made for
            // a level without attributes.
            if ( commaList != null && ! commaList.isEmpty() )
                attribsOfLevel.put(baseColOfGen, commaList); 
        }

        // Lastly, get aliases of dimension

        // Hash static
        HashMap<Integer, ArrayList<Integer>> colIdToAliasesIdHash = new HashMap<>();// key is the base col id and the value is a list with all aliases for this base col id
        // Every index from 1 to nf-1 gets an empty list first, so a wasAlias value in that range
        // can be appended without a lookup check.
        for(int col=1; col<nf; col++) 
        {
            colIdToAliasesIdHash.put(col, new ArrayList<Integer>());
        }

        // Hash dynamic
        for ( int currAliasNum=1; currAliasNum<nf; currAliasNum++ ) 
        {
        	// wasAlias[i] holds the index of the column that column i is an alias of; a value of 0
        	// or less means column i is not an alias.
        	int col = wasAlias[currAliasNum];
            if (col>0)
            {
                colIdToAliasesIdHash.get(col).add(currAliasNum);
            }
        }
        
        // Finally, update the aliasesOfColumn(OUT param) of this method with the alies names

        Iterator<Integer> hashKeyItSet = colIdToAliasesIdHash.keySet().iterator();
        // Iterates in HashMap key order, so the order of entries in aliasesOfColumn carries no
        // meaning; only the order inside each alias list follows the indexes.
        while (hashKeyItSet.hasNext())
        {
            int col = hashKeyItSet.next();

            ArrayList<String> aliasNames = new ArrayList<>();

            for (Integer alias : colIdToAliasesIdHash.get(col)) {
                String aliasName = headerText.get(alias);
                aliasNames.add(aliasName);
            }
            
            String colName = headerText.get(col);
            if ( ! aliasNames.isEmpty() )
            	aliasesOfColumn.put(colName, aliasNames);
        }
    }
    
    /**
     * Reads the levels from the table's hierarchy number hierNum, base first, and returns false
     * when that hierarchy does not exist, so the caller skips building a hierarchy.
     */
    private boolean getKeyColumnsOfDim(
            Table table, int hierNum, ArrayList<String> keyColumnsStartWithBase, HashMap<String, String> attribsOfLevel, HashMap<String, ArrayList<String>> aliasesOfColumn ) 
    {
        if(hierNum >= table.getHierarchies().size())
            return false;

    	ArrayList<String> attribsOfCurrCol = new ArrayList<>();
    	
        // Get columns of dimension
        for (Column c : table.getHierarchies().get(hierNum) )// in snow flake it can be the fact table.
        {
            keyColumnsStartWithBase.add(c.getName());
            if(c.getAttributeColumns() != null){
                for(Column a : c.getAttributeColumns()){
                	attribsOfCurrCol.add(a.getName());
                }
            }
            String commaList = getCommaListStringFromArrayList(attribsOfCurrCol);
            if ( commaList != null && ! commaList.isEmpty() )
            	attribsOfLevel.put(c.getName(), commaList); 
            
            ArrayList<Column> aliasColumnList = c.getAliasColumns();
            if(aliasColumnList != null && aliasColumnList.size() > 0){
            	ArrayList<String> aliasList = aliasesOfColumn.get(c.getName());
            	if (aliasList != null)
            	{
	            	for (Column a : aliasColumnList) 
	                    if (! aliasList.contains(a.getName()) )
	                    	aliasList.add(a.getName());
	            		
	            	aliasesOfColumn.put(c.getName(), aliasList);
            	}
            }
        }
        return true;
    }
    
    /**
     * Variant used on the main path. It walks the columns of one hierarchy chain in order, base
     * first, recording each column as a key column. Each column with attribute columns gets its
     * own comma-separated entry in attribsOfLevel. Alias columns are merged into any existing list
     * for that column, without duplicates.
     */
    private void getKeyColumnsOfDim(
            ArrayList<Column> hier,
            ArrayList<String> keyColumnsStartWithBase, HashMap<String, String> attribsOfLevel, HashMap<String, ArrayList<String>> aliasesOfColumn ) 
    {

    	
        // Get columns of dimension
        for (Column c : hier )// in snow flake it can be the fact table.
        {
        	ArrayList<String> attribsOfCurrCol = new ArrayList<String>();
        	
            keyColumnsStartWithBase.add(c.getName());
            if(c.getAttributeColumns() != null){
                for(Column a : c.getAttributeColumns()){
                	attribsOfCurrCol.add(a.getName());
                }
            }
            
            String commaList = getCommaListStringFromArrayList(attribsOfCurrCol);
            if ( commaList != null && ! commaList.isEmpty() ){
            	attribsOfLevel.put(c.getName(), commaList); 
            }
            
            ArrayList<Column> aliasColumnList = c.getAliasColumns();
            if(aliasColumnList != null && aliasColumnList.size() > 0)
            {
            	ArrayList<String> aliasNameList = aliasesOfColumn.get(c.getName());
            	if ( aliasNameList == null)
            		aliasNameList = new ArrayList<String>();
            	
            	for (Column a : aliasColumnList) 
                    if (! aliasNameList.contains(a.getName()) )
                    	aliasNameList.add(a.getName());
            	
            	aliasesOfColumn.put(c.getName(), aliasNameList);
            }
        }
    }

    /**
     * Follows the attribute chain starting at index until a column without a parent is reached.
     * Returns 0 if the column has no chain or the chain does not end.
     */
    private int  getfirstColumnInChain(int[] attribute, int index)
    {
        int value = index;
        // Caps the walk at nf+1 steps, so a cycle in attribute (for example attribute[4]=2 and
        // attribute[2]=4) ends in the log line and 0 instead of looping forever.
        int nonFailCounter = autoCubeData.nf;
        
        if ( attribute[value] == 0)
        	return 0;

        do {
            // A positive value points to the next column in the chain; the first column whose
            // value is 0 or negative is the start of the chain and is returned.
            if (attribute[value] > 0)
                value = attribute[value];
            else {
                return value;
            }
        }
        while(--nonFailCounter >= 0);

        AnalysisLogger.log("problem detecting attributes of generation for AVJson. checking column index "+ index +" on dim "+autoCubeData.getTableName());
        return 0;
    }

    /**
     * Public entry point. It may throw when a raw join lacks '=', but a serialization failure is
     * only logged and gives "".
     */
    public String getJson(String projectName, String projectCaption, String projectDescription, String projectCode) throws Exception {
        AnalysisLogger.log("Generating JSON:");
        
        return createJson(projectName, projectCaption, projectDescription, projectCode);
    }

    /**
     * The steps run in a fixed order because later ones read state left by earlier ones:
     * hierarchies fill sourcesTableList, hierSourceView, tableDotColToHierLevelMap and
     * tupleManager, and the sources, caches and post-processing steps depend on them.
     */
    private String createJson(String projectName, String projectCaption, String projectDescription, String projectCode) throws Exception {

        // Create main json object
        this.projectName = projectName.replace(" ", "_");
        OavApex avJson = new OavApex();
        avJson.setName(projectName);
        avJson.setCaption(projectCaption);
        avJson.setDescription(projectDescription);

        // Add AVJSON to AV APEX
        avJson.setAvjson(createAVJSON());

        // Add project code
        avJson.setProject_code(projectCode);

        // Add Analytic Views json to AV Apex
        avJson.setAnalyticViews(createAnalyticViews(projectCaption, projectDescription, projectCode));
        
        // Create the source list and add the json sources from the joins list
        avJson.setSources(createJsonSourcesFromJoins(avJson.getAnalyticViews().getJoins()));

        // Joins that refer to more than one distinct fact source count as a snowflake, and that
        // forces AV_BASETABLE_QUERY_TRANSFORM to DISABLED.
        avJson.setAvExtensions(createAvExtensions(isSnowFlake(avJson.getAnalyticViews().getJoins())));
        
        
        debugPrintTableDotColToHierLevelMap();
        
        // Cache tuples are built only now, because tupleManager needs the levels recorded while
        // the hierarchies were built.
        prepareCacheMap();

    	caches = tupleManager.fixSimilarTuplesToUseLowestLevelCombinations(caches);
        
        // Replaces the empty cache list that createAnalyticViews set earlier.
        avJson.getAnalyticViews().setCaches(tupleManager.extractListOfCaches(caches));


        debugPrintCacheMap();
        
        OavPostProcessor postProcessor = new OavPostProcessor(avJson);
        // The post-processor returns the object that gets serialized, which may differ from the
        // one passed in.
        avJson = postProcessor.processForComposite(autoCubeData);

        return getJacksonJson(avJson);
    }

    /**
     * Returns true as soon as one join names a fact source different from the first join's. For
     * example, SALES, SALES, RETURNS gives true, a single fact gives false, and an empty list
     * gives false.
     */
    private boolean isSnowFlake(List<OavApexJoin> joins)
	{
    	String factSource = null;
		for( OavApexJoin join : joins)
		{
			if ( factSource == null )
			{	
				factSource = join.getFactSource();
			}
			else
			{
				if ( ! factSource.equals(join.getFactSource()) )
					return true;
			}
		}
    	
    	return false;
    }

    /**
     * Combines the fact table names with every join's hierarchy source, after removing the
     * "schema." prefix and the quotes. For example, with schema HR, "HR.DEPT" becomes DEPT. Join
     * sources already in the list are skipped, the names are sorted alphabetically, and each name
     * becomes a source owned by the analyzed schema.
     */
    private List<OavApexSource> createJsonSourcesFromJoins(List<OavApexJoin> joins) {

        ArrayList<String> sourceNames = new ArrayList<String>();
        sourceNames.addAll(schemaBrowse.data.factTableName);

        for (OavApexJoin join : joins) {
            String sourceName = SQLOperations.removeDoubleQuoteForPrepareStatement(join.getHierarchySource().replace(schemaBrowse.data.schemaStringName + ".", ""));
            if (! sourceNames.contains( sourceName ))
                sourceNames.add(sourceName);
        }

        Collections.sort(sourceNames);

        List<OavApexSource> sources = new ArrayList<OavApexSource>();
         for(String sourceName : sourceNames) {
            OavApexSource source = new OavApexSource();
            source.setSource(sourceName);
            source.setOwner(schemaBrowse.data.schemaStringName);

            // Only the source used as the base of the time-expansion view gets that view attached.
            if (sourceName.equals(hierSourceViewSourceName))
            	source.setView(hierSourceView);
            
            sources.add(source);
        }

        return sources;
    }
    
    /**
     * Always returns the three extension settings in the order cache, query transform,
     * transparency views. A true argument sets the query transform to DISABLED whatever the
     * environment says. Otherwise each value comes from GlobalEnv, with defaults of DISABLED for
     * the transform and ENABLED for the other two.
     */
    private List<OavApexAvExtension> createAvExtensions(boolean force_AV_BASETABLE_QUERY_TRANSFORM_off)
	{
		String AV_BASETABLE_QUERY_TRANSFORM = force_AV_BASETABLE_QUERY_TRANSFORM_off? "DISABLED" : GlobalEnv.getString("AV_BASETABLE_QUERY_TRANSFORM", "DISABLED");
    	String AV_AUTONOMOUS_AGGREGATE_CACHE = GlobalEnv.getString("AV_AUTONOMOUS_AGGREGATE_CACHE", "ENABLED");
    	String AV_TRANSPARENCY_VIEWS = GlobalEnv.getString("AV_TRANSPARENCY_VIEWS", "ENABLED");
    	
    	List<OavApexAvExtension> extensions = new ArrayList<OavApexAvExtension>();

		OavApexAvExtension cache = new OavApexAvExtension();
		OavApexAvExtension rerouteQueries = new OavApexAvExtension();
		OavApexAvExtension transparencyViews = new OavApexAvExtension();

		cache.setName("AV_AUTONOMOUS_AGGREGATE_CACHE");
		cache.setValue(AV_AUTONOMOUS_AGGREGATE_CACHE);

		rerouteQueries.setName("AV_BASETABLE_QUERY_TRANSFORM");
		rerouteQueries.setValue(AV_BASETABLE_QUERY_TRANSFORM);

		transparencyViews.setName("AV_TRANSPARENCY_VIEWS");
		transparencyViews.setValue(AV_TRANSPARENCY_VIEWS);

		extensions.add(cache);
		extensions.add(rerouteQueries);
		extensions.add(transparencyViews);		
    	
    	return extensions;
    }
    
    /**
     * Properties are sorted alphabetically and the output is indented, so the same object always
     * serializes to the same text. Any exception is logged, and an empty string is returned
     * instead of being thrown.
     */
    protected String getJacksonJson(OavApex avJson) {
        String json = "";
        try {
            AnalysisLogger.log("Using Jackson serialization");
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(avJson);
        }
        catch(Exception x) {
            AnalysisLogger.log("Problem with JSON generation: "+x.getMessage());
        }
        return json;
    }

    protected final String ENV_UNITESTS = "ANALYSIS_UNITESTING";

    /**
     * The JSON version and producer name are fixed; the PL/SQL producer version is set only when
     * the analyzer supplied one, so a null value leaves that field unset.
     */
    private OavApexAvJson createAVJSON() {

        OavApexAvJson avjson = new OavApexAvJson();

        avjson.setJsonversion("7");
        avjson.setProducer("Auto AV");
        avjson.setProducerVersion(javaProducerVersion);
        if (plsqlProducerVersion!=null)
            avjson.setPlsqlProducerVersion(plsqlProducerVersion);

        return avjson;
    }

    /**
     * Hierarchies are created first because that call creates sourcesTableList, which
     * createMeasures then appends to.
     */
    private OavApexAnalyticView createAnalyticViews(String projectCaption, String projectDescription, String projectCode) throws Exception 
    {
        OavApexAnalyticView aViews = new OavApexAnalyticView();

        // The "_AV" suffix is added only when the name does not already contain "_AV" anywhere:
        // SALES becomes SALES_AV, while MY_AVG stays MY_AVG.
        String newProjectName = projectName.contains("_AV")? projectName : projectName + "_AV";
        aViews.setAnalyticViewName(newProjectName);
        aViews.setHierarchies(createHierarchies());
        aViews.setMeasures(createMeasures());
        aViews.setJoins(createJoinList());
        // Placeholder only; createJson later replaces it with the real cache list.
        aViews.setCaches(createJsonCaches());

        return aViews;
    }

    private List<OavApexCacheTuple> createJsonCaches() {
        return new ArrayList<OavApexCacheTuple>();
    }

    /**
     * Turns each raw join into join objects, dropping duplicates. A composite join such as
     * "A.X=B.Y and A.Z=B.W" gives two objects. Any part without '=' throws, which aborts the whole
     * JSON generation.
     */
    private List<OavApexJoin> createJoinList() throws Exception {
        List<OavApexJoin> joinList = new ArrayList<OavApexJoin>();

        if (this.joins != null) {
            for (String rawJoin : joins) {

                if (rawJoin.contains(" and ")) {         // Composite join: create a join object for each of its parts
                    String[] compositeJoins = rawJoin.split(" and ");
                    for(String internalJoin : compositeJoins) {
                        OavApexJoin apexJoin = convertRawJoinToApexJoin(internalJoin);
                        addToListIfDoesntExist(apexJoin, joinList);
                    }
                } else {
                    OavApexJoin apexJoin = convertRawJoinToApexJoin(rawJoin);
                    addToListIfDoesntExist(apexJoin, joinList);
                }
            }
        } else {
            return joinList;           // Empty list
        }

        return joinList;
    }

    /**
     * Keeps the first occurrence and insertion order; equality is whatever isSameAs decides.
     */
    private void addToListIfDoesntExist(OavApexJoin newJoin, List<OavApexJoin> existingJoinList) {
        for(OavApexJoin currJoin : existingJoinList) {
            if(newJoin.isSameAs(currJoin))
                return;
        }
        existingJoinList.add(newJoin);
    }

    private OavApexJoin convertRawJoinToApexJoin(String rawJoin) throws Exception {

        String delimiter = "=";

        if (! rawJoin.contains(delimiter)) {
            throw new Exception("Error: Analysis join not in correct format, expected '"+delimiter+"' sign not found");
        }

        OavApexJoin join = new OavApexJoin();

        // The left side of '=' becomes the fact side and the right side the hierarchy side. Both
        // table sources get the schema name as a prefix, while the key columns get only their
        // quotes removed.
        join.setFactSource(schemaBrowse.data.schemaStringName + "." + SQLOperations.removeDoubleQuoteForPrepareStatement( JoinString.getTable1(rawJoin) ));
        join.setFactKeyColumn(SQLOperations.removeDoubleQuoteForPrepareStatement( JoinString.getColumn1(rawJoin)) );
        join.setHierarchySource(schemaBrowse.data.schemaStringName + "." + SQLOperations.removeDoubleQuoteForPrepareStatement( JoinString.getTable2(rawJoin)));
        join.setHierarchyKeyColumn(SQLOperations.removeDoubleQuoteForPrepareStatement( JoinString.getColumn2(rawJoin) ) );
        
        return join;
    }

    /**
     * Each column index from 1 to nf that is flagged as a measure becomes a SUM measure named
     * after its unquoted column, with a data type classification. When no column is flagged, a
     * single COUNT measure with the expression "1", named MEASURE_CALC, is added so the view still
     * has a measure. The fact table is then added to sourcesTableList, which must already have
     * been created by createHierarchies.
     */
    private List<OavApexMeasure> createMeasures() {

        List<OavApexMeasure> measureList = new ArrayList<OavApexMeasure>();

        String factTable = SQLOperations.removeDoubleQuoteForPrepareStatement( autoCubeData.getTableName() );
        for (int i = 1; i <= autoCubeData.nf; i++) {
            if (autoCubeData.measure[i]) {

                String meas = SQLOperations.removeDoubleQuoteForPrepareStatement(autoCubeData.getDimensionColName(i));

                OavApexMeasure measure = new OavApexMeasure();
                measure.setMeasureName(meas);
                measure.setSourceColumn(meas);
                measure.setOwner(schemaBrowse.data.schemaStringName);
                measure.setSource(factTable );
                measure.setAggregateBy("SUM");
                addClassificationToMeasure(measure);

                measureList.add(measure);
            }
        }

        if(measureList.size() == 0) {
            OavApexMeasure measure = new OavApexMeasure();
            measure.setMeasureName("MEASURE_CALC");
            measure.setSourceColumn(null);
            measure.setOwner(schemaBrowse.data.schemaStringName);
            measure.setSource(factTable );
            measure.setAggregateBy("COUNT");
            measure.setExpression("1");
            addClassificationToMeasureless(measure);
            measureList.add(measure);
        }

        
        if (! this.sourcesTableList.contains(factTable))
            this.sourcesTableList.add( factTable );

        return measureList;
    }

    /**
     * Legacy path, used only when debugOld is true. It walks dimensions 1 to dimcnt of the cube
     * data and skips those without generation columns. It looks for an external dimension table
     * joined to the dimension's base column. When one is found and it is not a duplicate, the
     * hierarchy is built from that table. Otherwise it is built from the fact table, using the
     * next fact hierarchy number. Each table used is added to the sources.
     */
    private List<OavApexHierarchy> createHierarchiesNew3() {
		AutoCubeDim acd = null;
    	
		List<OavApexHierarchy> hiers = new ArrayList<OavApexHierarchy>(); // result
    	
		this.sourcesTableList = new ArrayList<String>();
    	
		ArrayList<AutoCubeDim> backendDims = autoCubeData.autoCubeDimList;
           
    	if (backendDims == null) 
        {
            backendDims = generateFactDims();
        }

        this.usedHierarchyNames = new ArrayList<String>();

        List<OavApexHierarchy> newHiers = null;
        
        String tableName;
        int factDimId = 0;
        Table table;
        ArrayList<Table> tables = new ArrayList<Table>();
        newHiers = traverseTableAndGetHierarchies(schema.getTable(autoCubeData.getTableName()));
        for (int dimId = 1; dimId <= autoCubeData.dimcnt; dimId++)// scanning all dims
        {
            table = null;

            ArrayList<Integer> dimGenColumns = autoCubeData.dimGenColumns.get(dimId);
            
            if (dimGenColumns == null || dimGenColumns.size() == 0)
                continue;
            
            int baseColumnId = autoCubeData.dimbase[dimId];
            // The last generation column is taken as the dimension's top column.
            int topColumnId = dimGenColumns.get(dimGenColumns.size() - 1);
            String dimName = autoCubeData.getDimensionName(dimId);
            tableName = autoCubeData.getTableName();
            String topColumnName = autoCubeData.headerText.get(topColumnId);
            acd = autoCubeData.findExternalDim(baseColumnId, joins);
            table = schema.getTable( acd != null? acd.getTableName(): tableName );
            if(table == null)
            	System.out.println("cant ind table " +tableName);
            
            newHiers = null;
            // Reset for every dimension, so TIME only applies when the date-dimension check below
            // sets it.
            hierType = HIER_TYPE_STANDARD;


            System.out.println("** OavCreator->CreateHierarchies(): autoCubeData dimId="+dimId+"/"+autoCubeData.dimcnt+" dim name:"+dimName+" tableName:"+table.getName()+" Creating Hier from " +  (acd == null? "fact" : "dim") + " table");
            
            if(acd != null) 
            {
                if(! acd.isDuplicateDim())
                {
	                	
                    this.dimGenColNameToColType = new HashMap<>();
                    if(acd.getAutoCubeDateDim() != null)
                    {
                        // A date dimension is typed as TIME only when it has generation lists
                        // beyond the empty one at index 0. Each column of generation 1 is then
                        // mapped to its OAV date type.
                        if (acd.dimGenColumns.size() > 1)
                        {
                            hierType = HIER_TYPE_TIME;
                            
                            ArrayList<String> dimColNames = acd.headerText;
                            for (Integer genId : acd.dimGenColumns.get(1))
                                dimGenColNameToColType.put(dimColNames.get(genId), acd.getStringOAVTypeOfDateDimColumn(genId));
                        }
                    }
                    
                    newHiers = debugOld?
                    		processJsonDim(acd, sourcesTableList): processJsonDim(table, dimId-1, tables);
                }
            }
            else 
            {
                ArrayList<String> alternateList = new ArrayList<String>();
                alternateList.add( topColumnName );
                Map<String, Boolean> colContainsNulls = getListOfNullColumns(autoCubeData);
                // Time expansion applies only when the configuration enables it and the base
                // column is one that the cube data marks for time expansion.
                boolean timeExpand = (expandTimeDimensions && autoCubeData.isTimeExpandColumn(baseColumnId));
                
 
                newHiers = debugOld?
                		processJsonDim(tableName, dimName, autoCubeData.attribute, autoCubeData.wasAlias, dimGenColumns, autoCubeData.headerText,
                                		autoCubeData.colNames, this.sourcesTableList, alternateList, null, colContainsNulls, false, timeExpand, false, null) :
                                    		processJsonDim(table, factDimId++, tables);
                
                if (newHiers != null && timeExpand)
                    fixTimeExpansion(newHiers);
                
            }
            
            if ( ! this.sourcesTableList.contains( SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()) )) {
                this.sourcesTableList.add( SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()) );
            }
            if(newHiers !=null)
            {
            	hiers.addAll(newHiers);
            }
        }
        
        return hiers;
    }

    /**
     * Default path. It asks TraverseHierarchies for the column chains that start at the fact
     * table. For each chain it registers the chain's tables as sources, chooses the attribute
     * suffix and hierarchy type, and builds one hierarchy. Time expansion is applied when
     * USE_TIME_EXPANSION is set and the chain's first column is a DATE or TIMESTAMP. Hierarchies
     * whose names were already used come back null and are left out.
     */
    private List<OavApexHierarchy> createHierarchiesNew4() {
    	
		List<OavApexHierarchy> hiers = new ArrayList<OavApexHierarchy>(); // result
    	
		this.sourcesTableList = new ArrayList<String>();
    	          

        this.usedHierarchyNames = new ArrayList<String>();

        List<OavApexHierarchy> newHiers = null;

        String tableName = autoCubeData.getTableName();
        Table table = schema.getTable(tableName);
        Table baseTable = table;
        ArrayList<ArrayList<Column>> snowHierchies = TraverseHierarchies.traverseTableAndGetHierarchies(table);

        debugPrint( snowHierchies );
        
        int dimId = 0;
        for (ArrayList<Column> snowHierachy : snowHierchies )// scanning all hierarchies
        {
            // extract tables and add to sources
            ArrayList<String> chainTables = getTableList(snowHierachy);
            for ( String t : chainTables ) {
                if ( ! this.sourcesTableList.contains( t))
                    this.sourcesTableList.add( t );
            }
            // The dimension name only feeds the progress message: tables are joined with "_", or,
            // for a chain that stays in the fact table, the top column name is used instead (a
            // SALES-only chain ending at REGION gives REGION).
            String dimName = SQLOperations.removeDoubleQuoteForPrepareStatement(generateNameFromSnowHirarchy(snowHierachy));
            String topColumnName = SQLOperations.removeDoubleQuoteForPrepareStatement(snowHierachy.get(snowHierachy.size()-1).getName());
        	if ( dimName.equals(baseTable.getName()) )  // If it's the fact table , use last col name
        		dimName = topColumnName;

        	// tableName never changes inside the loop, so table is always the fact table here, and
        	// its time-dimension flag sets the hierarchy type for every chain.
        	table = schema.getTable(tableName);
            if(table == null)
            	System.out.println("cant ind table " +tableName);
            
            newHiers = null;
            
            hierType = table.isTimeDim() ? HIER_TYPE_TIME : HIER_TYPE_STANDARD;

            System.out.println("** OavCreator->CreateHierarchies(): autoCubeData dimId="+dimId+"/"+autoCubeData.dimcnt+" dim name:"+dimName+" tableName:"+table.getName()+" Creating Hier from " +  (chainTables.size() == 1 ? "fact" : "dim") + " table");
 
            String factTable = table.getName();
            // Chains that touch the fact table get the _ATTR suffix, so their attribute names
            // differ from plain column names; the other chains keep bare names.
            if (  getTableList( snowHierachy).contains(removeDoubleQuotesIfExist(factTable)))
            	currentAttrSuffix = ATTR_SUFFIX_FACT_COLUMNS;
            else
            	currentAttrSuffix = ATTR_SUFFIX_DIM_COLUMNS;
            
            newHiers =  processJsonDim(snowHierachy);
            dimId++;
            // The first column of a chain is its base level, so its data type decides whether the
            // chain is expanded into YEAR, MONTH and DAY.
            String type = snowHierachy.get(0).getType();
            boolean timeExpand = GlobalEnv.getBoolean("USE_TIME_EXPANSION") && (type.equals("TIMESTAMP") || type.equals("DATE") ) ;
            if (newHiers != null && timeExpand)
            	fixTimeExpansion(newHiers);               
    
            // Re-adds the fact table on every pass; the contains check keeps it listed once.
            if ( ! this.sourcesTableList.contains( SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()) )) {
                this.sourcesTableList.add( SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName()) );
            }
            if(newHiers !=null)
            {
            	hiers.addAll(newHiers);
            }
        }        
        return hiers;
    }

    
    /**
     * Prints each chain's distinct tables and then its columns joined by "->". A column on the
     * same table as the previous column is shown with ".." in place of a table name.
     */
    private void debugPrint(ArrayList<ArrayList<Column>> snowHierchies) {
    	System.out.println("------------------------------------");
    	System.out.println("DBG->TraverseHierarchies:");
    	for( ArrayList<Column> hier : snowHierchies )
    	{
    		String arrow = "";
    		Table t = null;
            ArrayList<String> chainTables = getTableList(hier);
            System.out.println("Tables:"+chainTables);
      		for ( Column c  : hier)
    		{
            	String name = arrow +(t == null ? c.getTable().getName(): (t == c.getTable() ? ".." : t.getName())) + "." + c.getName();
            	System.out.print(name);
            	t = c.getTable();
            	arrow = "->";
    		}
      		System.out.println();
    	}
    	System.out.println("------------------------------------");
    }

	/**
	 * Joins the distinct unquoted table names of the chain with "_" in the order first seen:
	 * columns on SALES, SALES, PRODUCTS give "SALES_PRODUCTS". An empty chain gives null.
	 */
	private String generateNameFromSnowHirarchy(ArrayList<Column> snowHierachy) {
		String hierarchyName = null;
		ArrayList<String> tableNames = new ArrayList<String>();
		for(Column c : snowHierachy)
		{
			String tableName = SQLOperations.removeDoubleQuoteForPrepareStatement(c.getTable().getName());
			if(tableNames.contains(tableName) == false)
			{
				tableNames.add(tableName);
				hierarchyName = (hierarchyName == null) ? tableName : hierarchyName + "_" + tableName;
			}
		}
		return hierarchyName;
	}

    /**
     * Same walk as generateNameFromSnowHirarchy but returns the distinct unquoted table names as a
     * list, in chain order.
     */
    private ArrayList<String> getTableList(ArrayList<Column> snowHierachy) {
        ArrayList<String> tableNames = new ArrayList<String>();
        for(Column c : snowHierachy)
        {
            String tableName = SQLOperations.removeDoubleQuoteForPrepareStatement( c.getTable().getName() );
            if ( tableNames.contains(tableName) == false )
            {
                tableNames.add(tableName);
            }
        }
        return tableNames;
    }

	private List<OavApexHierarchy> traverseTableAndGetHierarchies(Table table) {
		ArrayList<ArrayList<Column>> hiers = TraverseHierarchies.traverseTableAndGetHierarchies(table);
		List<OavApexHierarchy> res = new  ArrayList<OavApexHierarchy>(); 
		for(ArrayList<Column> hier : hiers)
		{
			OavApexHierarchy oaHier = new OavApexHierarchy();

		}		
		return res;
	}

   /**
    * Selects the legacy createHierarchiesNew3 path when true; the default false uses
    * createHierarchiesNew4.
    */
   boolean debugOld = false;
   
  /**
   * After building, prints the debug text that the core processJsonDim stored in dbg for each
   * hierarchy.
   */
  private List<OavApexHierarchy> createHierarchies() {

  	List<OavApexHierarchy> res =  null;
  	if (debugOld)	
		   res = createHierarchiesNew3();
  	else
		   res = createHierarchiesNew4();
  	
	printDBG();
	
	return res;
  }
  
  /**
   * Expects exactly one hierarchy with exactly one level, and otherwise logs and leaves the
   * hierarchy unchanged. The single level is split into YEAR, MONTH and DAY levels that read from
   * an expansion view. For example, level ORDER_DATE becomes ORDER_DATE_YEAR, ORDER_DATE_MONTH and
   * ORDER_DATE_DAY, and the view column gets one formatted expansion for each.
   */
  private void fixTimeExpansion(List<OavApexHierarchy> newHiers) {

      // HACK - Time expansion assumes an auto CUBE with only one hierarchy and one level
      if ((newHiers.size() != 1) || (newHiers.get(0).getLevelsDetails().getHierLevels().size() != 1)) {
      	System.out.println("ERROR: Time expansion heirarchy analysis should only contain one hierarchy and one level");
          return;
      }

      for(OavApexHierarchy hier : newHiers) {
      	
      	String viewName = projectName + _EXPAND;
      	// The view is created once and shared by later calls; its base source is the first source
      	// of the first hierarchy expanded.
      	if (hierSourceView == null) {
      		hierSourceView = new OavApexView();
          	hierSourceViewSourceName = hier.getSource().get(0);
          	hierSourceView.setViewOwner(schemaBrowse.data.schemaStringName);
          	hierSourceView.setViewName(viewName);
          	hierSourceView.setColumns(new ArrayList<OavApexViewColumn>());
      	}

          OavApexViewColumn viewCol = new OavApexViewColumn();
          viewCol.setExpansion(new ArrayList<OavApexViewExpansion>());
          OavApexHierLevel hierOrigLevel = hier.getLevelsDetails().getHierLevels().get(0);
          // The copies are taken before the original is renamed, so each copy still carries the
          // bare level name that convertExpandedTimeLevel extends with MONTH or YEAR.
          OavApexHierLevel hierYearLevel = new OavApexHierLevel(hierOrigLevel);
          OavApexHierLevel hierMonthLevel = new OavApexHierLevel(hierOrigLevel);
          // The hierarchy name, captured before any change, becomes the view column's source
          // column.
          String origHierSourceColName = hier.getHierName();

          // Expansions are added to the view column in the order DAY, MONTH, YEAR, each with its
          // date format.
          convertExpandedTimeLevel(hierOrigLevel, "DAY", "DD-MON-YYYY", viewCol, viewName );
          convertExpandedTimeLevel(hierMonthLevel, "MONTH", "MON-YYYY",  viewCol, viewName );
          convertExpandedTimeLevel(hierYearLevel, "YEAR", "YYYY", viewCol, viewName );

          // Put before the original, so the levels run YEAR, MONTH, DAY, top first as in every hierarchy.
          hier.getLevelsDetails().getHierLevels().add(0, hierMonthLevel);
          hier.getLevelsDetails().getHierLevels().add(0, hierYearLevel);
          viewCol.setSourceColumn(origHierSourceColName);
          hierSourceView.getColumns().add( viewCol );
      }

  }

  /**
   * Renames the level to its name plus the element, so ORDER_DATE becomes ORDER_DATE_MONTH. It
   * adds a matching expansion with the given date format to the view column and points the key and
   * every member column at that name plus the suffix. The level must already have one key
   * attribute and a first level attribute, as createLevelAttrDetails builds them.
   */
  private void convertExpandedTimeLevel(OavApexHierLevel hierLevel,
          String expandedElement, String format, OavApexViewColumn viewCol, String viewName) {
  	
      String levelName = hierLevel.getLevelName();
      String levelFullName = SQLOperations.removeDoubleQuoteForPrepareStatement(levelName) + "_" + expandedElement;
      hierLevel.setLevelName(levelFullName);
      
      OavApexViewExpansion expansion = new OavApexViewExpansion();
      expansion.setFormat(format);
      expansion.setName(levelFullName);

      viewCol.getExpansion().add(expansion);
      
      // For a fact chain the attribute name gets _ATTR, as in ORDER_DATE_MONTH_ATTR; every member
      // column and the key point at this name.
      String attrName = SQLOperations.removeDoubleQuoteForPrepareStatement(levelFullName) + currentAttrSuffix; 
  	hierLevel.setSortColumn(attrName);
  	hierLevel.setMemberNameColumn(attrName);
  	hierLevel.setMemberDescriptionColumn(attrName);
  	hierLevel.setMemberCaptionColumn(attrName);

  	// Replaces the single key attribute copied from the original level with the expanded name.
  	hierLevel.getLevelKeyAttribute().remove(0);
  	hierLevel.getLevelKeyAttribute().add(attrName);
  	
  	// change hierLevelAttribute for TIME at current hirLevel
  	hierLevel.getLevelAttrsDetails().getHierLevelAttributes().get(0).setSource(SQLOperations.removeDoubleQuoteForPrepareStatement(viewName)); 
  	hierLevel.getLevelAttrsDetails().getHierLevelAttributes().get(0).setSourceColumn(levelFullName);
  	hierLevel.getLevelAttrsDetails().getHierLevelAttributes().get(0).setAttrName(attrName);
  	// New CAPTION and DESCRIPTION, since the copied levels share the original's classifications.
  	addClassificationToLevelAttribute(hierLevel.getLevelAttrsDetails().getHierLevelAttributes().get(0));

  }

  /**
   * Builds one AutoCubeDim per non-empty generation list of the fact table, skipping list 1 (the
   * measures). Each one reuses the fact table's header and attribute arrays. Its generation lists
   * hold an empty list at index 0 and the real generations at index 1, matching
   * processJsonDim(AutoCubeDim, ...), which starts at index 1. It is named after the header of its
   * first generation column.
   */
  private ArrayList<AutoCubeDim> generateFactDims() {
  	
      ArrayList<AutoCubeDim> factDims = new ArrayList<AutoCubeDim>();

      int dimNumber = 0;
      for(ArrayList<Integer> dimGenerations : autoCubeData.dimGenColumns) {
          dimNumber++;
          if (dimNumber == 1 || dimGenerations.size() == 0) // skip the first 'measures' dim
              continue;

          AutoCubeDim dim = new AutoCubeDim();
          dim.setTableName(autoCubeData.getTableName());
          dim.headerText = autoCubeData.headerText;
          dim.dimGenColumns = new ArrayList<ArrayList<Integer>>();
          dim.dimGenColumns.add(new ArrayList<Integer>());
          dim.dimGenColumns.add(dimGenerations);
          dim.attribute = autoCubeData.attribute;
          dim.dimName = autoCubeData.headerText.get(dimGenerations.get(0));

          factDims.add(dim);
      }

      return factDims;
  }

  /**
   * Builds one hierarchy per non-empty generation list of an external dimension, starting at index
   * 1. When an essbase top member name is known, hierarchy i gets the suggested name
   * "<member>_H<i>". When the dimension has a foreign key, the alternate key list starts with the
   * dimension's key column from the join.
   */
  private List<OavApexHierarchy> processJsonDim(AutoCubeDim acd, List<String> sourcesList) {
  	
      // get columns alternateList (where relevant) - this is only once for this dim, not per gen
      ArrayList<String> alternateList = null;
      if (acd.FKColumnNumber[0] > 0) {
          // need to find the alternte keys (if exists)
          String joinStr = acd.getDimJoin();
          int fKId = schemaBrowse.data.findFKId(acd.getDimJoin());
          String dimTable = JoinString.getTable2(joinStr);
          String dimKey = JoinString.getColumn2(joinStr);

          if (fKId >= 0)
          {
              alternateList = new ArrayList<String>();
              alternateList.add( SQLOperations.removeDoubleQuoteForPrepareStatement(dimKey) );
              if (schemaBrowse.data.fk[fKId].getAlternateList() != null) {
                  for(String str : schemaBrowse.data.fk[fKId].getAlternateList()) {
                      // Alternate entries whose text ends with ".<dimTable>" contribute the part
                      // before their first dot. For example, "CUST_CODE.CUSTOMERS" adds CUST_CODE
                      // when dimTable is CUSTOMERS, unless it is already listed.
                      if (str.endsWith("." + dimTable)) {
                          String columnName = str.substring(0,str.indexOf("."));
                          columnName = SQLOperations.removeDoubleQuoteForPrepareStatement(columnName);
                          if (!alternateList.contains(columnName))
                              alternateList.add(columnName);
                      }
                  }
              }
          }
      }

      List<OavApexHierarchy> allHiers = new ArrayList<OavApexHierarchy>();
      for (int i = 1; i<acd.dimGenColumns.size(); i++) // scanning all generations (dimension levels) and generating hierarchy from each generation
      {
          if (acd.dimGenColumns.get(i).size() == 0)
              continue;

          String essbaseSuggestedHierName = (acd.essbaseTopDimensionMemberName == null)? null : acd.essbaseTopDimensionMemberName + "_H" + i;
          Map<String, Boolean> colContainsNulls = getListOfNullColumns(acd);
          System.out.println("*** OavCreator->processJsonDim() loop i="+i+"/"+acd.dimGenColumns.size()+" current dimGenColumns are:"+ acd.dimGenColumns.get(i).toString());
          List<OavApexHierarchy> currentHiers = processJsonDim(acd.getTableName(), acd.getDimName(), acd.attribute, acd.wasAlias,
                                                                      acd.dimGenColumns.get(i), acd.headerText, acd.colNames, sourcesList,
                                                                      alternateList, essbaseSuggestedHierName, colContainsNulls, true, false, acd.isCompositeJoin(), acd.getDimJoin());
          if(currentHiers != null)
          {
              allHiers.addAll(currentHiers);
              System.out.println("*** OavCreator->processJsonDim() allHiers size="+allHiers.size());
          }
      }

      return allHiers;
  }

  /**
   * Maps each non-empty header name to whether the column holds nulls; a name that appears twice
   * keeps its last flag. processJsonDim uses the flags as level skip flags.
   */
  private Map<String, Boolean> getListOfNullColumns(AutoCubeDim acd)
	{
		Map<String, Boolean> colContainsNulls = new HashMap<String, Boolean>();
		for (String colName : acd.headerText)
		  {
			  if ( colName != null && ! colName.isEmpty())
				  colContainsNulls.put(colName, acd.isColumnWithNulls(colName));
		  }
		
		return colContainsNulls;
	}

  /**
   * Same mapping as the AutoCubeDim overload, but taken from the fact table's cube data.
   */
  private Map<String, Boolean> getListOfNullColumns(AutoCubeData acd)
	{
		Map<String, Boolean> colContainsNulls = new HashMap<String, Boolean>();
		for (String colName : acd.headerText)
		  {
			  if ( colName != null && ! colName.isEmpty())
				  colContainsNulls.put(colName, acd.isColumnWithNulls(colName));
		  }
		
		return colContainsNulls;
	}

  
  
  /**
   * Array-based front end to the core processJsonDim. It creates a hierarchy owned by the analyzed
   * schema with a single table source, registers that table in sourcesList, and collects the key
   * columns, attributes and aliases from the index arrays. It returns null when the dimension
   * yields no key column.
   */
  private List<OavApexHierarchy> processJsonDim(String rawTableName, String dimName, int[] attribute, int[] wasAlias,
          ArrayList<Integer> dimGenColumns, ArrayList<String> headerText, ArrayList<String> colNames, List<String> sourcesList, 
          ArrayList<String> alternateList, 
          String essbaseSuggestedHierName,
          Map<String, Boolean> colContainsNulls,
          boolean dimFromDimTable,
          boolean expand,
          boolean isCompositeDim, 
          String dimFactJoinString) 
  {
  	List<OavApexHierarchy> hiers = new ArrayList<OavApexHierarchy>();
  	
      OavApexHierarchy hier = new OavApexHierarchy();

  	String lastLevelName = "";

      hier.setOwner(schemaBrowse.data.schemaStringName);
      String tableName = SQLOperations.removeDoubleQuoteForPrepareStatement(rawTableName);
      hier.setSource(tableName );
      if ( ! sourcesList.contains( tableName )) {
          sourcesList.add( tableName );
      }

      OavApexLevelsDetails levelsDetails = new OavApexLevelsDetails();
      hier.setLevelsDetails(levelsDetails);
      List<OavApexHierLevel> hierLevels = new ArrayList<OavApexHierLevel>();
      levelsDetails.setHierLevels(hierLevels);

      ArrayList<String> keyColumnsStartWithBase = new ArrayList<String>();
      ArrayList<Column> columnsStartWithBase = null;
      
      HashMap<String, String> attribsOfLevel  = new HashMap<String, String>();
      HashMap<String, ArrayList<String>> aliasesOfColumn = new  HashMap<String, ArrayList<String>>();
 

      // keyColumnsStartWithBase: a list containing all the relevant dimension colum names (low to high), and:
      // columnsStartWithBase: null
      // attribsOfLevel: For each eky column in keyColumnsStartWithBase, a comma list separated string containing its attribute columns (e.g. "beer, wine")
      // aliasesOfColumn: For each eky column in keyColumnsStartWithBase, a list of alias columns
     
      getKeyColumnsOfDim( attribute, wasAlias, dimGenColumns, headerText, colNames, 
              keyColumnsStartWithBase, attribsOfLevel, aliasesOfColumn);

      if (keyColumnsStartWithBase.size() == 0)
          return null;

     return processJsonDim(essbaseSuggestedHierName, colContainsNulls, dimFromDimTable, 
    		 hiers, hier, lastLevelName, tableName, hierLevels, 
    		 keyColumnsStartWithBase, columnsStartWithBase, 
    		 attribsOfLevel, aliasesOfColumn, null);
  }

  /**
   * Table-based front end. Null flags come from the table's columns, and a non-fact table counts
   * as a dimension table. The requested hierarchy number is clamped: with 3 hierarchies, hierNum 5
   * becomes 2, and with none it becomes 0. The method returns null when getKeyColumnsOfDim finds
   * no hierarchy at that number.
   */
  private List<OavApexHierarchy> processJsonDim(Table table, int hierNum, ArrayList<Table> tables) 
  {
      String essbaseSuggestedHierName = null; // currently null
      Map<String, Boolean> colContainsNulls = new HashMap<String, Boolean>();
      for( Column c : table.getColumns()){
          colContainsNulls.put(c.getName(),c.getContainsNulls());
      }
      boolean dimFromDimTable = !table.isFact();

  	List<OavApexHierarchy> hiers = new ArrayList<OavApexHierarchy>();
  	
      OavApexHierarchy hier = new OavApexHierarchy();

      hier.setOwner(table.getSchema().getName());
  	String lastLevelName = "";

  	String tableName = SQLOperations.removeDoubleQuoteForPrepareStatement(table.getName());
      hier.setSource(tableName );

      OavApexLevelsDetails levelsDetails = new OavApexLevelsDetails();
      hier.setLevelsDetails(levelsDetails);
      List<OavApexHierLevel> hierLevels = new ArrayList<OavApexHierLevel>();
      levelsDetails.setHierLevels(hierLevels);

      ArrayList<String> keyColumnsStartWithBase = new ArrayList<String>();
      ArrayList<Table> tables2 = new ArrayList<Table>();
      // getSnowFlakeHierarchies receives a new list holding the same tables, rather than the
      // caller's list object.
      for ( Table t : tables)
      {
    	  tables2.add(t);
      }
      ArrayList<ArrayList<Column>> hierarchiesToCheck = analyzeSnowFlake?
    		  table.getSnowFlakeHierarchies(tables2) : table.getHierarchies();
      hierNum =  Math.min(hierNum, Math.max(hierarchiesToCheck.size()-1, 0));
      
      ArrayList<Column> columnsStartWithBase = null;
      
      HashMap<String, String> attribsOfLevel  = new HashMap<String, String>();
      HashMap<String, ArrayList<String>> aliasesOfColumn = new  HashMap<String, ArrayList<String>>();
      
      List<OavApexHierarchy> res = null;
	  if (getKeyColumnsOfDim( table, hierNum, keyColumnsStartWithBase, attribsOfLevel, aliasesOfColumn))
	  {
		 res = processJsonDim(essbaseSuggestedHierName, colContainsNulls, dimFromDimTable, 
				 hiers, hier, lastLevelName, tableName, hierLevels, 
				 keyColumnsStartWithBase, columnsStartWithBase, 
				 attribsOfLevel, aliasesOfColumn, null);
	  }

	  return res;
  }
  
  /**
   * Main-path front end for one chain from TraverseHierarchies. The owner comes from the first
   * column's table schema, the sources are all the chain's distinct tables, and tableName is the
   * first table. A chain counts as a dimension when it spans more than one table or starts outside
   * the fact table. Multi-table chains get their joined table names as the suggested hierarchy
   * name, for example SALES_PRODUCTS.
   */
  private List<OavApexHierarchy> processJsonDim(ArrayList<Column> snowFlakeHierarchy ) 
  {
      String essbaseSuggestedHierName = null; // currently null
      Map<String, Boolean> colContainsNulls = new HashMap<String, Boolean>();
      for( Column c : snowFlakeHierarchy){
          colContainsNulls.put(c.getName(),c.getContainsNulls());
      }

  	List<OavApexHierarchy> hiers = new ArrayList<OavApexHierarchy>();
  	
    OavApexHierarchy hier = new OavApexHierarchy();

  	hier.setOwner(snowFlakeHierarchy.get(0).getTable().getSchema().getName());
	  	String lastLevelName = "";
	
	  	String tableName = SQLOperations.removeDoubleQuoteForPrepareStatement(snowFlakeHierarchy.get(0).getTable().getName());
      hier.setSource(getTableList( snowFlakeHierarchy));
      OavApexLevelsDetails levelsDetails = new OavApexLevelsDetails();
      hier.setLevelsDetails(levelsDetails);
      List<OavApexHierLevel> hierLevels = new ArrayList<OavApexHierLevel>();
      levelsDetails.setHierLevels(hierLevels);

      ArrayList<String> keyColumnsStartWithBase = new ArrayList<String>();
      ArrayList<Column> columnsStartWithBase = null;
      
      HashMap<String, String> attribsOfLevel  = new HashMap<String, String>();
      HashMap<String, ArrayList<String>> aliasesOfColumn = new  HashMap<String, ArrayList<String>>();
      
      boolean dimFromDimTable = (
    		  	countTablesInHierarchy(snowFlakeHierarchy) > 1 ||
    		  	( ! snowFlakeHierarchy.get(0).getTable().isFact() ) );

      getKeyColumnsOfDim( snowFlakeHierarchy, keyColumnsStartWithBase, attribsOfLevel, aliasesOfColumn);
	  if (countTablesInHierarchy(snowFlakeHierarchy) >1) 
	  {
		  essbaseSuggestedHierName = generateNameFromSnowHirarchy(snowFlakeHierarchy);
	  }
	  
      return processJsonDim(essbaseSuggestedHierName, colContainsNulls, dimFromDimTable, 
    		  hiers, hier, lastLevelName, tableName, hierLevels, 
    		  keyColumnsStartWithBase, columnsStartWithBase, 
    		  attribsOfLevel, aliasesOfColumn, snowFlakeHierarchy);
  }
  /**
   * Counts distinct Table objects, so a chain that stays in one table gives 1.
   */
  private int countTablesInHierarchy(ArrayList<Column> snowFlakeHierarchy) {
	  HashSet<Table> tables = new HashSet<Table>();
	  for( Column c : snowFlakeHierarchy){
          tables.add(c.getTable());
      }
	return tables.size();
}

  /**
   * Debug text per hierarchy, keyed by its first key column; a later hierarchy with the same base
   * column replaces the earlier entry.
   */
  HashMap<String, String> dbg = new HashMap<String, String>(); 
  
  private void printDBG() {
	  Set<String> list = dbg.keySet();
	  for(String key : list)
	  {
		 System.out.println( dbg.get(key));
	  }
}

/**
 * Core builder shared by every front end. Each column of the chain (base first) becomes a level,
 * named after the unquoted column, with its key and member name set to the column plus the current
 * suffix. A level is marked as skipped when its column holds nulls, and gets its alias and
 * attribute columns. The levels are then reversed so the top comes first, and the hierarchy is
 * named, classified and recorded. It returns null when the chosen name was already used.
 */
private List<OavApexHierarchy> processJsonDim(
		  String essbaseSuggestedHierName,
		  Map<String, Boolean> colContainsNulls,
		  boolean dimFromDimTable,
		  List<OavApexHierarchy> hiers,
		  OavApexHierarchy hier,
		  String lastLevelName,
		  String tableName,
		  List<OavApexHierLevel> hierLevels,
		  ArrayList<String> keyColumnsStartWithBase,
		  ArrayList<Column> columnsStartWithBase,
		  HashMap<String, String> attribsOfLevel,
		  HashMap<String, ArrayList<String>> aliasesOfColumn,
		  ArrayList<Column> snowFlakeHierarchy) 
  {
	String dbgStr = "----------------------------------------------------\n";
	dbgStr += "dimFromDimTable:"+(dimFromDimTable? "dim" : "fact")+"\n";
  	dbgStr += "essbaseSuggestedHierName:"+(essbaseSuggestedHierName)+"\n";
  	dbgStr += "keyColumnsStartWithBase:"+keyColumnsStartWithBase.toString()+"\n";
  	dbgStr += "columnsStartWithBase"+(columnsStartWithBase!=null? columnsStartWithBase.toString() : "null" )+"\n";
  	dbgStr += "attribsOfLevel:"+attribsOfLevel.toString()+"\n";
  	dbgStr += "aliasesOfColumn:"+aliasesOfColumn.toString()+"\n";
  	// keyColumnsStartWithBase must hold at least one name, because its first entry keys the debug
  	// text.
  	dbg.put(keyColumnsStartWithBase.get(0), dbgStr);
  	
  	ArrayList<String> levelColumnsFromBase = new ArrayList<String>();
  	
	Column baseColumn = null;
	int columnsStartWithBaseId = 0;
	ArrayList<String> hierarchyColumnNameList = new ArrayList<String>();
	for( Column hierColumn : snowFlakeHierarchy ) {
		hierarchyColumnNameList.add(hierColumn.getName());
	}
  	for( Column hierColumn : snowFlakeHierarchy )
  	{
		String hierColumnName = SQLOperations.removeDoubleQuoteForPrepareStatement(hierColumn.getName());
        if(columnsStartWithBase != null)
        {
        	baseColumn = columnsStartWithBase.get(columnsStartWithBaseId++);
        }

	    OavApexHierLevel hierLevel = new OavApexHierLevel();
        lastLevelName = hierColumnName;
      	hierLevel.setLevelName(hierColumnName);
      	// The table is looked up by the hierarchy's first table name for every level. When that
      	// table is a time dimension, the level takes its column's semantic type, and the shared
      	// hierType becomes TIME for this hierarchy.
      	Table table = schema.getTable(tableName);
      	if(table != null && table.isTimeDim())
      	{
  	    	hierType = HIER_TYPE_TIME;
      		Column column =  table.getColumn(hierColumnName);
      		String levelType = ( column != null ? column.getSemanticType() : null );
          	hierLevel.setLevelType(levelType);
      	}
      	else
      	{
          	hierLevel.setLevelType(null);
      	}
      	// A column missing from the null map counts as having no nulls, so its level is not
      	// skipped.
      	boolean skipThisLevel = colContainsNulls.get(hierColumnName) == null ? false : colContainsNulls.get(hierColumnName);
      	hierLevel.setSkipLevel(skipThisLevel);

      	List<String> hierColumnList = new ArrayList<String>();
      	
      	hierColumnList.add( hierColumnName + this.currentAttrSuffix);
          
          hierLevel.setLevelKeyAttribute(hierColumnList);
          hierLevel.setMemberNameColumn(hierColumnName + this.currentAttrSuffix);

          hierLevels.add(hierLevel);

          OavApexLevelAttrsDetails levelAttrsDetails = new OavApexLevelAttrsDetails();
          List<OavApexHierLevelAttribute> hierLevelAttributes = new ArrayList<OavApexHierLevelAttribute>();
          levelAttrsDetails.setHierLevelAttributes(hierLevelAttributes);
          hierLevel.setLevelAttrsDetails(levelAttrsDetails  );

          // fill the alternate list (if needed)
          String snowTableName = (hierColumn == null? tableName : hierColumn.getTable().getName());
          // Alias attributes are added first, then the level's own column, then its other
          // attributes, in that order within the level's attribute list.
          this.fillAlternateList( snowTableName, aliasesOfColumn, hierColumnName, hierLevel, hierLevelAttributes );

          // add attribs
          OavApexHierLevelAttribute hierLevelAttribute = createLevelAttrDetails(hierColumnName, snowTableName);

          hierLevelAttributes.add(hierLevelAttribute);

          if (attribsOfLevel.containsKey(hierColumnName) && attribsOfLevel.get(hierColumnName) != null) 
          {
              String attrCommaString = attribsOfLevel.get(hierColumnName);
              if (attrCommaString!=null && !attrCommaString.isEmpty()) 
              {
                  for(String attr : attrCommaString.split(",")) 
                  {
                	  // An attribute is skipped when it is one of this column's aliases, already
                	  // added by fillAlternateList, or when it shares a name with any column of
                	  // the chain, whose level already uses that name.
                	  if (   (aliasesOfColumn.get(hierColumnName) == null || 
                			  ! aliasesOfColumn.get(hierColumnName).contains(attr))	)
                	  {
                		  if( hierarchyColumnNameList.contains(attr))
                		  {
      	                	System.out.println("Warrning: Attribute "+attr+" skipped since same name exists at a different level");
                		  }
                		  else
                		  {
                			  hierLevelAttribute = createLevelAttrDetails(attr, snowTableName);
                			  hierLevelAttributes.add(hierLevelAttribute);
                		  }
                	  }
                  }
              }
          }
          levelColumnsFromBase.add(hierColumnName);
      }
      // Records this table's level columns, base first, for tupleManager's later cache-tuple
      // merging.
      tupleManager.addNewTableLevels(tableName, levelColumnsFromBase);
      // Levels were collected base-first; the reversal puts them top-first, so a DAY, MONTH, YEAR
      // chain gives YEAR, MONTH, DAY.
      Collections.reverse(hierLevels);

      String hierName;
      // A dimension hierarchy takes the suggested name, or else the table name. A fact hierarchy
      // takes the name of its top, last-visited column.
      if (dimFromDimTable) {
          hierName = (essbaseSuggestedHierName==null)? tableName : essbaseSuggestedHierName;
      } else {
          hierName = lastLevelName!=null? lastLevelName : essbaseSuggestedHierName;
      }

      
      // Two chains that resolve to the same name, such as two paths ending at the same top column,
      // keep only the first; callers check for the null.
      if ( usedHierarchyNames.contains(hierName)) { // handling multiple dim to same fact
          System.out.println("===>> " + hierName + " already exists");
          return null;
      }
      usedHierarchyNames.add(hierName);

      hier.setHierName(hierName);
	  hier.setHierType(hierType);
	  
      // add classification to hier if needed
      addClassificationToHier(hier);

      // add tables, columns, hierarchies and levels to map only once per generation (if hier was not null)
      addHierLevelsToTableColMap(hier);

      hiers.add(hier);

	  return hiers;
}

/**
 * add the H&L that were created to the map   
 */
private void addHierLevelsToTableColMap(OavApexHierarchy hier) 
{
	if (hier.getLevelsDetails() == null ) return;
	
	for(OavApexHierLevel level : hier.getLevelsDetails().getHierLevels())
	{
		OavApexHierLevelAttribute levelAttr = level.getLevelAttrsDetails().getHierLevelAttributes().get(0);
		String table = levelAttr.getSource();
		String col = levelAttr.getSourceColumn();
		tableDotColToHierLevelMap.put(table+"."+col, new HierAndLevel(hier.getHierName() , level.getLevelName()));

		System.out.println("Added to tableDotColToHierLevelMap: "+table+"."+col+" : " +hier.getHierName()+","+level.getLevelName());
	}
}

private void addClassificationToLevelAttribute(OavApexHierLevelAttribute hierLevelAttribute) 
{
	// CAPTION and DESCRIPTION both take the attribute name, so the attribute name must be set
	// before this is called; any earlier classification list is replaced.
	OavApexClassification classification1 = new OavApexClassification("CAPTION", hierLevelAttribute.getAttrName());
    OavApexClassification classification2 = new OavApexClassification("DESCRIPTION", hierLevelAttribute.getAttrName());

    hierLevelAttribute.setClassifications(addClassificationIfNeeded(classification1, classification2));
}

private void addClassificationToHier(OavApexHierarchy hier) 
{
	// CAPTION and DESCRIPTION both take the hierarchy name, which must already be set.
	OavApexClassification classification1 = new OavApexClassification("CAPTION", hier.getHierName());
    OavApexClassification classification2 = new OavApexClassification("DESCRIPTION", hier.getHierName());

    hier.setClassifications(addClassificationIfNeeded(classification1, classification2));
}

private void addClassificationToMeasure(OavApexMeasure measure) 
{
    // The data type is looked up by the measure's source table and its column in Oracle double
    // quotes, and it becomes the first classification.
    String measureColumnType = schemaBrowse.data.getColumnType(measure.getSource(), SQLOperations.addDoubleQuoteForOracle(measure.getSourceColumn()));

    OavApexClassification classification0 = new OavApexClassification("AVX_DATA_TYPE", measureColumnType);
    OavApexClassification classification1 = new OavApexClassification("CAPTION", measure.getMeasureName());
    OavApexClassification classification2 = new OavApexClassification("DESCRIPTION", measure.getMeasureName());

    measure.setClassifications(addClassificationIfNeeded(classification0, classification1, classification2));
}

private void addClassificationToMeasureless(OavApexMeasure measure) 
{
	schemaBrowse.data.getColumnType(measure.getSource(), SQLOperations.addDoubleQuoteForOracle(measure.getSourceColumn()));

    // The data type is always NUMBER, since the measure is a count with no source column.
    OavApexClassification classification0 = new OavApexClassification("AVX_DATA_TYPE", "NUMBER");
    OavApexClassification classification1 = new OavApexClassification("CAPTION", measure.getMeasureName());
    OavApexClassification classification2 = new OavApexClassification("DESCRIPTION", measure.getMeasureName());

    measure.setClassifications(addClassificationIfNeeded(classification0, classification1, classification2));
}

private List<OavApexClassification> addClassificationIfNeeded(OavApexClassification classification1, OavApexClassification classification2) {
    return addClassificationIfNeeded(classification1, classification2, null);
}

  /**
   * Returns the given classifications in argument order, leaving out nulls; the two-argument
   * overload passes null as the third.
   */
  private List<OavApexClassification> addClassificationIfNeeded(OavApexClassification classification1, OavApexClassification classification2, OavApexClassification classification3) {
      List<OavApexClassification> classifications = new ArrayList<OavApexClassification>();
      if (classification1 != null) {
          classifications.add(classification1);
      }
      if (classification2 != null) {
          classifications.add(classification2);
      }
      if (classification3 != null) {
          classifications.add(classification3);
      }

      return classifications;
  }

  /**
   * When the column has aliases, the level's alternate key attributes become the alias names plus
   * the current suffix. Each alias also becomes a level attribute read from tableName and is
   * recorded as "table.alias" in aliasColumns.
   */
  private void fillAlternateList(String tableName,  HashMap<String, ArrayList<String>> aliasesOfLevel,
		  String hierColumn, OavApexHierLevel hierLevel, List<OavApexHierLevelAttribute> hierLevelAttributes ) 
  {
      if(aliasesOfLevel.containsKey(hierColumn) && aliasesOfLevel.get(hierColumn) != null)
      {
          hierLevel.setLevelAlternateKeyAttribute(addUnderscoreAttrSufixToList(aliasesOfLevel.get(hierColumn)));
          for( String alias :  aliasesOfLevel.get(hierColumn))
          {
        	  aliasColumns.add(tableName + "." + alias);
        	  hierLevelAttributes.add(createLevelAttrDetails(alias, tableName));
          }
      }
  }

  /**
   * Returns a new list with the current suffix appended to each name, so [CODE] gives [CODE_ATTR]
   * for a fact chain; the input list is left unchanged.
   */
  private ArrayList<String> addUnderscoreAttrSufixToList(ArrayList<String> arrayList)
	{
		ArrayList<String> retVal = new ArrayList<String>();
		for(String s : arrayList )
		{
			retVal.add( s + this.currentAttrSuffix );
		}
		return retVal;
	}

  private OavApexHierLevelAttribute createLevelAttrDetails(String columnName, String tableName) 
  {
          OavApexHierLevelAttribute hierLevelAttribute = new OavApexHierLevelAttribute();

          // The name is set before the classifications are added, because
          // addClassificationToLevelAttribute copies it into CAPTION and DESCRIPTION.
          hierLevelAttribute.setAttrName( SQLOperations.removeDoubleQuoteForPrepareStatement(columnName) + this.currentAttrSuffix);
          addClassificationToLevelAttribute(hierLevelAttribute);
          hierLevelAttribute.setSourceColumn(SQLOperations.removeDoubleQuoteForPrepareStatement(columnName));
          hierLevelAttribute.setOwner(schemaBrowse.data.schemaStringName);
          hierLevelAttribute.setSource( SQLOperations.removeDoubleQuoteForPrepareStatement(tableName));

          return hierLevelAttribute;
  }

  /**
   * debug print 
   */
  private void debugPrintTableDotColToHierLevelMap() {

	  System.out.println("tableDotColToHierLevelMap:");
	  int i=1;
	  for( String key : tableDotColToHierLevelMap.keySet() )
	  {
		  HierAndLevel hierLevel = tableDotColToHierLevelMap.get(key);
		  System.out.printf("%d) [%s][Hier-Level: %s-%s]\n", i++, key, hierLevel.hierName, hierLevel.levelName);
		  
	  }
  }
  
  /**
   * For every column not marked join-only, each query hash that produced it adds (table, column)
   * to the tuple for that hash. A fact column is replaced by the dimension column it joins to, and
   * it is skipped when there is no such column or when that column also belongs to a fact table.
   * Without a schema, no caches are made. The tuples are then printed and deduplicated.
   */
  private void prepareCacheMap() {
  	
      System.out.println("\nCreating caches");
      if (schema == null)
          return;
      
      for(Table table : schema.getTables()) {
          for(Column col : table.getColumns()) {
              if (!col.isJoinOnly()) {
                  for(Integer queryHash : col.getGeneratedByQuery().keySet()) {
                	  boolean colIsFactWithNoJoin = false;
                      String tName = removeDoubleQuotesIfExist(table.getName());
                      String cName = removeDoubleQuotesIfExist(col.getName());

                      // For example, fact column SALES.PROD_ID joined to PRODUCTS.PROD_ID is
                      // recorded as PRODUCTS with level PROD_ID.
                      if(table.isFact()) {
                          Column dimJoinedCol = col.getDimColumnIfJoin();
                          if (dimJoinedCol == null || dimJoinedCol.getTable() == null)
                              continue;
                          
                          tName = removeDoubleQuotesIfExist(dimJoinedCol.getTable().getName());
                          cName = removeDoubleQuotesIfExist(dimJoinedCol.getName());
                          if (dimJoinedCol.getTable().isFact())
                        	  colIsFactWithNoJoin = true;
                      }
                      if (colIsFactWithNoJoin)
                    	  continue;
                      
                      // The table name is passed in the hierarchy position and the column name in
                      // the level position of the tuple.
                      addToCacheTuples(tName, cName, queryHash);
                  }
              }
          }
      }
      tupleManager.print();
      cleanupCachesFromDuplicates();
  }

  /**
   * Rebuilds the map keyed by the tuple name read as an integer. Tuple names are the query hash
   * strings set in addToCacheTuples, so keys normally stay the same. A non-numeric name goes
   * under key 0, where a later one replaces an earlier one. Tuples that existsInList matches
   * against one already kept are dropped, and which one survives depends on HashMap order.
   */
  private void cleanupCachesFromDuplicates() {
	  HashMap<Integer, OavApexCacheTuple> cachesNew = new HashMap<Integer, OavApexCacheTuple>();
	 
	  for(Integer queryHash : caches.keySet()) {
		  OavApexCacheTuple tuple = caches.get(queryHash);
		  if ( ! tuple.existsInList(cachesNew) )
		  {
			  Integer tupleNumber;
			  try {
				  tupleNumber = Integer.valueOf(tuple.getTupleName());
			  } catch (NumberFormatException e) {
				  tupleNumber = 0;
			  }
			  cachesNew.put(tupleNumber, tuple);
		  }
	  }
	  caches = cachesNew;
	  
  }
  
  /**
   * The first time a query hash is seen, a tuple named after the hash's decimal text is created
   * with this entry. Later entries for the same hash are added when the tuple has no entry for
   * that hierarchy yet. Otherwise tupleManager may replace the existing entry with this level when
   * it is lower.
   */
  private void addToCacheTuples(String hier, String level, Integer queryHash) {

      OavApexCacheTuple oavApexCacheTuple = caches.get(queryHash);

      String cleanLevel = removeDoubleQuotesIfExist(level);
      OavApexCacheHierLevel cacheHierLevel = new OavApexCacheHierLevel( hier, cleanLevel);
      if (oavApexCacheTuple == null) 
      {
    	  ArrayList<OavApexCacheHierLevel> hierLevelList = new ArrayList<OavApexCacheHierLevel>();
          hierLevelList.add( cacheHierLevel );
          oavApexCacheTuple = new OavApexCacheTuple();
          oavApexCacheTuple.setCacheTuple(queryHash.toString(), hierLevelList);
          caches.put(queryHash, oavApexCacheTuple);
          
          System.out.println("addToCacheTuples: CREATING NEW TUPLE (" + queryHash  +   ") and adding to it"+
                  "(hier="+hier+" level="+level +")" );
      } 
      else 
      {
          List<OavApexCacheHierLevel> hierLevelList = oavApexCacheTuple.getCacheTuple();
          if ( ! tupleManager.hierExistsInTuple(hier, hierLevelList) ) 
          {
              hierLevelList.add(cacheHierLevel);
              System.out.println("addToCacheTuples: ADDING TO EXISTING TUPLE (" + queryHash  +   ") " +
                      "(hier="+hier+" level="+level +")" );
          }
          else 
          {
          	if ( tupleManager.replaceHierLevelIfLowerThanExisting(hier, level, hierLevelList))
              System.out.println("addToCacheTuples: REPLACING IN EXISTING TUPLE (" + queryHash  +   ") " +
                      "(hier="+hier+" level="+level +")" );
          }
      }
  }

  /**
   * Removes one pair of double quotes only when the name both starts and ends with one: "\"DEPT\""
   * becomes DEPT, while "\"DEPT" is returned unchanged.
   */
  public static String removeDoubleQuotesIfExist(String name) {
      String cleanName = name;

      if (cleanName.startsWith("\"") && cleanName.endsWith("\""))
          cleanName = cleanName.substring(1, cleanName.length()-1);
      
      return cleanName;
  }

  /**
   * Prints each query hash with its hierarchy.level entries, or a marker line when no cache tuples
   * remain.
   */
  private void debugPrintCacheMap() {
      System.out.println("Cache Map:");
      if (caches == null || caches.entrySet().size() == 0) {
          System.out.println("** NO CACHE **");
      } else {
          for (Integer queryHash : caches.keySet()) {
              System.out.println("query hash [" + queryHash + "]");
              OavApexCacheTuple tuple = caches.get(queryHash);
              for (OavApexCacheHierLevel hierLevel : tuple.getCacheTuple()) {
                  System.out.println("   " + hierLevel.getHierName() + "." + hierLevel.getLevelName());
              }
          }
      }
  }
  
}
// end of OavCreator class
