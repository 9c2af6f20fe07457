package oracle.analysis.jdbc;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.schema.analysis.core.AutoCubeBuild;
import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;
import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.queryanalysis.Table;
import oracle.schema.analysis.util.JoinString;
import oracle.schema.analysis.util.PropEnv;
import oracle.schema.analysis.util.SQLOperations;

public class JDBCCopyToSchemaObject {
	Schema schema;

	/**
	 * A null schema is replaced by a new one named schemaName.
	 */
	public JDBCCopyToSchemaObject(Schema existingSchema, String schemaName) {
		if (existingSchema == null)
			existingSchema = new Schema(schemaName);
		this.schema = existingSchema;
	}

	/**
	 * With no build data, the schema is returned unchanged.
	 */
	public Schema analyzeStructures(AutoCubeBuild autoCubeBuild, ArrayList<String> savedMatchedList) {
		if (autoCubeBuild == null || autoCubeBuild.autoCubeData == null)
			return schema;

		AutoCubeData autoCubeData = autoCubeBuild.autoCubeData;

		// special treatment for the fact table
		String factTableName = autoCubeData.getTableName();
		Table factTable = null;

		if ((factTable = schema.getTable(factTableName)) == null) {
			factTable = new Table(factTableName, schema);
			// Keeps the instance the schema returns for this name rather than the locally
			// constructed one.
			factTable = schema.getTable(factTableName);
			schema.addFactTable(factTable);
		}

		// find or populate dimensions and hierarchies
		for (String join : savedMatchedList) {

			String table1Name = JoinString.getTable1(join, 0);
			Table table1 = null;
			if ((table1 = schema.getTable(table1Name)) == null) {
				table1 = new Table(table1Name, schema);
				table1 = schema.getTable(table1Name);
			}

			String column1Name = JoinString.getColumn1(join, 0);
			Column column1 = null;
			if ((column1 = table1.getColumn(column1Name)) == null) {
				column1 = new Column(column1Name, table1, false);
			}

			String table2Name = JoinString.getTable2(join, 0);
			Table table2 = null;
			if ((table2 = schema.getTable(table2Name)) == null) {
				table2 = new Table(table2Name, schema);
				table2 = schema.getTable(table2Name);
			}

			String column2Name = JoinString.getColumn2(join, 0);
			Column column2 = null;
			if ((column2 = table2.getColumn(column2Name)) == null) {
				column2 = new Column(column2Name, table2, false);
			}

			schema.addTableIfNeeded(table1);
			// Either side of a join may be the fact table, so both are checked against its name.
			if (table1Name.equals(factTableName))
				schema.addFactTable(table1);

			schema.addTableIfNeeded(table2);
			if (table2Name.equals(factTableName))
				schema.addFactTable(table2);

			table1.addColumnIfNeeded(column1);
			table2.addColumnIfNeeded(column2);

			// Joins are stored on columns in both directions.
			column1.addJoinIfNeeded(column2);
			column2.addJoinIfNeeded(column1);

		}
		// for each dim, include hierarchies
		for (Table table : schema.getDimTables()) {
			populateTableDetailes(table, autoCubeData);

		}

		// for each fact table, include hierarchies
		for (Table table : schema.getFactTables()) {
			populateTableDetailes(table, autoCubeData);
		}

		// populate intelligence
		schema.setAllColumnsType();

		// Duplicates are resolved before attributes are pruned, so contains() compares the
		// instances the tables own.
		schema = fixSchemaDuplicateObjects(schema);

		// remove non legitimate attributes (attributes of join columns that are
		// not composit
		removeNonCompositeJoinAttributes(schema);

		return schema;
	}

	private void removeNonCompositeJoinAttributes(Schema schema) {
		for (Table t : schema.getTables())
			removeNonCompositeJoinAttributes(t);
	}

	private void removeNonCompositeJoinAttributes(Table table) {
		// Join columns are kept as attributes only when the join is composite.
		for (Column jc : table.getJoinColumnList()) {
			if (!jc.isCompositJoin())
				// check all columns
				for (Column c : table.getColumns()) {
					ArrayList<Column> att = c.getAttributeColumns();
					if (att != null && att.contains(jc)) {
						att.remove(jc);
						System.out.println("join column " + jc.getName() + " was removed from attribute list of column " + c.getName());
					}
				}
		}

	}

	/**
	 * Repoints hierarchies, aliases, attributes and joins to the column objects each table owns.
	 * Table ownership is fixed first so those lookups see the right tables.
	 */
	private Schema fixSchemaDuplicateObjects(Schema schema) {
		// schema is fixed first to avoid redundancy in dimension fixes due to
		// same columns in fact table
		fixSchemaTablesColumns(schema);

		// For each table in the schema fix issues with orginal column of the
		// tables.
		for (Table t : schema.getTables()) {

			// fix hierrachirs mapping to the originial columns of the table
			fixTableHierarchies(t);

			// fix column alises
			fixTableColumnAliases(t);

			// fix columns attribute list
			fixTableColumnAttributes(t);

			// fix column join mapping to schema tables, shallow or deep but
			// don't touch the orginal table
			fixTableDuplicateJoinObjects(t);

		}
		return schema;
	}

	/**
	 * Replaces references to columns the table does not own with the same-named column it does
	 * own. set() leaves the list size unchanged, so the for-each loop is not disturbed.
	 */
	private void fixTableColumnAttributes(Table t) {
		for (Column c : t.getColumns()) {
			ArrayList<Column> attributeColumns = c.getAttributeColumns();

			if (attributeColumns != null) {
				for (Column ac : attributeColumns) {
					if (!t.getColumns().contains(ac)) {
						Column correctColumn = t.getColumn(ac.getName());
						if (correctColumn != null)
							attributeColumns.set(attributeColumns.indexOf(ac), correctColumn);
					}
				}
			}
		}

	}

	private void fixTableColumnAliases(Table t) {
		for (Column c : t.getColumns()) {
			ArrayList<Column> aliasColumns = c.getAliasColumns();
			if (aliasColumns != null) {
				for (Column ac : aliasColumns) {
					if (!t.getColumns().contains(ac)) {
						Column correctColumn = t.getColumn(ac.getName());
						if (correctColumn != null)
							aliasColumns.set(aliasColumns.indexOf(ac), correctColumn);
					}
				}
			}
		}
	}

	/**
	 * Repoints each join target to the column instance the schema holds for that table and name,
	 * merging the stray instance into it first.
	 */
	private void fixTableDuplicateJoinObjects(Table table) {
		Schema schema = table.getSchema();
		for (Column c : table.getColumns()) {
			if (c.isJoin()) {
				ArrayList<Column> joinList = c.getJoinColumn();
				for (int ndx = 0; ndx < joinList.size(); ndx++) {
					Column jc = joinList.get(ndx);
					String columnName = jc.getName();
					String tableName = jc.getTable().getName();
					Table tbl = schema.getTable(tableName);
					if (jc.getTable() != tbl) {
						System.out.println("TODO fix table objact (duplicate)");
					}
					Column clm = tbl.getColumn(columnName);
					if (clm != jc) {
						System.out.println("TODO fix column objact (duplicate)");
						clm.merge(jc);
						// update the reference in the join
						joinList.set(ndx, clm);
					}
				}
			}
		}
	}

	private void fixTableHierarchies(Table t) {
		for (ArrayList<Column> h : t.getHierarchies()) {
			for (Column c : h) {
				if (!t.getColumns().contains(c)) {
					Column correctColumn = t.getColumn(c.getName());
					if (correctColumn != null)
						h.set(h.indexOf(c), correctColumn);
				}
			}
		}
	}

	private void fixSchemaTablesColumns(Schema schema) {
		for (Table t : schema.getTables()) {
			fixTableColumns(t);
		}
	}

	private void fixTableColumns(Table t) {
		for (Column c : t.getColumns()) {
			// Reassigns a column whose owner field points at another table object.
			if (c != null && c.getTable() != t) {
				c.setTable(t);
			}
		}
	}

	private void populateTableDetailes(Table table, AutoCubeData autoCubeData) {

		// The dimension is looked up by the table name in its double-quoted form.
		AutoCubeDim autoCubeDim = autoCubeData.findExternalDim(SQLOperations.addDoubleQuoteForOracle(table.getName()));
		boolean isFact = false;
		// Tables with no matching dimension and no generation columns are left untouched, except
		// the fact table, which takes its data from autoCubeData.
		if (autoCubeDim == null || autoCubeDim.getDimGenColumns() == null) {
			if (!autoCubeData.getTableName().equals(table.getName()))
				return;
			else
				isFact = true;
		}

		// For the fact table the per-column arrays come from autoCubeData; otherwise they come
		// from the dimension.
		ArrayList<String> headerText = isFact ? autoCubeData.headerText : autoCubeDim.headerText;
		int[] attribute = isFact ? autoCubeData.attribute : autoCubeDim.attribute;
		int[] wasAlias = isFact ? autoCubeData.wasAlias : autoCubeDim.wasAlias;
		long[] nullCount = isFact ? autoCubeData.nulCount : autoCubeDim.nulCount;
		String join = isFact ? null : autoCubeDim.getDimJoin();
		// Only fact tables carry measure flags; for dimensions this is null.
		boolean[] measures = isFact ? autoCubeData.measure : null;
		long nr = isFact ? autoCubeData.nr : autoCubeDim.nr;
		boolean isTimeDim = false;
		if (!isFact) {
			if (autoCubeDim.getAutoCubeDateDim() != null && autoCubeDim.dimGenColumns.size() > 1) {
				isTimeDim = true;
			}
		}
		// if this is a time dim, it has two dim gens, the second one is used
		// to detect the column types
		ArrayList<ArrayList<Integer>> gens = isFact ? autoCubeData.dimGenColumns : autoCubeDim.getDimGenColumns();
		// Empty generations are dropped so they never reach hierarchy building.
		ArrayList<ArrayList<Integer>> newGens = new ArrayList<>(); // skip empty generations
		for (int i = 0; i < gens.size(); i++) {
			ArrayList<Integer> gen = gens.get(i);
			if (gen.size() >= 1) {
				newGens.add(gen);
			}
		}
		
		// The map is built only for time dimensions. For all other tables it stays null and no
		// semantic type is set.
		HashMap<String, String> dimGenColNameToColType = isTimeDim ? new HashMap<>() : null;
		if (isTimeDim) {
			// Reads generation 1 from the unfiltered dimGenColumns, not from newGens. Dropping
			// empty generations therefore does not shift which generation supplies the date types.
			for (int genId : autoCubeDim.dimGenColumns.get(1)) {
				dimGenColNameToColType.put(headerText.get(genId), autoCubeDim.getStringOAVTypeOfDateDimColumn(genId));
			}
		}

		gens = newGens; 
		
		// extracting some attributes for can handle timedims in the oavjson project
		table.setIsTimeDim(isTimeDim);


		populateTableDetailes(table, gens, headerText, attribute, wasAlias, nullCount, join, measures, nr, dimGenColNameToColType);
		table.toString();

	}

	private void populateTableDetailes(Table table, ArrayList<ArrayList<Integer>> gens, ArrayList<String> headerText, int[] attribute,
			int[] wasAlias, long[] nullCount, String join, boolean[] measures, long nr, HashMap<String, String> dimGenColNameToColType) {

		// hirarchies and measures
		populateTableDetailesGenerations(table, gens, headerText, measures, dimGenColNameToColType);

		// attributes (ex prod_id attrib: prod_name/prod_desc, prod_fname etc)
		populateTableDetailesAttributes(table, headerText, attribute, wasAlias);

		// aliases (ex last_name / cust_last_name)
		populateTableDetailesAliases(table, headerText, wasAlias);

		// joins for columns (joins are stored in the columns objects rather
		// then in tables)
		populateTableDetailesJoins(table, join);

		// null
		// column is marked as not containing nulls if accurecy exeed
		// treshold(95%)
		double accuracy = PropEnv.getPropEnv("Accuracy", 0.95);
		// Starts at 1 because position 0 of headerText and of the per-column arrays is not treated
		// as a column.
		for (int i = 1; i < headerText.size(); i++) {
			Column c = table.getColumn(headerText.get(i));
			if (c != null) {
				// A column is marked as containing nulls only when its null count exceeds nr * (1
				// - accuracy). With nr = 1000 and accuracy 0.95, that means more than 50 nulls. An
				// accuracy <= 0 marks every column as null-free.
				c.setContainsNulls(accuracy > 0 && nullCount[i] > nr * (1 - accuracy));
				// mark column as a member on a measure
				if (measures != null && measures[i])
					c.setMeasure(true);
			} else {
				System.out.println("error cant find column number " + i + " (" + headerText.get(i) + ")");
			}

		}

		// iterate columns
		for (Column column : table.getColumns()) {
			for (String joinString : column.getJoins()) {
				System.out.println("TODO:" + joinString);
			}

		}

		// failsafe: for any columns in headertext that don't exist as columns in
		// the table
		int nd = 0;
		// Walks every header position, including 0. Blank names are skipped, and nd tracks the
		// position for the message.
		for (String columnName : headerText) {
			Column column = table.getColumn(columnName);
			if (column == null && columnName.isEmpty() == false) {
				// this condition shouldn't happen
				System.out.println(
						"Error in generating table " + table.getName() + ", missing column(" + nd + "):" + columnName);
				table.addColumnIfNeeded(new Column(columnName, table, false));
				column = table.getColumn(columnName);
			}
			nd++;

		}
	}

	private void populateTableDetailesJoins(Table table, String join) {
		if (join != null) {
			// A composite join carries two column pairs and a plain join carries one.
			for (int joinNum = 0; joinNum < (JoinString.isCompositeJoin(join) ? 2 : 1); joinNum++) {
				String lefTableName = JoinString.getTable1(join, joinNum);
				String leftColumnName = JoinString.getColumn1(join, joinNum);
				Table leftJoinTable = schema.getTable(lefTableName);
				if (leftJoinTable == null) {
					leftJoinTable = new Table(lefTableName, schema);
					// Keeps the instance the schema holds, which may differ from the one just
					// built.
					leftJoinTable = schema.addTableIfNeeded(leftJoinTable);
				}
				Column leftJoinColumn = leftJoinTable.getColumn(leftColumnName);
				if (leftJoinColumn == null) {
					leftJoinColumn = new Column(leftColumnName, leftJoinTable, false);
					leftJoinColumn = leftJoinTable.addColumnIfNeeded(leftJoinColumn);
				}

				String rightTableName = JoinString.getTable2(join, joinNum);
				String rightColumnName = JoinString.getColumn2(join, joinNum);
				Table rightJoinTable = schema.getTable(rightTableName);
				if (rightJoinTable == null) {
					rightJoinTable = new Table(rightTableName, schema);
					rightJoinTable = schema.addTableIfNeeded(rightJoinTable);
				}
				Column rightJoinColumn = rightJoinTable.getColumn(rightColumnName);
				if (rightJoinColumn == null) {
					rightJoinColumn = new Column(rightColumnName, rightJoinTable, false);
					rightJoinColumn = rightJoinTable.addColumnIfNeeded(rightJoinColumn);
				}

				leftJoinColumn.addJoinIfNeeded(rightJoinColumn);
				rightJoinColumn.addJoinIfNeeded(leftJoinColumn);
			}
		}

	}

	private void populateTableDetailesAliases(Table table, ArrayList<String> headerText, int[] wasAlias) {

		HashMap<Column, ArrayList<Column>> aliasAdded = new HashMap<>();

		// A wasAlias entry >= 1 is the header index of the column this one aliases; 0 means no
		// alias.
		for (int alias = 1; alias < wasAlias.length; alias++) {
			if (wasAlias[alias] >= 1) {

				// pass all alises on the parent attribute (table.alias(parent))
				Column column = table.getColumn(headerText.get(alias));
				Column aliasColumn = table.getColumn(headerText.get(wasAlias[alias]));

				if (column == null) {
					// this condition shouldn't happen
					table.addColumnIfNeeded(new Column(headerText.get(alias), table, false));
					column = table.getColumn(headerText.get(alias));
				}

				if (aliasColumn == null) {
					// this condition shouldn't happen
					table.addColumnIfNeeded(new Column(headerText.get(wasAlias[alias]), table, false));
					aliasColumn = table.getColumn(headerText.get(wasAlias[alias]));
				}
				ArrayList<Column> list = aliasAdded.get(aliasColumn);
				if (list == null)
					list = new ArrayList<>();
				list.add(column);
				aliasAdded.put(aliasColumn, list);
			}
		}

		for (Column aliasKey : aliasAdded.keySet()) {
			for (Column column : aliasAdded.get(aliasKey)) {
				aliasKey.addAlias(column);
				column.addAlias(aliasKey);
			}
		}

		// create alis chain too and cross aliased columns with each other
		for (Column aliasKey : aliasAdded.keySet()) {
			for (Column column : aliasAdded.get(aliasKey)) {
				for (Column col : aliasAdded.get(aliasKey)) {
					if (col != column) {
						col.addAlias(column);
						column.addAlias(col);
					}
				}
			}
		}

	}

	private void populateTableDetailesAttributes(Table table, ArrayList<String> headerText, int[] attribute,
			int[] wasAlias) {
		for (int att = 1; att < attribute.length; att++) {
			if (attribute[att] >= 1) {
				int baseAttribute = getfirstColumnInChain(attribute, att, table.getName());
				// Skips the attribute when the chain's base is the column this one was aliased to,
				// so a column is never both alias and attribute of the same base.
				if (baseAttribute != wasAlias[att]) {

					Column column = table.getColumn(headerText.get(att));
					Column attributeColumn = table.getColumn(headerText.get(baseAttribute));

					// only columns that exist in the hierarchies of the
					// column should be tagged as attibutes
					if (table.isInHierarchies(attributeColumn)) {
						if (column == null) {
							// this condition shouldn't happen
							table.addColumnIfNeeded(new Column(headerText.get(att), table, false));
							column = table.getColumn(headerText.get(att));
						}

						if (attributeColumn == null) {
							// this condition shouldn't happen
							table.addColumnIfNeeded(new Column(headerText.get(baseAttribute), table, false));
							attributeColumn = table.getColumn(headerText.get(baseAttribute));
						}

						attributeColumn.addAttribute(column);
					}
				}
			}
		}

	}

	private void populateTableDetailesGenerations(Table table, ArrayList<ArrayList<Integer>> gens,
			ArrayList<String> headerText, boolean[] measures, HashMap<String, String> dimGenColNameToColType) {
		/*
		 * the first generationColumnList in a fact is considered measures, the
		 * following generations are hierarchies; iterate each generation to
		 * populate the table object
		 */
		boolean firstFact = table.isFact();
		for (ArrayList<Integer> gen : gens) {
			ArrayList<Column> hier = null;
			if (gen != null && gen.size() > 0) {
				hier = new ArrayList<>();
				for (int l : gen) {
					// Index 0 and negative entries are not columns and are skipped.
					if (l <= 0)
						continue;
					String columnName = headerText.get(l);
					Column column = table.getColumn(columnName);
					if (column == null) {
						// this condition shouldn't happen
						table.addColumnIfNeeded(new Column(columnName, table, false));
						column = table.getColumn(columnName);
					}

					// set measure
					if (firstFact && measures[l]) {
						table.setFact(true);
						column.addAggregateIfNeeded("sum");
					} else {
						hier.add(column);
					}
					
					// for time dimension - try to detect what type of column it is.
					if (dimGenColNameToColType != null) {
						String sType = dimGenColNameToColType.get(columnName);
						column.setSemanticType(sType);
					}
				}
			}

			// prevent adding an empty hierarchy. This will also prevent adding
			// a join column
			// as a hierarchy
			if (hier != null && hier.size() > 0) {
				// A hierarchy made of a single join column is not added.
				if (hier.size() != 1 || !hier.get(0).isJoin())
					table.addHier(hier);
			}
			// increment generation
			firstFact = false;
		}
	}

	/**
	 * Follows the attribute chain from index until it reaches an entry <= 0 and returns the index
	 * where it stopped. For example, with attribute = {0,0,1,2} and index 3, it goes 3 -> 2 -> 1
	 * and returns 1. It returns 0 when the start entry is 0, or when the chain loops past
	 * attribute.length + 1 steps.
	 */
	private int getfirstColumnInChain(int[] attribute, int index, String tableName) {
		int value = index;
		int nonFailCounter = attribute.length;
		if (attribute[value] == 0)
			return 0;
		do {
			if (attribute[value] <= 0)
				return value;
			else
				value = attribute[value];
		} while (--nonFailCounter >= 0);

		AnalysisLogger.log(
				"problem detecting attributes of generation for AVJson. checking column index " + index + " on dim " + tableName);
		return 0;
	}
}
