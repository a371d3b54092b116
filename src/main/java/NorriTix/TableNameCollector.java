/*
 * Lists the distinct table names a query refers to and caches the array after the first call.
 * Table references are gathered by DataTypeMapper.collect with TableRefFilter, which accepts only
 * simple tables that have a name or an alias. Any collection failure yields an empty array. Names
 * are compared case-insensitively, and the first spelling is kept.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Iterator;

final class TableNameCollector {

	private QueryRequest statement;
	private String[] tableNames;

	public TableNameCollector(QueryRequest statement) {

		this.statement = statement;
	}

	public String[] getTableNames() {
		if(tableNames != null) return tableNames;

		tableNames = collectTableNames(statement);

		return tableNames;
	}

	private static String[] collectTableNames(QueryRequest s) {

		if(s.getStatement() == null) {
			return new String[]{};
		}

		ColumnDefList columns = new ColumnDefList();

		try {
			// Any exception leaves the empty list, so the result is an empty array rather than an
			// error.
			columns = DataTypeMapper.collect(s.getStatement(), new TableRefFilter());
		} catch(Exception e) {
		}

		if(columns.size() == 0) return new String[]{};

		ArrayList results = new ArrayList();

		for(TableRef ci : (ColumnDefList<TableRef>) columns) {

			String tableName = null;

			// The reference's name is preferred; its table is used only when name is null.
			// A table part holding a dot stays quoted: that dot parts no database off (DatabaseNames).
			if(ci.getTableName() != null) {
				tableName = new TableRef(ci.getCatalog(), ci.getSchema(), ci.getTableName().indexOf('.') < 0 ? ci.getTableName() : "`" + ci.getTableName() + "`").getFullName();
			} else {
				tableName = ci.getAlias();
			}

			boolean isDuplicate = false;

			// Check for duplicates
			Iterator iter = results.iterator();
			while(iter.hasNext()) {
				String tn = (String) iter.next();

				// Example: "Orders" followed by "ORDERS" yields just "Orders".
				if(StringUtils.equalsIgnoreCase(tn, tableName)) {
					// duplicate, move to next column
					isDuplicate = true;
					break;
				}
			}
			if(!isDuplicate) {
				results.add(tableName);
			}
		}

		return (String[]) results.toArray(new String[0]);
	}

	// -------------------
	// Helper classes
	// -------------------

	static class TableRefFilter implements TableMatcher {

		@Override
		public TableRef toTable(TableRef r, TableKind mode) {
			return new TableRef(r.getCatalog(), r.getSchema(), r.getTableName(), r.getAlias());
		}

		@Override
		public boolean matches(TableRef r, TableKind mode) {
			// Only simple-table references qualify, and only when they carry a table name or an
			// alias, so a reference with neither is skipped.
			if(TableKind.SimpleTable == mode &&
			   (r.getTableName() != null || r.getAlias() != null)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldDescend(TableRef r, TableKind mode) {
			// Returns true for every reference and mode.
			return true;
		}
	}
}
