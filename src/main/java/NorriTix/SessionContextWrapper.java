package NorriTix;

import rssbus.RSBContext;

/**
 * The context an operation called from a script gets: its shared objects are those of the
 * script's context, which getConnection hands out.
 */
public class SessionContextWrapper extends RSBContext {
  private final ConnectionContext connection;

  public SessionContextWrapper(ConnectionContext connection) {
    this.connection = connection;
  }

  public ConnectionContext getConnection() {
    return connection;
  }

  @Override
  public Object getObject(String name) {
    return connection.getObject(name);
  }

  @Override
  public void setObject(String name, Object value) {
    connection.setObject(name, value);
  }
}
