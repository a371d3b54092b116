/*
 * SQL function SECOND with exactly one argument: null yields null, and anything else is converted
 * to a date whose seconds are returned.
 */
package NorriTix;

public class SecondFunction extends BaseFunction {
  public SecondFunction() {
    super("SECOND", java.sql.Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters) throws Exception {
    checkArguments(parameters);
    if(isNull(parameters[0])) return null;
    else return ValueConverter.asDate(parameters[0], new DateConverter()).getSecond();
  }
}
