package NorriTix;

import rssbus.RSBException;

/**
 * An error in a connection's settings or in reaching its source, with code "500".
 */
public class ConnectorException extends RSBException {
  public ConnectorException(String message) {
    super("500", message);
  }

  public ConnectorException(Exception cause) {
    super("500", StringUtils.describe(cause));
    initCause(cause);
  }
}
