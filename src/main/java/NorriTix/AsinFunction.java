/*
 * Implements ASIN: a null argument yields null; otherwise the argument, converted to double with a
 * 0.0 fallback, goes through Math.asin.
 */
package NorriTix;

public class AsinFunction extends BaseFunction {
    public AsinFunction() {
        super("ASIN", java.sql.Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext env, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]))
            return null;
        return toResult(Math.asin(converter.toDouble(args[0], 0.0)));
    }
}
