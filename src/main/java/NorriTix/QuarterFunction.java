/*
 * QUARTER function with one argument and an INTEGER result. A null argument gives null; otherwise
 * the argument is converted to a date and its month is mapped to a quarter.
 */
package NorriTix;

public class QuarterFunction
  extends BaseFunction
{
  public QuarterFunction()
  {
    super("QUARTER", java.sql.Types.INTEGER, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    int m = converter.asDate(args[0], new DateConverter()).getMonth();
    // Months 1-3, 4-6, 7-9 and 10-12 map to quarters 1 to 4, e.g. month 8 gives 3. Any other value
    // throws.
    if (m > 0)
    {
      if (m <= 3) {
        return Integer.valueOf(1);
      }
      if (m <= 6) {
        return Integer.valueOf(2);
      }
      if (m <= 9) {
        return Integer.valueOf(3);
      }
      if (m <= 12) {
        return Integer.valueOf(4);
      }
      throw ExceptionFactory.create("Function", ExceptionFactory.format("Month is not a valid value."), new Object[0]);
    }
    throw ExceptionFactory.create("Function", ExceptionFactory.format("Month is not a valid value."), new Object[0]);
  }
}
