package NorriTix;

/**
 * Tells the columns of a table, for rewriters that need to know what a table holds.
 */
public interface SchemaProvider {
    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
