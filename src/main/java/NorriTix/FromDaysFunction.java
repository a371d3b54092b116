/*
 * Implements the one-argument SQL function FROM_DAYS, which returns a date counted from 1582-10-15
 * for day numbers at or above DAY_OFFSET.
 */
package NorriTix;

public class FromDaysFunction extends BaseFunction
{
  private static int DAY_OFFSET = 578101;

  public FromDaysFunction()
  {
    super("FROM_DAYS", java.sql.Types.DATE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception
  {
	  checkArguments(args);
	  Object obj = args[0];

	    // A null argument gives a null result without an error.
	    if (isNull(obj))
	    {
	      return null;
	    }

	    int days = ValueConverter.asInt(obj, 0);
	    
	    DateConverter value = new DateConverter(1582, 10, 15, 0, 0, 0);
	    
	    // For days = 578111 the offset passed to addDays is 10. Any days value below DAY_OFFSET
	    // fails with an error instead.
	    if (days >= DAY_OFFSET)
	    {
	      value.addDays(days - DAY_OFFSET);
	      value.setKind(1);
	    }
	    else
	    {
	     throw ExceptionFactory.create(
	         "Function", 
	         "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.",
	         new Object[0]);
	    }

	    return value;
  }

}
