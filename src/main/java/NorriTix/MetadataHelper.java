package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;

/**
 * Runs the scripts that describe a connection's tables: the context a script runs in, with the
 * call's properties as its input and the connection as its "connection" object, whose pushed items
 * go to a collector; and the provider that finds the scripts.
 */
class MetadataHelper {
    private final ConnectionProperties connection;
    private final DbConnection source;

    public MetadataHelper(ConnectionProperties connection, DbConnection source) {
        this.connection = connection;
        this.source = source;
    }

    /**
     * The provider of the connection's scripts (its engine's).
     */
    public ScriptProvider getScriptProvider() {
        return connection.getEngine().getProvider();
    }

    public RSBContext createContext(CallRequest request, final ItemCollector collector) {
        ConnectionContext run = new ConnectionContext((c, item) -> collector.getItems().add(new ItemImpl(item)));
        Hashtable properties = request.getProperties();
        for (Enumeration e = properties.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            run.getItem("_input").setAttr(name, String.valueOf(properties.get(name)));
        }
        run.setObject("connection", connection);
        run.setObject("dataaccess", source);
        return new SessionContextWrapper(run);
    }
}
