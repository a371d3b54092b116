/*
 * Looks up table metadata by catalog, schema and table, or column metadata by table pattern.
 */
package NorriTix;

public interface EntryLookup extends ConnectionHolder2
{
	TableInfo findEntry(String catalog, String schema, String table) throws Exception;
	ColumnInfo[] findEntries(String catalog, String schema, String tablePattern) throws Exception;
}
