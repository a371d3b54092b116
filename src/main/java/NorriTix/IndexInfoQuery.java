/*
 * Builds index metadata rows for each registry entry, optionally narrowed to one schema and one
 * table by the filters. For every table, it asks the entry's provider for columns. Signed columns
 * become parts of PRIMARY. A column whose source name differs from its own name becomes a
 * one-column index. Other columns give no row. The rows are wrapped in a cursor together with the
 * original filters.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

final class IndexInfoQuery extends MetadataQuery {
	public IndexInfoQuery(KeyMaterial qc, HandlerRegistry registry, ColumnFilter[] filters) 
		throws Exception {
		super(qc, registry, filters);
	}

	@Override
	public ExecutionOptions execute() throws Exception {
		List<RSBItem> results = new ArrayList<RSBItem>();

		List<RegistryEntry> targetEntries = registry.entries;

		// A schema filter that matches no entry leaves the list empty, so the result has no rows.
		if (schemaFilter != null && schemaFilter.length() > 0) {
			targetEntries = new ArrayList<RegistryEntry>();
			RegistryEntry entry = registry.find(schemaFilter);

			if (entry != null) {
				targetEntries.add(entry);
			}
		}

		List<String> tables = new ArrayList<String>();

		for (RegistryEntry entry : targetEntries) {
			if (tableFilter != null && tableFilter.length() > 0) {
				tables.add(tableFilter);
			} else {
				ItemKey[] tableKeys = new ItemKey[0];

				try {
					// A failure while listing tables is logged, and that entry then contributes no
					// tables.
					tableKeys = entry.provider.getTables(null, null, null, null);
				} catch (Exception ex) {
					if (logger != null) {
						logger.log(0, logSource, StringUtils.describe(ex));
					}
				}

				for (ItemKey ti : tableKeys) {
					tables.add(ti.getFolderPath());
				}
			}

			for (String table : tables) {
				ColumnInfo[] columns = entry.provider.getColumns(null, null, table);
				// The ordinal counts every column of the table from 0, including columns that
				// produce no row.
				int ordinal = 0;

				for (ColumnInfo ci : columns) {
					RSBItem row = buildIndexRow(entry, ci, ordinal++);

					if (row != null) {
						results.add(row);
					}
				}
			}

			// Cleared so each entry starts with an empty list; with a table filter, the same table
			// name is added again for each entry.
			tables.clear();
		}

		return new RSBItemCursor(filters, results, ValueConverter.INSTANCE);
	}

	private RSBItem buildIndexRow(RegistryEntry entry, ColumnInfo ci, int ordinal)
		throws RSBException {
		RSBItem item = ItemFactory.create();

		item.setAttr("TABLE_CATALOG", "def");

		item.setAttr("TABLE_SCHEMA", entry.name);

		item.setAttr("TABLE_NAME", ci.getTableName());

		item.setAttr("COLUMN_NAME", ci.getRemarks());

		item.setAttr("INDEX_SCHEMA", entry.name);

		String indexName = ci.getSourceName();
		// A column's source name is its own name unless it names an index.
		boolean hasIndexName = !StringUtils.isNullOrEmpty(indexName) && !indexName.equalsIgnoreCase(ci.getRemarks());

		// Signed columns are reported as parts of PRIMARY. Other columns yield a row only when
		// their source name names an index, and otherwise return null.
		if (ci.isSigned()) {
			item.setAttr("SEQ_IN_INDEX", "" + ordinal);

			item.setAttr("ORDINAL_POSITION", "" + ordinal);

			item.setAttr("KEY_SEQ", "" + ordinal);

			item.setAttr("INDEX_NAME", "PRIMARY");

			return item;
		} else if (hasIndexName) {
			AlterParser parser = null;
			String[] names;

			try {
				parser = new AlterParser(indexName);
				names = ParameterCheck.splitQualifiedName(parser, null);
			} catch (Exception ex) {
				throw new RSBException("Daemon", StringUtils.describe(ex), ex);
			}

			String name = names[2];

			// The index name joins the column name, an underscore and the third part returned by
			// splitQualifiedName.
			item.setAttr("INDEX_NAME", ci.getRemarks() + "_" + name);
			item.setAttr("SEQ_IN_INDEX", "1");

			return item;
		}

		return null;
	}
}
