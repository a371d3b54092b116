/*
 * SQL MOD: returns the remainder of two values, or null when either value is null.
 */
package NorriTix;

public class ModFunction
  extends BaseFunction
{
  public static final String NAME = "MOD";
  
  public ModFunction()
  {
    super("MOD", -99, 2, 2);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if ((!isNull(args[0])) && (!isNull(args[1])))
    {
      // Double takes precedence over Float, and everything else goes through int: 7 % 3 gives 1,
      // while a Double 7.5 % 2 gives 1.5. An int divisor of 0 throws ArithmeticException, whereas
      // a float or double divisor of 0 gives NaN.
      if ((!(args[0] instanceof Double)) && (!(args[1] instanceof Double)))
      {
        if ((!(args[0] instanceof Float)) && (!(args[1] instanceof Float))) {
          return ValueConverter.asInt(args[0], 0) % ValueConverter.asInt(args[1], 0);
        }
        return ValueConverter.toFloat(args[0], 0.0F) % ValueConverter.toFloat(args[1], 0.0F);
      }
      return ValueConverter.toDouble(args[0], 0.0D) % ValueConverter.toDouble(args[1], 0.0D);
    }
    return null;
  }
}
