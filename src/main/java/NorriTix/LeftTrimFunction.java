/*
 * LTRIM: takes exactly one argument, converts it to a string with a null default, and trims its
 * left side with StringUtils.trimLeft.
 */
package NorriTix;

/**
 * LTRIM function
 */
public class LeftTrimFunction extends BaseFunction
{
    public LeftTrimFunction()
    {
        super ("LTRIM", java.sql.Types.VARCHAR, 1, 1);
    }
    
    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        return StringUtils.trimLeft(ValueConverter.asString(args[0], (String) null));
    }
}
