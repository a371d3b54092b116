package NorriTix;

/**
 * A statement prepared under a name: its SQL, its parameters ? in order, and the values of the
 * execution that runs.
 */
public class PreparedStatementHolder {
  final String sql;
  final String[] parameters;
  Object[] values = new Object[0];

  public PreparedStatementHolder(String sql, int parameterCount) {
    this.sql = sql;
    this.parameters = new String[parameterCount];
    for (int i = 0; i < parameterCount; i++) {
      parameters[i] = "?";
    }
  }
}
