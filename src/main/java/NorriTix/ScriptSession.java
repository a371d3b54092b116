package NorriTix;

import rssbus.RSBContext;

/**
 * A context scripts of a connection run in, kept from one use to the next: reset gives it a new
 * script context, and the extensions set are applied to each context it gives.
 */
public class ScriptSession {
  private final ConnectionProperties connection;
  private SessionContextWrapper context;
  private ContextExtension[] extensions = new ContextExtension[0];

  public ScriptSession(ConnectionProperties connection) {
    this.connection = connection;
    reset();
  }

  public void reset() {
    ConnectionContext scripts = new ConnectionContext(null);
    scripts.setObject("connection", connection);
    context = new SessionContextWrapper(scripts);
    for (ContextExtension e : extensions) {
      e.extend(context);
    }
  }

  public RSBContext getContext() {
    return context;
  }

  public void setExtensions(ContextExtension[] extensions) {
    this.extensions = extensions;
    for (ContextExtension e : extensions) {
      e.extend(context);
    }
  }
}
