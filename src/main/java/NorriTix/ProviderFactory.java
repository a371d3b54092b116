package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The connections to cache databases a connection has made: each one is opened by the driver
 * class ("providername") and connection string ("connectionstring") given, and all are closed
 * together.
 */
public class ProviderFactory {
    private final ProviderConnection settings;
    private final List<DbConnectionHandle> connections = new ArrayList<DbConnectionHandle>();

    public ProviderFactory(ProviderConnection settings) {
        this.settings = settings;
    }

    /**
     * A connection of the provider with the properties; not open yet.
     */
    public synchronized DbConnectionHandle getConnection(String provider, Hashtable properties) {
        DbConnectionHandle handle = new DbConnectionHandle(StringUtils.defaultIfEmpty((String) properties.get("providername"), provider),
                (String) properties.get("connectionstring"));
        connections.add(handle);
        return handle;
    }

    public synchronized void close() throws Exception {
        Exception error = null;
        for (DbConnectionHandle handle : connections) {
            try {
                handle.close();
            } catch (Exception ex) {
                error = ex;
            }
        }
        connections.clear();
        if (error != null) {
            throw error;
        }
    }
}
