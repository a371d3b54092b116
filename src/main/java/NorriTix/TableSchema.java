package NorriTix;

/**
 * The tables a connection lists, looked up by name.
 */
public class TableSchema {
  private final ItemKey[] tables;

  public TableSchema(ItemKey[] tables) {
    this.tables = tables == null ? new ItemKey[0] : tables;
  }

  /**
   * Whether a table of the name, in any case, is among them.
   */
  public boolean hasTable(String name) {
    for (ItemKey t : tables) {
      if (t.getFolderPath() != null && t.getFolderPath().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }
}
