package NorriTix;

import java.sql.Types;

import rssbus.RSBItem;

/**
 * The result of DESCRIBE t (and SHOW COLUMNS FROM t): Field, Type, Null, Key, Default, Extra,
 * from the columns ColumnMetadataCommand lists through the database's handler.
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
    for (Object item : ColumnMetadataCommand.listColumns(database, table.replace("`", ""), handler)) {
      if (ShowBuilder.matches(((RSBItem) item).getAttr("FIELD"), pattern)) {
        result.add((RSBItem) item);
      }
    }
    return result;
  }
}
