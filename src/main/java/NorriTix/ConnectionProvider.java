package NorriTix;

/**
 * Gives the daemon's statements the handler that serves them: providers are registered by name,
 * and each query context is routed to one (ConnectionRouter).
 */
abstract class ConnectionProvider {
  /**
   * A listener the handlers made from now on are given.
   */
  public abstract void addListener(ExecutionListener listener);

  public abstract Handler getConnection(QueryContext context) throws Exception;

  public abstract void registerProvider(String providerName, ResponseFetcher provider);

  public abstract void close() throws Exception;
}
