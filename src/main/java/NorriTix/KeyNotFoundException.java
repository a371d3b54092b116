package NorriTix;

import rssbus.RSBException;

/**
 * The service has no object for the key asked for (an id, a path or a version).
 */
public class KeyNotFoundException extends RSBException {
  public KeyNotFoundException(String message) {
    super("404", message);
  }
}
