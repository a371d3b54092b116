package NorriTix;

/**
 * What the engine's functions see of the remoting daemon: the MySQL provider of the session whose
 * statement runs on this thread.
 */
public class QueryEngine {
  private static final QueryEngine INSTANCE = new QueryEngine();
  private static final ThreadLocal<MySqlProvider> current = new ThreadLocal<MySqlProvider>();

  public static QueryEngine getInstance() {
    return INSTANCE;
  }

  /**
   * Makes the provider the one statements of this thread see.
   */
  public static void setProvider(MySqlProvider provider) {
    current.set(provider);
  }

  /**
   * The provider of a schema; every schema (null for the session's) is the daemon's.
   */
  public MySqlProvider getProvider(String schema) throws Exception {
    MySqlProvider provider = current.get();
    if (provider == null) {
      throw new rssbus.RSBException("Formula", "The system variables are those of the remoting daemon, which does not run this statement.");
    }
    return provider;
  }
}
