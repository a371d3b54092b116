package NorriTix;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statements a session prepared by name: PREPARE name FROM 'sql' | @variable, EXECUTE name
 * [USING @a, ...] (through PreparedExecutor), DEALLOCATE | DROP PREPARE name.
 */
public class StatementCache {
  private static final Pattern PREPARE = Pattern.compile("(?is)\\s*PREPARE\\s+(\\w+)\\s+FROM\\s+(?:'((?:[^'\\\\]|\\\\.|'')*)'|@(\\w+))\\s*;?\\s*");
  private static final Pattern EXECUTE = Pattern.compile("(?is)\\s*EXECUTE\\s+(\\w+)(?:\\s+USING\\s+(@\\w+(?:\\s*,\\s*@\\w+)*))?\\s*;?\\s*");
  private static final Pattern DEALLOCATE = Pattern.compile("(?is)\\s*(?:DEALLOCATE|DROP)\\s+PREPARE\\s+(\\w+)\\s*;?\\s*");

  private final Hashtable<String, PreparedStatementHolder> statements = new Hashtable<String, PreparedStatementHolder>();

  public PreparedStatementHolder find(String name) {
    return name == null ? null : statements.get(name.toLowerCase());
  }

  /**
   * The answer to a PREPARE, EXECUTE or DEALLOCATE PREPARE of the text, or null for any other
   * text.
   */
  public Response handle(ServerLog log, ClientSession session, String text) throws Exception {
    Matcher m = PREPARE.matcher(text);
    if (m.matches()) {
      String sql = m.group(2) != null ? m.group(2).replace("''", "'").replace("\\'", "'")
          : session.getServer().getVariables("@").get(m.group(3));
      if (sql == null || SqlCommand.parse(sql).getParseError() != null) {
        return new ErrorResponse(session, SqlError.SYNTAX_ERROR.withMessage(
            sql == null ? "Syntax error." : StringUtils.describe(SqlCommand.parse(sql).getParseError())));
      }
      statements.put(m.group(1).toLowerCase(), new PreparedStatementHolder(sql, countParameters(sql)));
      return new StatusResponse(session, new StatusInfo(0, 0, 0, "Statement prepared"), false);
    }
    m = EXECUTE.matcher(text);
    if (m.matches()) {
      String[] args = m.group(2) == null ? new String[0] : m.group(2).replace("@", "").trim().split("\\s*,\\s*");
      return new PreparedExecutor(log, session, this).execute(new CommandPacket(CommandPacket.COM_STMT_EXECUTE, text, m.group(1), args));
    }
    m = DEALLOCATE.matcher(text);
    if (m.matches()) {
      if (statements.remove(m.group(1).toLowerCase()) == null) {
        return new ErrorResponse(session, new SqlError(1243, "HY000", LocalizedMessages3.formatMessage("No prepared SQL statement.")));
      }
      return new StatusResponse(session, new StatusInfo(0), false);
    }
    return null;
  }

  /**
   * The parameters ? outside quotes.
   */
  private static int countParameters(String sql) {
    int n = 0;
    char quote = 0;
    for (int i = 0; i < sql.length(); i++) {
      char c = sql.charAt(i);
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      } else if (c == '\'' || c == '"' || c == '`') {
        quote = c;
      } else if (c == '?') {
        n++;
      }
    }
    return n;
  }
}
