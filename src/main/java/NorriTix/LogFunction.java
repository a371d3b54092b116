/*
 * SQL LOG function with result type DOUBLE that returns the natural logarithm of its argument,
 * computed as ln(x)/ln(e); a null argument yields null.
 */
package NorriTix;

public class LogFunction extends BaseFunction {
    public LogFunction() {
        super("LOG", java.sql.Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) {
            return null;
        }
        return toResult(Math.log(ValueConverter.toDouble(args[0], 1.0)) / Math.log(Math.E));
    }
}
