package NorriTix;

import rssbus.RSBContext;

/**
 * Gives a script session's context the connection its scripts run on.
 */
public class ConnectionExtension implements ContextExtension {
  private final ConnectionProperties connection;

  public ConnectionExtension(ConnectionProperties connection) {
    this.connection = connection;
  }

  @Override
  public void extend(RSBContext context) {
    context.setObject("connection", connection);
  }
}
