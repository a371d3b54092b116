package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBItem;

/**
 * The rows of a result with their columns: the rows of a query, or items whose attributes are
 * named as the columns.
 */
public class ResultData {
  final String database;
  final ColumnMeta[] columns;
  final ExecutionOptions rows;
  final List<RSBItem> items = new ArrayList<RSBItem>();

  public ResultData(String database, ColumnMeta[] columns, ExecutionOptions rows) {
    this.database = database;
    this.columns = columns;
    this.rows = rows;
  }

  /**
   * The rows of a query over several databases, which has no database name.
   */
  public ResultData(boolean multiple, ColumnMeta[] columns, ExecutionOptions rows) {
    this("", columns, rows);
  }

  public ResultData(String database, ColumnMeta[] columns, RSBItem... items) {
    this(database, columns, (ExecutionOptions) null);
    for (RSBItem item : items) {
      this.items.add(item);
    }
  }

  public ResultData(String database, ColumnMeta[] columns) {
    this(database, columns, (ExecutionOptions) null);
  }

  public void add(RSBItem item) {
    items.add(item);
  }
}
