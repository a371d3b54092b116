/*
 * Callback that acts on an RSBContext and may fail with RSBException.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

public abstract interface ContextHandler {
  public abstract void handle(RSBContext context) throws RSBException;
}
