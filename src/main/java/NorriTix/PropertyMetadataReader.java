package NorriTix;

/**
 * Reads a connector's property table row by row. Each row is fifteen strings: 0 name, 1 display
 * name, 2 type, 3 default value, 4 comma-separated choices, 5 description, 6 required, 7
 * category, 8 whether the property is shown by default, 9 sensitivity, 10 ordinal, 11 category
 * ordinal, 12 condition, 13 and 14 further flags. The reader starts before the first row.
 */
public class PropertyMetadataReader {
  private static final int ROW_SIZE = 15;

  private final String[] values;
  private int row = -1;

  public PropertyMetadataReader(ConnectorKeyProvider provider) {
    this.values = provider.getKeys();
  }

  /**
   * Moves to the next row; false once every row has been read.
   */
  public boolean next() {
    if ((row + 2) * ROW_SIZE > values.length) {
      return false;
    }
    row++;
    return true;
  }

  public String getValue(int column) {
    return values[row * ROW_SIZE + column];
  }

  public boolean isDefault() {
    return "true".equalsIgnoreCase(getValue(8));
  }
}
