package NorriTix;

import rssbus.RSBContext;

/**
 * Makes a context of its own for a reader that writes its rows to a context's output: a new
 * script context with no shared objects and no one receiving its pushed items.
 */
public class ContextFactory {
  public RSBContext createContext() {
    return new SessionContextWrapper(new ConnectionContext(null));
  }
}
