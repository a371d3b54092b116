package NorriTix;

/**
 * A query context in the dialect a client speaks, which picks the protocol's provider.
 */
public class DialectQueryContext extends QueryContext {
  public DialectQueryContext(DialectType dialect) {
    super(dialect);
  }

  @Override
  public DialectType getDialect() {
    return (DialectType) super.getDialect();
  }
}
