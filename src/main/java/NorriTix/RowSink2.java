package NorriTix;

/**
 * Receives column and row callbacks.
 */
public interface RowSink2
{
   /**
    * Called when columns are started.
    * @param type the data type
    * @param size the size of the column
    */
   public void onColumnsStart(int type, String size);

   /**
    * Called when a single column is complete.
    * @param column the column being updated
    * @param type the data type
    * @param size the size
    * @param name name of the column
    * @param caseSensitive if column is case-sensitive
    */
   public void onColumn(int column, String type, int size, String name, boolean caseSensitive);

   /**
    * Called when a single column value is available.
    * @param name the column to update
    * @param type the data type of the column
    * @param data the data
    * @param catalog the catalog name of the column
    * @param schema the schema name of the column
    * @param table the table name of the column
    * @param readOnly if the column is read-only
    */
   public void onRecord(String name, int type, byte[] data, String catalog, String schema, String table,
      boolean[] readOnly);

   /**
    * Called when a row value is available.
    * @param data the data
    * @param type the data type
    * @param size the size
    */
   public void onRow(String data, int type, String size);
}
