package NorriTix;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalogue tables of the daemon. INFORMATION_SCHEMA.SCHEMATA, TABLES and COLUMNS are read
 * from the driver's system tables (sys_tables, sys_tablecolumns); STATISTICS, TABLE_CONSTRAINTS,
 * PARAMETERS, COLLATIONS, mysql.proc, mysql.user and mysql.db are the rows of the catalogue builders
 * (IndexInfoQuery, PrimaryKeyMetadata, ProcedureColumnsQuery, CollationsQuery, ProcedureLister,
 * UserGrantsBuilder, UserPrivilegesTable). A query naming
 * them runs with each replaced by a derived table, the database name and the builders' values
 * given as parameters.
 */
public class InformationSchema {
  private static final Pattern TABLE = Pattern.compile("(?i)`?(INFORMATION_SCHEMA|mysql)`?\\s*\\.\\s*`?(SCHEMATA|TABLES|COLUMNS|STATISTICS|TABLE_CONSTRAINTS|PARAMETERS|COLLATIONS|proc|user|db)\\b`?");
  private static final Pattern ALIAS = Pattern.compile("(?i)\\s*(AS\\b|(?!(WHERE|ORDER|GROUP|LIMIT|JOIN|INNER|LEFT|RIGHT|CROSS|ON|UNION|HAVING)\\b)[A-Za-z_`]).*", Pattern.DOTALL);

  private static final String SCHEMATA = "(SELECT 'def' AS CATALOG_NAME, ? AS SCHEMA_NAME UNION ALL SELECT 'def', 'INFORMATION_SCHEMA')";
  private static final String TABLES = "(SELECT 'def' AS TABLE_CATALOG, ? AS TABLE_SCHEMA, TableName AS TABLE_NAME,"
      + " CASE WHEN TableType = 'TABLE' THEN 'BASE TABLE' ELSE TableType END AS TABLE_TYPE, Description AS TABLE_COMMENT FROM sys_tables)";
  private static final String COLUMNS = "(SELECT 'def' AS TABLE_CATALOG, ? AS TABLE_SCHEMA, TableName AS TABLE_NAME, ColumnName AS COLUMN_NAME,"
      + " Ordinal AS ORDINAL_POSITION, DataTypeName AS DATA_TYPE, CASE WHEN IsNullable THEN 'YES' ELSE 'NO' END AS IS_NULLABLE,"
      + " CASE WHEN IsKey THEN 'PRI' ELSE '' END AS COLUMN_KEY, Description AS COLUMN_COMMENT FROM sys_tablecolumns)";

  /**
   * The columns of the builders' tables, in the order they are listed: the attributes each
   * builder sets on its rows.
   */
  static final String[][] BUILT = {
      { "STATISTICS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "INDEX_SCHEMA", "INDEX_NAME", "SEQ_IN_INDEX", "COLUMN_NAME",
          "ORDINAL_POSITION", "KEY_SEQ" },
      { "TABLE_CONSTRAINTS", "CONSTRAINT_SCHEMA", "CONSTRAINT_NAME", "TABLE_SCHEMA", "TABLE_NAME", "CONSTRAINT_TYPE" },
      { "PARAMETERS", "SPECIFIC_CATALOG", "SPECIFIC_SCHEMA", "SPECIFIC_NAME", "ORDINAL_POSITION", "PARAMETER_MODE", "PARAMETER_NAME",
          "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "CHARACTER_SET_NAME",
          "COLLATION_NAME", "DTD_IDENTIFIER", "ROUTINE_TYPE" },
      { "COLLATIONS", "COLLATION_NAME", "CHARACTER_SET_NAME", "ID", "IS_DEFAULT", "IS_COMPILED", "SORTLEN" },
      { "PROC", "db", "name", "type", "specific_name", "language", "sql_data_access", "is_deterministic", "security_type", "param_list",
          "returns", "body", "definer", "created", "modified", "sql_mode", "comment", "character_set_client", "collation_connection",
          "database_collation", "body_utf8" },
      { "USER", "User", "authentication_string", "Create_user_priv", "Create_priv", "Drop_priv", "Select_priv", "Insert_priv",
          "Update_priv", "Delete_priv", "Alter_priv", "Show_db_priv", "Show_view_priv", "Execute_priv", "Grant_priv" },
      { "DB", "User", "Db", "Select_priv", "Insert_priv", "Update_priv", "Delete_priv", "Create_priv", "Drop_priv", "Grant_priv",
          "Show_db_priv", "Show_view_priv", "Alter_priv", "Lock_tables_priv" } };

  private static final java.util.Set<String> NUMBERS = new java.util.HashSet<String>(java.util.Arrays.asList("SEQ_IN_INDEX",
      "ORDINAL_POSITION", "KEY_SEQ", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "ID",
      "SORTLEN"));

  /**
   * The SQL with the catalogue tables replaced; the database name, or a builder's values, are
   * inserted into the parameters at the place of each replacement. A builder reading the table
   * the statement reads takes its filters from the statement.
   */
  public static String rewrite(String sql, BaseStatement statement, String database, ParameterList params, Handler handler) throws Exception {
    Matcher m = TABLE.matcher(sql);
    StringBuilder sb = new StringBuilder();
    int last = 0;
    int inserted = 0;
    while (m.find()) {
      if (inQuotes(sql, m.start())) {
        continue;
      }
      String name = m.group(2).toUpperCase();
      if (m.group(1).equalsIgnoreCase("mysql") != name.matches("PROC|USER|DB")) {
        continue;
      }
      sb.append(sql, last, m.start());
      int at = parametersBefore(sql, m.start()) + inserted;
      String[] columns = columnsOf(name);
      if (columns != null) {
        ParameterList values = new ParameterList();
        sb.append(derivedTable(handler.catalogue(name, columns(columns), reading(statement, m.group(2))), columns, values));
        params.addAll(at, values);
        inserted += values.size();
      } else {
        sb.append(name.equals("SCHEMATA") ? SCHEMATA : name.equals("TABLES") ? TABLES : COLUMNS);
        params.add(at, new Parameter("?", database, Types.VARCHAR));
        inserted++;
      }
      if (!ALIAS.matcher(sql.substring(m.end())).matches()) {
        sb.append(" AS ").append(m.group(2));
      }
      last = m.end();
    }
    return sb.append(sql.substring(last)).toString();
  }

  /**
   * The statement when it reads the table named (alone, from its FROM), else null.
   */
  static KeyMaterial reading(BaseStatement statement, String table) {
    return statement instanceof KeyMaterial && statement.getTable() != null && table.equalsIgnoreCase(statement.getTable().getTableName())
        ? (KeyMaterial) statement : null;
  }

  /**
   * The columns of a builder's table, or null for the tables read from the system tables.
   */
  static String[] columnsOf(String table) {
    for (String[] t : BUILT) {
      if (t[0].equalsIgnoreCase(table)) {
        return java.util.Arrays.copyOfRange(t, 1, t.length);
      }
    }
    return null;
  }

  /**
   * The columns of a builder's cursor: text columns, each reading the row attribute of its name.
   */
  static ColumnFilter[] columns(String[] names) {
    ColumnFilter[] res = new ColumnFilter[names.length];
    for (int i = 0; i < names.length; i++) {
      int type = NUMBERS.contains(names[i]) ? Types.INTEGER : Types.VARCHAR;
      res[i] = new ColumnFilter(i, null, null, null, null, names[i], names[i], type, 0, 2000, 2000, 0, false, false,
          true, true, true, false, false, "", null, null);
    }
    return res;
  }

  /**
   * A derived table of the rows (one SELECT of parameters a row, joined by UNION ALL), whose
   * values are added to values; without rows a SELECT of nulls that gives none.
   */
  static String derivedTable(ExecutionOptions rows, String[] columns, ParameterList values) throws Exception {
    StringBuilder sb = new StringBuilder("(");
    try {
      while (rows.next()) {
        sb.append(values.isEmpty() ? "SELECT " : " UNION ALL SELECT ");
        for (int i = 0; i < columns.length; i++) {
          sb.append(i > 0 ? ", ?" : "?").append(values.size() < columns.length ? " AS " + columns[i] : "");
          values.add(new Parameter("?", rows.getObject(i), rows.getColumns()[i].getDataType()));
        }
      }
    } finally {
      rows.close();
    }
    if (values.isEmpty()) {
      sb.append("SELECT ");
      for (int i = 0; i < columns.length; i++) {
        sb.append(i > 0 ? ", " : "").append("NULL AS ").append(columns[i]);
      }
      sb.append(" FROM sys_tables WHERE 1 = 0");
    }
    return sb.append(")").toString();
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
   * The parameters ? outside quotes before a place.
   */
  private static int parametersBefore(String sql, int at) {
    int n = 0;
    for (int i = 0; i < at; i++) {
      if (sql.charAt(i) == '?' && !inQuotes(sql, i)) {
        n++;
      }
    }
    return n;
  }
}
