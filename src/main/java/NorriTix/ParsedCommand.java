package NorriTix;

/**
 * A statement as the daemon logs and checks it: its text and the permission it needs.
 */
public class ParsedCommand extends QueryRequest {
  private ParsedCommand(String text, BaseStatement statement) {
    super(text, statement, statement == null ? null : statement.getType());
  }

  public static ParsedCommand create(String text, BaseStatement statement) {
    return new ParsedCommand(text, statement);
  }

  /**
   * SELECT for statements that read, else the statement's first word (INSERT, UPDATE, ...).
   */
  public String getRequiredPermission() {
    BaseStatement s = getStatement();
    if (s == null || s instanceof KeyMaterial || s instanceof ShowStatement || s instanceof DescribeStatement
        || s instanceof SetStatement || s instanceof UseStatement || s instanceof ShowVariableStatement) {
      return "SELECT";
    }
    String text = getText().trim();
    int space = text.indexOf(' ');
    return (space < 0 ? text : text.substring(0, space)).toUpperCase();
  }
}
