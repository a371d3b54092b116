package NorriTix;

import java.sql.Types;

import rssbus.RSBItem;

/**
 * The results of SHOW: DATABASES from the daemon's databases; TABLES and COLUMNS FROM t from the
 * driver's system tables (sys_tables, sys_tablecolumns) through the database's handler; VARIABLES
 * from the session's variables; STATUS and anything else as an empty result.
 */
public class ShowBuilder {
  private final MySqlProvider server;
  private final Handler schemaHandler;
  private String database;
  private Handler handler;
  private SqlCommand command;

  public ShowBuilder(MySqlProvider server, Handler schemaHandler, int capabilities) {
    this.server = server;
    this.schemaHandler = schemaHandler;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public void setCommand(QueryRequest command) {
    this.command = (SqlCommand) command;
  }

  public ResultData build() throws Exception {
    ShowStatement show = (ShowStatement) command.getStatement();
    String what = show.getWhat().toUpperCase();
    String pattern = show.getPattern();
    if (what.equals("DATABASES") || what.equals("SCHEMAS")) {
      ResultData result = new ResultData("", new ColumnMeta[] { new ColumnMeta("Database", "", Types.VARCHAR, 64) });
      for (Database db : server.databases.getDatabases()) {
        if (matches(db.getName(), pattern)) {
          result.add(item("Database", db.getName()));
        }
      }
      return result;
    }
    if (what.endsWith("TABLES")) {
      String column = "Tables_in_" + database;
      boolean full = what.startsWith("FULL");
      ResultData result = new ResultData(database, full
          ? new ColumnMeta[] { new ColumnMeta(column, "", Types.VARCHAR, 64), new ColumnMeta("Table_type", "", Types.VARCHAR, 64) }
          : new ColumnMeta[] { new ColumnMeta(column, "", Types.VARCHAR, 64) });
      if (!"INFORMATION_SCHEMA".equalsIgnoreCase(database) && !"mysql".equalsIgnoreCase(database)) {
        ExecutionOptions rows = handler.executeQuery(SqlCommand.parse("SELECT TableName FROM sys_tables"), null, 0);
        try {
          while (rows.next()) {
            String name = String.valueOf(rows.getObject(0));
            if (matches(name, pattern)) {
              result.add(item(column, name, "Table_type", "BASE TABLE"));
            }
          }
        } finally {
          rows.close();
        }
      }
      return result;
    }
    if (what.endsWith("COLUMNS") || what.endsWith("FIELDS")) {
      return DescribeBuilder.columns(database, handler, show.getTableName() != null ? show.getTableName() : show.getSources().get(0), pattern);
    }
    if (what.endsWith("VARIABLES")) {
      ResultData result = new ResultData("", ColumnFactory.STATUS_COLUMNS);
      VariableScope scope = server.getVariables(what.startsWith("GLOBAL") ? "GLOBAL" : "SESSION");
      for (String name : new java.util.TreeSet<String>(scope.getNames())) {
        if (matches(name, pattern)) {
          result.add(item("Variable_name", name, "Value", scope.get(name)));
        }
      }
      return result;
    }
    if (what.endsWith("STATUS")) {
      return new ResultData("", ColumnFactory.STATUS_COLUMNS);
    }
    return new ResultData("", new ColumnMeta[] { new ColumnMeta(show.getWhat(), "", Types.VARCHAR, 64) });
  }

  static RSBItem item(String... namesAndValues) throws Exception {
    RSBItem item = ItemFactory.create();
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      item.setAttr(namesAndValues[i], namesAndValues[i + 1]);
    }
    return item;
  }

  /**
   * Whether a name matches a LIKE pattern (% and _), in any case; any name without one.
   */
  static boolean matches(String name, String pattern) {
    if (pattern == null) {
      return true;
    }
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toLowerCase().toCharArray()) {
      regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return name.toLowerCase().matches(regex.toString());
  }
}
