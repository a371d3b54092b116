/*
 * Implements TO_DAYS for one argument: the argument is converted to a date, and its difference
 * from EPOCH, shifted by DAYS_OFFSET, is returned as an integer.
 */
package NorriTix;

public class ToDaysFunction extends BaseFunction
{
  private static DateConverter EPOCH = new DateConverter(1582, 10, 15, 0, 0, 0);
  private static int DAYS_OFFSET = 578101;

  public ToDaysFunction()
  {
    super("TO_DAYS", java.sql.Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] arguments) throws Exception
  {
    checkArguments(arguments);

    // A null from asDate gives a null result instead of an error.
    DateConverter date = converter.asDate(arguments[0], (DateConverter) null);

    if (date == null) {
      return null;
    }

    // Dates before EPOCH throw. At EPOCH the difference is 0, so the result equals DAYS_OFFSET,
    // and a difference of 10 gives 578111.
    if (date.getTime() >= EPOCH.getTime())
    {
      int days = (int)date.difference(EPOCH, 0);

      return days + DAYS_OFFSET;
    }

    throw ExceptionFactory.create("Function", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", new Object[] { date.toString() });
  }
}
