package NorriTix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of a table read by a query: its values (RowItem) in the order of the query's columns, the
 * table's name and schema, whether the values are held by reference, the aliases and indexes of
 * the columns, and the source column each calculated column is worked out from.
 */
public class DataRow implements Iterable<RowItem> {
  private final String tableName;
  private final TableSchema schema;
  private final boolean byRef;
  private final int[] aliases;
  private final int[] indexes;
  private final List<RowItem> items = new ArrayList<RowItem>();
  private final Map<ColumnRef, ColumnRef> mappings = new LinkedHashMap<ColumnRef, ColumnRef>();

  public DataRow(String tableName, TableSchema schema, boolean byRef, int[] aliases, int[] indexes) {
    this.tableName = tableName;
    this.schema = schema;
    this.byRef = byRef;
    this.aliases = aliases;
    this.indexes = indexes;
  }

  public DataRow(String tableName, TableSchema schema) {
    this(tableName, schema, false, null, null);
  }

  /**
   * An empty row of the same class; a subclass is built through its (byRef, tableName, schema,
   * aliases, indexes) constructor.
   */
  protected DataRow create(boolean byRef, String tableName, TableSchema schema, int[] aliases, int[] indexes) {
    if (getClass() == DataRow.class) {
      return new DataRow(tableName, schema, byRef, aliases, indexes);
    }
    try {
      return getClass().getConstructor(boolean.class, String.class, TableSchema.class, int[].class, int[].class)
          .newInstance(byRef, tableName, schema, aliases, indexes);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  public void addItem(RowItem item) {
    items.add(item);
  }

  /**
   * Records that the calculated column is worked out from the source column.
   */
  public void mapColumn(ColumnRef source, ColumnRef calculated) {
    mappings.put(calculated, source);
  }

  public void clear() {
    items.clear();
  }

  @Override
  public Iterator<RowItem> iterator() {
    return items.iterator();
  }

  public boolean isByRef() {
    return byRef;
  }

  public String getTableName() {
    return tableName;
  }

  public TableSchema getSchema() {
    return schema;
  }

  public int[] getAliases() {
    return aliases;
  }

  public int[] getIndexes() {
    return indexes;
  }
}
