/*
 * SQL SUBSTRING with a 1-based start and an optional length, taking two or three arguments.
 */
package NorriTix;

public class SubstringFunction2 extends BaseFunction
{
    public SubstringFunction2()
    {
        super("SUBSTRING", java.sql.Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] data) throws Exception
    {
        checkArguments(data);
        if (isNull(data[0])) return null;
        String str = ValueConverter.asString(data[0], null);
        // A start below 1 is clamped to the first character. Example: ("hello", 2, 3) gives index
        // 1 and end min(5, 4), and returns "ell".
        int index = ValueConverter.asInt(data[1], 0) - 1;

        if (index < 0) index = 0;
        if (index >= str.length()) return "";

        int length = str.length() - index;
        if (data.length > 2)
        {
            length = ValueConverter.asInt(data[2], 0);
        }
        // A start past the end has already returned "", so a negative length is not reported in
        // that case.
        if (length < 0)
        {
            throw ExceptionFactory.create("Function",
                    ExceptionFactory.format("You must specify a positive number for the length."), new Object[0]);
        }
        length = Math.min(str.length(), index + length);
        return str.substring(index, length);
    }
}
