package NorriTix;

import java.sql.Types;

/**
 * A column of a result as the wire describes it: its name, table, MySQL type and length.
 */
public class ColumnMeta {
  final String name;
  final String table;
  final int type;
  final int length;

  public ColumnMeta(String name, String table, int sqlType, int length) {
    this.name = name;
    this.table = table == null ? "" : table;
    this.type = mysqlType(sqlType);
    this.length = length > 0 ? length : 255;
  }

  /**
   * The MySQL field type of a JDBC type; text for the others.
   */
  static int mysqlType(int sqlType) {
    switch (sqlType) {
    case Types.BIT:
    case Types.BOOLEAN:
    case Types.TINYINT:
      return 1;
    case Types.SMALLINT:
      return 2;
    case Types.INTEGER:
      return 3;
    case Types.REAL:
    case Types.FLOAT:
      return 4;
    case Types.DOUBLE:
      return 5;
    case Types.BIGINT:
      return 8;
    case Types.DECIMAL:
    case Types.NUMERIC:
      return 246;
    case Types.DATE:
      return 10;
    case Types.TIME:
      return 11;
    case Types.TIMESTAMP:
      return 12;
    default:
      return 253;
    }
  }
}
