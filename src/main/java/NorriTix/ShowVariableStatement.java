package NorriTix;

/**
 * SHOW [GLOBAL|SESSION] VARIABLES LIKE 'name': a variable of a scope.
 */
public class ShowVariableStatement extends BaseStatement {
  private final String scope;
  private final String name;

  public ShowVariableStatement(String scope, String name) {
    super(SqlStatementParser.getInstance());
    this.scope = scope;
    this.name = name;
  }

  public String getScope() {
    return scope;
  }

  public String getVariableName() {
    return name;
  }

  @Override
  public Object clone() {
    return new ShowVariableStatement(scope, name);
  }
}
