/*
 * SQL GETUTCDATE: converts a date argument to UTC, or returns the current time from NOW when no
 * argument is given.
 */
package NorriTix;

public class GetUtcDateFunction
  extends BaseFunction
{
  public GetUtcDateFunction()
  {
    super("GETUTCDATE", java.sql.Types.TIMESTAMP, 0, 1);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    DateConverter date = null;
    if ((args != null) && (args.length > 0))
    {
      Object obj = args[0];
      if ((obj instanceof String)) {
        try
        {
          // A string that fails to parse is swallowed and leaves date null, so the function
          // returns null instead of raising an error.
          date = DateConverter.parse((String)args[0]);
        }
        catch (Exception ignored) {}
      } else if ((obj instanceof DateConverter)) {
        date = (DateConverter)args[0];
      }
      if (date != null) {
        return date.toUtc();
      }
      return null;
    }
    // Reached only with no arguments, in which case NOW's result is returned unchanged.
    return new NowFunction().evaluate(context, args);
  }
}
