package NorriTix;

/**
 * A row of a RowTableModel: a property's name and value, or, as a Header, the name of the
 * category whose properties follow it.
 */
class RowEntry {
  final String name;
  final String value;

  RowEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * The row that heads a category; folded, its properties are not shown.
   */
  static class Header extends RowEntry {
    boolean folded;

    Header(String category) {
      super(category, "");
    }
  }
}
