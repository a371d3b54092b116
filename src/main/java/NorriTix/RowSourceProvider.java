package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Where the rows of an input given by table name come from (RowSourceResolver): a table, and the
 * temporary tables (name#TEMP) filled before the call.
 */
public interface RowSourceProvider {
  /**
   * The rows of the table.
   */
  ResultReader openTable(TableRef table) throws RSBException;

  /**
   * The rows of the temporary table of the name (given without #TEMP), one item each.
   */
  RSBItem[] loadTemp(String name) throws RSBException;

  /**
   * Drops the temporary table of the name (given with its #TEMP).
   */
  void dropTemp(String name) throws RSBException;
}
