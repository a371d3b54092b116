package NorriTix;

/**
 * A query context served by the router's own provider (registered as ProviderBase), or by the
 * handler the context names.
 */
public class ProviderQueryContext extends QueryContext {
  public ProviderQueryContext(SqlDialectBase dialect) {
    super(dialect);
  }
}
