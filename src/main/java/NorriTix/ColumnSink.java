/*
 * Declares callbacks through which a producer of table metadata hands over column descriptions,
 * per-column flag arrays, type details and index entries, one call per item.
 */
package NorriTix;

public interface ColumnSink extends java.util.EventListener
{
	void addColumnInfo(String table, String column, boolean nullable, String remarks,
			int position);

	void setFlags(int column, int position, boolean[] flags);

	void addTypeInfo(String type, int javaType, int length, String prefix,
			String suffix, boolean caseSensitive);

	void addColumn(String catalog, String schema, String table, String column,
			int nullable, String type, String size, String def,
			long position, boolean writable);

	void addIndexInfo(String catalog, String schema, String table, boolean unique,
			int type, int position);
}
