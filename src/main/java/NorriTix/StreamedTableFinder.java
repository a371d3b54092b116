package NorriTix;

/**
 * Finds a table by name, in any case, among the tables a connection lists, and reads its
 * properties (such as internaltablename).
 */
public class StreamedTableFinder {
  private final ItemKey[] tables;

  public StreamedTableFinder(ItemKey[] tables) {
    this.tables = tables == null ? new ItemKey[0] : tables;
  }

  public boolean hasTable(String name) {
    return find(name) != null;
  }

  /**
   * The property of the table, or null when the table or the property is not there.
   */
  public String getTableProperty(String name, String property) {
    ItemKey table = find(name);
    return table == null ? null : table.getProperty(property);
  }

  private ItemKey find(String name) {
    for (ItemKey table : tables) {
      if (table.getFolderPath() != null && table.getFolderPath().equalsIgnoreCase(name)) {
        return table;
      }
    }
    return null;
  }
}
