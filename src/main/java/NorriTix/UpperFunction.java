/*
 * SQL UPPER for one argument: null stays null, and any other value is converted to a string and
 * uppercased using the default locale.
 */
package NorriTix;

public class UpperFunction extends BaseFunction
{
    public UpperFunction()
    {
        super("UPPER", java.sql.Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] data) throws Exception
    {
        checkArguments(data);
        if (isNull(data[0])) return null;
        String str = ValueConverter.asString(data[0], "");
        str = str.toUpperCase();
        return str;
    }
}
