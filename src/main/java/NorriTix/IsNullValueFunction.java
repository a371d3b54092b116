package NorriTix;

/**
 * ISNULL function: the first value, or the second when the first is null. IsNullFunction gives
 * the value the type of the first argument.
 */
public class IsNullValueFunction extends BaseFunction {
    public IsNullValueFunction() {
        super("ISNULL", -99, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArguments(args);
        return isNull(args[0]) ? args[1] : args[0];
    }
}
