/*
 * Hands out Handler connections for query contexts. A provider context gets one connection,
 * fetched from the provider registered as "ProviderBase", opened and cached on this router. Any
 * other context gets a new connection from a registry that all routers share, chosen by dialect.
 * Listeners collected by addListener are attached to the cached connection when it is first
 * fetched, and passed to the registry for new connections.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller class that routes connection objects between providers.
 */
final class ConnectionRouter extends ConnectionProvider {
  /**
   * Static, so providers registered through any router, and the close call, all reach the same
   * registry.
   */
  private final static ProviderRegistry connectionFactory = new ProviderRegistry();
  public final static String MYSQL_PROVIDER = "MYSQL";
  public final static String TDS_PROVIDER = "TDS";
  private ResponseFetcher providerBase;
  private Handler connection;
  private List<ExecutionListener> listeners;
  
  @Override
  public void addListener(ExecutionListener listener) {
    if (listeners == null)
      listeners = new ArrayList<ExecutionListener>();
    listeners.add(listener);    
  }

  /**
   * Gets a connection
   * @param pss The query context
   * @return a connection object
   */
  @Override
  public Handler getConnection(QueryContext pss) throws Exception {
    if (pss instanceof ProviderQueryContext) {
      // use the providerBase
      if ((this.connection == null) && (this.providerBase != null)) {
        Handler fetched = this.providerBase.fetch(pss.getSettings(), pss.getSql(), pss.getConnectionId(), "");
        fetched.open();
        this.connection = fetched;
  
        // Only listeners added before this first fetch are attached; listeners added later never
        // reach the cached connection.
        if (listeners != null)
          for(ExecutionListener listener : listeners)
            connection.addListener(listener);          
      }
      else if (pss.getConnection() != null) {
        return pss.getConnection();
      }
  
      return this.connection;
    }

    String dialect = "MySQL";
    if (pss instanceof DialectQueryContext)
      dialect = (((DialectQueryContext)pss).getDialect() == DialectType.MySQL) ? "MySQL" : "TDS";
    return connectionFactory.createConnection(pss.getSettings(), pss.getSql(), pss.getConnectionId(), dialect, listeners);    
  }

  /**
   * Registers a provider with the router
   * @param providerName The provider to register
   * @param provider The provider
   */
  @Override
  public void registerProvider(String providerName, ResponseFetcher provider) {
    // Matched case-insensitively; a provider registered under this name never enters the shared
    // registry.
    if (StringUtils.equalsIgnoreCase("ProviderBase", providerName))
      this.providerBase = provider;
    else
      connectionFactory.register(providerName, provider);
  }
  
  @Override
  public void close() throws Exception {
    if (this.connection != null)
      this.connection.close();
    connectionFactory.close();
  }
}
