package NorriTix;

/**
 * Creates the registry that RestDriverInfo.findMetadata returns.
 */
public class ConnectorRegistryFactory {
  public static ConnectorRegistry create(String sql) {
    return new ConnectorRegistry();
  }
}
