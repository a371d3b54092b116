package NorriTix;

import rssbus.RSBContext;

/**
 * Adds what a script session's context needs (its objects) each time the session is set up.
 */
public interface ContextExtension {
  void extend(RSBContext context);
}
