package NorriTix;

/**
 * A schema the rewriters ask for the columns of a table, and its user-defined views: their names,
 * their columns, a view reference replaced by the view's query, and their definitions.
 */
public abstract class SchemaProvider {
    public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract void setSchemaName(String schemaName);

    public abstract String[] getViewNames(String schemaName) throws Exception;

    public abstract ColumnInfo[] getViewColumns(String quoteChar, String catalog, String viewName) throws Exception;

    public abstract TableRef rewriteNestedQuery(TableRef ref, boolean ignoreCatalog) throws Exception;

    public abstract boolean isViewsEnabled();

    public abstract void createView(String viewName, KeyMaterial def) throws Exception;

    public abstract void alterView(String viewName, KeyMaterial def) throws Exception;

    public abstract void dropView(String viewName) throws Exception;
}
