/*
 * Shared base for metadata commands that both answer and store lookups of catalogs, schemas,
 * columns, keys, indexes and procedures, and that record what a query touches while visiting it.
 * After construction, init must run before resolveCatalog or resolveSchema are useful. init loads
 * the connection's capability flags, the fixed catalog and schema, and the table and view type
 * lists. Visiting a source table and finishing both go through addEntries with a type constant and
 * the wildcard filter "*". Subclasses decide how those entries are stored and looked up.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all metadata-related commands
 */
abstract class AbstractMetadataCommand implements MetadataProvider, QueryVisitor {
	/**
	 * Type names handed to addEntries; finish uses ROOT_NAME and visitSource uses TABLE_NAME.
	 */
	public static final String ROOT_NAME = "ROOT";
	public static final String CATALOG_NAME = "CATALOG";
	public static final String SCHEMA_NAME = "SCHEMA";
	public static final String TABLE_NAME = "TABLE";
	public static final String VIEW_NAME = "VIEW";
	public static final String PROCEDURE_NAME = "PROCEDURE";
	public static final String COLUMNS_NAME = "COLUMNS";
	public static final String INDEXES_NAME = "INDEXES";
	public static final String PARAMETERS_NAME = "PARAMETERS";

	protected ProviderConnection connection;

	protected String	 dbUrl;
	protected MetaLogger metaData;

	protected String catalog;
	protected String schema;

	protected boolean  supportsMultipleCatalogs;
	protected boolean  supportsMultipleSchemas;
	protected boolean  supportsOnlyCatalogOrSchema;
	protected String[] tableTypes;
	protected String[] viewTypes;

	/**
	 * Table types followed by view types, both filled by init; a second init call appends every
	 * type again.
	 */
	protected List<String> allTypes;

	/**
	 * Only copies the connection and its logger. The capability flags stay false and the type
	 * arrays stay null until init runs.
	 */
	protected AbstractMetadataCommand(ProviderConnection connection) {
		this.connection = connection;
		metaData = connection.getLogger();
		catalog = null;
		schema = null;
		this.supportsMultipleCatalogs = false;
		this.supportsMultipleSchemas = false;
		this.supportsOnlyCatalogOrSchema = false;
		tableTypes = null;
		viewTypes = null;
		allTypes = new ArrayList<String>();
	}

	public void init() throws Exception {
		dbUrl = connection.getConfig().getUri();

		supportsMultipleCatalogs = connection.getBoolean(MetadataOption.SupportsMultipleCatalogs, false);
		supportsMultipleSchemas = connection.getBoolean(MetadataOption.SupportsMultipleSchemas, false);
		supportsOnlyCatalogOrSchema = connection.getBoolean(MetadataOption.SupportsOnlyCatalogOrSchema, false);

		// When the source has a single catalog (or a single schema), the configured value is fixed
		// here, and resolveCatalog and resolveSchema later return it for null arguments.
		if (!supportsMultipleCatalogs) {
			catalog = connection.getProperties().getCatalog();
		}
		if (!supportsMultipleSchemas) {
			schema = connection.getProperties().getSchema();
		}

		TableTypeSource typeSource = (TableTypeSource)connection.getProvider(TableTypeSource.class);
		// Without a TableTypeSource provider the lists default to one "TABLE" and one "VIEW". A
		// provider must return non-null arrays, since both are iterated below.
		if (typeSource != null) {
			tableTypes = typeSource.getTableTypes();
			viewTypes = typeSource.getViewTypes();
		} else {
			tableTypes = new String[] {"TABLE"};
			viewTypes = new String[] {"VIEW"};
		}

		for(String type : tableTypes) {
			allTypes.add(type);
		}
		for(String type : viewTypes) {
			allTypes.add(type);
		}
	}

	public abstract void reset() throws Exception;

	public abstract void addEntries(String catalog, String schema, String table, String type, String filter) throws Exception;

	@Override
	public abstract NamedValues[] getCatalogs() throws Exception;
	@Override
	public abstract NamedValues[] getSchemas(String catalog) throws Exception;
	@Override
	public abstract ItemKey[] getColumns(String catalog, String schema, String table, String[] columnNames) throws Exception;
	@Override
	public abstract ProcedureInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;
	@Override
	public abstract ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
	@Override
	public abstract ProcedureColumn[] getForeignKeys(String catalog, String schema, String table) throws Exception;
	@Override
	public abstract PrivilegeInfo[] getProcedures(String catalog, String schema, String procNamePattern) throws Exception;

	@Override
	public abstract void setCatalogs(NamedValues[] data) throws Exception;
	@Override
	public abstract void setSchemas(String catalog, NamedValues[] schemas) throws Exception;
	@Override
	public abstract void setColumns(String catalog, String schema, String table, String[] columnNames, ItemKey[] columns) throws Exception;
	@Override
	public abstract void setPrimaryKeys(String catalog, String schema, String table, ProcedureInfo[] primaryKeys) throws Exception;
	@Override
	public abstract void setIndexes(String catalog, String schema, String table, ColumnInfo[] indexes) throws Exception;
	@Override
	public abstract void setForeignKeys(String catalog, String schema, String table, ProcedureColumn[] foreignKeys) throws Exception;
	@Override
	public abstract void setProcedures(String catalog, String schema, String table, PrivilegeInfo[] procedures) throws Exception;

	@Override
	public abstract void visitStatement(ItemKey query) throws Exception;
	@Override
	public abstract void visitTable(TableRef table, ColumnInfo[] columns) throws Exception;

	@Override
	public void finish() throws Exception {
		// Finishing records the root level with catalog, schema and table all null.
		addEntries(null, null, null, ROOT_NAME, "*");
	}

	@Override
	public void visitSource(TableRef table) throws Exception {
		addEntries(table.getCatalog(), table.getSchema(), table.getTableName(), TABLE_NAME, "*");
	}

	public abstract Object getProcedureData(String initiator, String catalog, String schema, String wildcard) throws Exception;
	public abstract Object getColumnData(String initiator, String catalog, String schema, String wildcard) throws Exception;

	public abstract long estimateSize();

	/**
	 * Returns null when schemas alone identify objects, that is, multiple schemas with only
	 * catalog or schema allowed. Otherwise a null base falls back to the fixed catalog. Example:
	 * with supportsMultipleCatalogs false and catalog "main", null gives "main" and "sales" stays
	 * "sales".
	 */
	protected String resolveCatalog(String base) {
		if (supportsMultipleSchemas && supportsOnlyCatalogOrSchema) {
			// if OnlyCatalogOrSchema provide either schema or catalog...
			return null;
		}
		if (base == null && !supportsMultipleCatalogs) {
			return catalog;
		}
		return base;
	}
	/**
	 * Mirror of resolveCatalog: returns null when there are multiple catalogs and only one of the
	 * two may be given. Otherwise a null base becomes the fixed schema when schemas are not
	 * multiple.
	 */
	protected String resolveSchema(String base) {
		if (supportsMultipleCatalogs && supportsOnlyCatalogOrSchema) {
			// if OnlyCatalogOrSchema provide either schema or catalog...
			return null;
		}
		if (base == null && !supportsMultipleSchemas) {
			return schema;
		}
		return base;
	}

}
