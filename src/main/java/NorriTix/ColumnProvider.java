package NorriTix;

/**
 * Supplies column descriptions.
 */
public interface ColumnProvider
{
  /**
   * Gets the columns.
   * @return the columns
   */
  ColumnInfo[] getColumns();
}
