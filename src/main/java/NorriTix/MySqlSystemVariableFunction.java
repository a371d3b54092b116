/*
 * SQL function MYSQL_SYSTEM_VARIABLE. Its arguments are the variable name, scope and schema, and
 * it returns the variable from the schema provider's global or session dictionary.
 */
package NorriTix;

class MySqlSystemVariableFunction extends SqlFunction {
  static public final String FUNCTION_NAME = "MYSQL_SYSTEM_VARIABLE";
  public MySqlSystemVariableFunction(QueryEngine queryEngine) {
    super(queryEngine,FUNCTION_NAME,java.sql.Types.VARCHAR,3,3);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    Object result = null;
    String schema = (String)args[2], scope = (String)args[1], variableName = (String)args[0];
    MySqlProvider mysql = engine.getProvider(schema);
    
    VariableScope dictionary;
    // A scope of "GLOBAL", in any case, reads the global dictionary; any other scope reads the
    // session dictionary.
    if (StringUtils.equalsIgnoreCase("GLOBAL",scope)) {
      dictionary = mysql.getVariables().global;
    }
    else {
      dictionary = mysql.getVariables().session;
    }
    return dictionary.get(variableName);
  }
}
