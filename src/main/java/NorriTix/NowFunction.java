package NorriTix;

/**
 * NOW function: the current date and time.
 */
public class NowFunction extends BaseFunction {
    public NowFunction() {
        super("NOW", java.sql.Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArguments(args);
        return DateConverter.now();
    }
}
