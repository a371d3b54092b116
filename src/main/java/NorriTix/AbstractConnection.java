package NorriTix;

import java.util.Hashtable;

/**
 * The base of a connection whose setup is done here: the connection's properties, made from the
 * settings it is given, registered under the connection class's name.
 */
abstract class AbstractConnection {
  /**
   * The settings of a connection made without any of its own: none, so each property takes its
   * default.
   */
  protected static final Hashtable<String, String> j = new Hashtable<String, String>();

  protected final ConnectionProperties properties;

  protected AbstractConnection(Hashtable<String, String> settings) {
    properties = new ConnectionPropertySet(getClass().getSimpleName(), settings);
  }
}
