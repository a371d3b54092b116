package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rssbus.RSBException;

/**
 * The providers of handlers by the name of the protocol they speak (MYSQL, TDS), in any case, and
 * the handlers made through them, which close closes.
 */
class ProviderRegistry {
  private final Hashtable<String, ResponseFetcher> providers = new Hashtable<String, ResponseFetcher>();
  private final List<Handler> opened = new ArrayList<Handler>();

  public synchronized void register(String name, ResponseFetcher provider) {
    providers.put(name.toUpperCase(), provider);
  }

  /**
   * A handler of the provider of the dialect's protocol (MySQL, or TDS for any other), opened, with
   * the listeners given (null for none).
   */
  public synchronized Handler createConnection(String settings, String sql, String connectionId, String dialect, List<ExecutionListener> listeners) throws Exception {
    ResponseFetcher provider = providers.get("MYSQL".equalsIgnoreCase(dialect) ? "MYSQL" : "TDS");
    if (provider == null) {
      throw new RSBException("Remoting", "No provider is registered for the " + dialect + " protocol.");
    }
    Handler handler = provider.fetch(settings, sql, connectionId, dialect);
    handler.open();
    if (listeners != null) {
      for (ExecutionListener listener : listeners) {
        handler.addListener(listener);
      }
    }
    opened.add(handler);
    return handler;
  }

  public synchronized void close() throws Exception {
    for (Handler handler : opened) {
      handler.close();
    }
    opened.clear();
  }
}
