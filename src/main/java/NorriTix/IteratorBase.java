package NorriTix;

import java.util.Hashtable;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * An iterator over the items of a query (its text) or an operation that a provider runs on a
 * context, with the parameters given: start opens it, readItems reads the items. The settings are
 * those of the context's connection (its "connection" object).
 */
abstract class IteratorBase {
    protected final QueryProvider provider;
    protected final RSBContext context;
    protected final Object query;
    protected final Hashtable params;
    protected final ConnectionProperties settings;

    protected IteratorBase(QueryProvider provider, RSBContext context, Object query, Hashtable params) {
        this.provider = provider;
        this.context = context;
        this.query = query;
        this.params = params;
        Object connection = context == null ? null : context.getObject("connection");
        this.settings = connection instanceof ConnectionProperties ? (ConnectionProperties) connection : null;
    }

    public abstract void start() throws Exception;

    public abstract List<RSBItem> readItems() throws RSBException;

    /**
     * The options the iterator reads by: its connection's.
     */
    protected ConnectionProperties getOptions() {
        return settings;
    }
}
