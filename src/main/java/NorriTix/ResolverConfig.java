package NorriTix;

/**
 * The settings the daemon's resolvers work out a statement's database with (DatabaseResolver).
 */
public class ResolverConfig {
  /**
   * The store that runs a query over several databases; null where there is none, as in this
   * daemon, so such a query is refused.
   */
  public Handler multiDatabaseStore;
}
