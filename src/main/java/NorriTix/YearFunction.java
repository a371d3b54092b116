/*
 * Implements the YEAR SQL function with an INTEGER result type. It returns null for a null
 * argument and otherwise the year of the argument converted to a date.
 */
package NorriTix;

/**
 * Implements YEAR SQL function.
 */
public class YearFunction extends BaseFunction {

    public YearFunction() {
        super("YEAR", java.sql.Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] params) throws Exception {
        // checkArguments runs before params[0] is read.
        checkArguments(params);
        if (isNull(params[0])) return null;

        DateConverter date = ValueConverter.asDate(
                params[0], new DateConverter());
        
        return date.getYear();
    }
}
