/*
 * SQL EXP function: raises e to its single argument as a double, and a null argument gives null.
 */
package NorriTix;

public class ExpFunction extends BaseFunction {

  public ExpFunction() {
    super("EXP",java.sql.Types.DOUBLE,1,1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters)
      throws Exception {
    checkArguments(parameters);
    if (isNull(parameters[0])) return null;

    return Math.pow(Math.E, ValueConverter.toDouble(parameters[0], 1.0F));
  }

}
