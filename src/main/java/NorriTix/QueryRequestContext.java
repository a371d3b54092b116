package NorriTix;

/**
 * The context a statement's expressions are evaluated in before the query runs: the connection's
 * settings and the statement's parameters, with no rows read and no engine connection.
 */
public class QueryRequestContext extends RequestContext {
    private final ConnectionProperties settings;

    public QueryRequestContext(ConnectionProperties settings, BaseStatement statement, ParameterList parameters) {
        super(null, parameters, statement);
        this.settings = settings;
    }

    @Override
    public ConnectionProperties getSettings() {
        return settings;
    }
}
