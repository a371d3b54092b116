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

  /**
   * The context itself when it is a wrapper; otherwise a wrapper over a new script context that
   * holds the context's shared objects.
   */
  public static SessionContextWrapper of(RSBContext context) {
    if (context instanceof SessionContextWrapper) {
      return (SessionContextWrapper) context;
    }
    ConnectionContext connection = new ConnectionContext(null);
    for (String name : context.getObjectNames()) {
      connection.setObject(name, context.getObject(name));
    }
    return new SessionContextWrapper(connection);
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

  /**
   * "language.service" reads the script's items by name; "file.service" is the local files
   * unless an object is kept under the name; other services are the objects kept under their
   * names.
   */
  @Override
  public Object getService(String name) {
    if (name.equals("language.service")) {
      return (rssbus.RSBLanguageService) n -> {
        AttributeSet item = connection.findItem(n);
        return item == null ? null : new ItemImpl(item);
      };
    }
    if (name.equals("file.service") && super.getService(name) == null) {
      return new FileServiceImpl(connection);
    }
    return super.getService(name);
  }

  @Override
  public java.util.Set<String> getObjectNames() {
    return connection.getObjectNames();
  }
}
