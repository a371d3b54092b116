package NorriTix;

/**
 * A substring locator function
 */
public class PositionFunction extends BaseFunction
{
    /**
     * Instantiates the function object
     */
    public PositionFunction()
    {
        super("POSITION",java.sql.Types.INTEGER,2,2);
    }

    /**
     * Evaluates this function.
     *
     * @param evalContext The current evaluation context
     *
     * @param args The function arguments
     *
     * @return The 1-based position of the first argument in the second, or null
     */
    @Override
    public Object evaluate(EvalContext evalContext, Object[] args) throws Exception
    {
      checkArguments(args);

      if (isNull(args[0]) || isNull(args[1])) return null;

      String search, subject;

      search = ValueConverter.asString(args[0], (String)null);
      subject = ValueConverter.asString(args[1], (String)null);

      // indexOf is 0-based, so a match at the start gives 1 and no match gives 0. For example,
      // "lo" in "hello" gives 4.
      return subject.indexOf(search, 0)+1;
    }
}
