package NorriTix;

import java.sql.Types;

/**
 * The columns of the daemon's results.
 */
public class ColumnFactory {
  public static final ColumnMeta[] CONNECTION_ID_COLUMNS = { new ColumnMeta("CONNECTION_ID()", "", Types.BIGINT, 21) };
  public static final ColumnMeta[] STATUS_COLUMNS = { new ColumnMeta("Variable_name", "", Types.VARCHAR, 64),
      new ColumnMeta("Value", "", Types.VARCHAR, 1024) };

  /**
   * The columns of the rows of a query.
   */
  public static ColumnMeta[] fromResult(ExecutionOptions rows, int capabilities) throws Exception {
    ColumnInfo[] columns = rows.getColumns();
    ColumnMeta[] result = new ColumnMeta[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String name = StringUtils.isNullOrEmpty(columns[i].getAlias()) ? columns[i].getRemarks() : columns[i].getAlias();
      result[i] = new ColumnMeta(name, columns[i].getTableName(), columns[i].getDataType(), columns[i].getColumnSize());
    }
    return result;
  }

  /**
   * The column of a system function, named as the function is called.
   */
  public static ColumnMeta[] forFunction(String name) {
    return new ColumnMeta[] { new ColumnMeta(name + "()", "", Types.VARCHAR, 255) };
  }

  /**
   * The column of a variable, named @@name.
   */
  public static ColumnMeta[] forVariable(String name, int capabilities) {
    return new ColumnMeta[] { new ColumnMeta("@@" + name, "", Types.VARCHAR, 1024) };
  }
}
