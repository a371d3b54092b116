package NorriTix;

import java.sql.Types;

import rssbus.RSBItem;

/**
 * The result of DESCRIBE t (and SHOW COLUMNS FROM t): Field, Type, Null, Key, Default, Extra,
 * from the driver's sys_tablecolumns through the database's handler.
 */
public class DescribeBuilder {
  private String database;
  private String objectName;
  private Handler handler;

  public void setDatabase(String database) {
    this.database = database;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public ResultData build() throws Exception {
    return columns(database, handler, objectName, null);
  }

  static ResultData columns(String database, Handler handler, String table, String pattern) throws Exception {
    String[] names = { "Field", "Type", "Null", "Key", "Default", "Extra" };
    ColumnMeta[] columns = new ColumnMeta[names.length];
    for (int i = 0; i < names.length; i++) {
      columns[i] = new ColumnMeta(names[i], "", Types.VARCHAR, 64);
    }
    ResultData result = new ResultData(database, columns);
    ParameterList params = new ParameterList();
    params.add(new Parameter("TableName", table.replace("`", ""), Types.VARCHAR));
    ExecutionOptions rows = handler.executeQuery(
        SqlCommand.parse("SELECT ColumnName, DataTypeName, IsNullable, IsKey FROM sys_tablecolumns WHERE TableName = ?"), params, 0);
    try {
      while (rows.next()) {
        String name = String.valueOf(rows.getObject(0));
        if (ShowBuilder.matches(name, pattern)) {
          RSBItem item = ShowBuilder.item("Field", name, "Type", String.valueOf(rows.getObject(1)),
              "Null", isTrue(rows.getObject(2)) ? "YES" : "NO", "Key", isTrue(rows.getObject(3)) ? "PRI" : "", "Extra", "");
          result.add(item);
        }
      }
    } finally {
      rows.close();
    }
    return result;
  }

  private static boolean isTrue(Object value) {
    return value != null && (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
  }
}
