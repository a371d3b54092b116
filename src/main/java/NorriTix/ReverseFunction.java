/*
 * Reverses the string form of its first argument, so "abc" becomes "cba"; a null argument yields
 * null, and the result is typed VARCHAR.
 */
package NorriTix;

public class ReverseFunction extends BaseFunction
{
    public ReverseFunction()
    {
        super("REVERSE", java.sql.Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
        throws Exception
    {
        checkArguments(args);

        if (isNull(args[0]))
            return null;

        return new StringBuffer(converter.asString(args[0],
            (String)null)).reverse().toString();
    }
}
