package NorriTix;

/**
 * What a SQL function sees of the statement it is evaluated in: the comparison of values.
 */
public class EvalContext {
    private final RequestContext context;

    public EvalContext(RequestContext context) {
        this.context = context;
    }

    /**
     * Compares values as the statement's conditions do (dates as timestamps): whether the first
     * stands to the second as the operator says.
     */
    public ValueMatcher getComparator() {
        return (a, b, op) -> {
            int c = context.getConverter().compare(timestamp(a), timestamp(b), false);
            switch (op) {
            case EQUAL:
                return c == 0;
            case NOT_EQUAL:
                return c != 0;
            case BIGGER:
                return c > 0;
            case BIGGER_EQUAL:
                return c >= 0;
            case SMALLER:
                return c < 0;
            case SMALLER_EQUAL:
                return c <= 0;
            default:
                throw new rssbus.RSBException("Function", "The operator [" + op + "] does not compare values.");
            }
        };
    }

    private static Object timestamp(Object value) {
        return value instanceof DateConverter ? new java.sql.Timestamp(((DateConverter) value).getTime()) : value;
    }
}
