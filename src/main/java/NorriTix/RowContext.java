package NorriTix;

/**
 * A row a planned query's items are evaluated on, and the context of the request it is a row of.
 */
public class RowContext {
    private final RequestContext context;
    private final ExecutionOptions row;

    public RowContext(RequestContext context, ExecutionOptions row) {
        this.context = context;
        this.row = row;
    }

    public RequestContext getContext() {
        return context;
    }

    public ExecutionOptions getRow() {
        return row;
    }
}
