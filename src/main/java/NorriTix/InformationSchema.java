package NorriTix;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INFORMATION_SCHEMA.SCHEMATA, TABLES and COLUMNS of the daemon, read from the driver's system
 * tables (sys_tables, sys_tablecolumns): a query naming them runs with each replaced by a
 * derived table over the system table, the database name given as a parameter.
 */
public class InformationSchema {
  private static final Pattern TABLE = Pattern.compile("(?i)`?INFORMATION_SCHEMA`?\\s*\\.\\s*`?(SCHEMATA|TABLES|COLUMNS)\\b`?");
  private static final Pattern ALIAS = Pattern.compile("(?i)\\s*(AS\\b|(?!(WHERE|ORDER|GROUP|LIMIT|JOIN|INNER|LEFT|RIGHT|CROSS|ON|UNION|HAVING)\\b)[A-Za-z_`]).*", Pattern.DOTALL);

  private static final String SCHEMATA = "(SELECT 'def' AS CATALOG_NAME, ? AS SCHEMA_NAME UNION ALL SELECT 'def', 'INFORMATION_SCHEMA')";
  private static final String TABLES = "(SELECT 'def' AS TABLE_CATALOG, ? AS TABLE_SCHEMA, TableName AS TABLE_NAME,"
      + " CASE WHEN TableType = 'TABLE' THEN 'BASE TABLE' ELSE TableType END AS TABLE_TYPE, Description AS TABLE_COMMENT FROM sys_tables)";
  private static final String COLUMNS = "(SELECT 'def' AS TABLE_CATALOG, ? AS TABLE_SCHEMA, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME,"
      + " Ordinal AS ORDINAL_POSITION, DataTypeName AS DATA_TYPE, CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE,"
      + " CASE WHEN IsKey THEN 'PRI' ELSE '' END AS COLUMN_KEY, Description AS COLUMN_COMMENT FROM sys_tablecolumns)";

  /**
   * The SQL with the INFORMATION_SCHEMA tables replaced; the database name is inserted into the
   * parameters at the place of each replacement.
   */
  public static String rewrite(String sql, String database, ParameterList params) {
    Matcher m = TABLE.matcher(sql);
    StringBuilder sb = new StringBuilder();
    int last = 0;
    while (m.find()) {
      if (inQuotes(sql, m.start())) {
        continue;
      }
      String name = m.group(1).toUpperCase();
      sb.append(sql, last, m.start());
      sb.append(name.equals("SCHEMATA") ? SCHEMATA : name.equals("TABLES") ? TABLES : COLUMNS);
      if (!ALIAS.matcher(sql.substring(m.end())).matches()) {
        sb.append(" AS ").append(name);
      }
      params.add(parametersBefore(sql, m.start()), new Parameter("?", database, Types.VARCHAR));
      last = m.end();
    }
    return sb.append(sql.substring(last)).toString();
  }

  public static boolean names(String sql) {
    return TABLE.matcher(sql).find();
  }

  private static boolean inQuotes(String sql, int at) {
    char quote = 0;
    for (int i = 0; i < at; i++) {
      char c = sql.charAt(i);
      quote = quote != 0 ? (c == quote ? 0 : quote) : (c == '\'' || c == '"' ? c : 0);
    }
    return quote != 0;
  }

  /**
   * The parameters ? outside quotes before a place, and the database names inserted for the
   * INFORMATION_SCHEMA tables before it.
   */
  private static int parametersBefore(String sql, int at) {
    int n = 0;
    for (int i = 0; i < at; i++) {
      if (sql.charAt(i) == '?' && !inQuotes(sql, i)) {
        n++;
      }
    }
    Matcher m = TABLE.matcher(sql.substring(0, at));
    while (m.find()) {
      n += inQuotes(sql, m.start()) ? 0 : 1;
    }
    return n;
  }
}
