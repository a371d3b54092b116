package NorriTix;

/**
 * What a SQL function sees of the statement it is evaluated in: the connection, the comparison of
 * values and the converters of the values it takes and gives, those of the request's context.
 */
public class EvalContext {
    private final RequestContext context;

    public EvalContext(RequestContext context) {
        this.context = context;
    }

    /**
     * A context whose subclass gives what a function sees (ProjectedQuery's).
     */
    protected EvalContext() {
        this(null);
    }

    public ProviderConnection getConnection() {
        return context.getConnection();
    }

    /**
     * Compares values as the statement's conditions do (RequestContext.getValueMatcher).
     */
    public ValueMatcher getComparator() {
        return getValueMatcher();
    }

    public ValueMatcher getValueMatcher() {
        return context.getValueMatcher();
    }

    public ValueConverter getInputTypes() {
        return context.getInputTypes();
    }

    public ValueConverter getOutputTypes() {
        return context.getOutputTypes();
    }
}
