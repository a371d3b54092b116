package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The connection's effective properties, looked up by name in any case, with the connection's
 * logger and its cache of shared objects. Values are strings, except for streams that the caller
 * handed in as property values.
 */
public class ConnectionProperties {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();
  private final ObjectCache cache = new ObjectCache();
  private final MetaLogger logger;

  /**
   * The logger is made only when LogFile is set; it writes as source the name the connection was
   * registered under.
   */
  public ConnectionProperties(String name, Hashtable properties) {
    Enumeration keys = properties.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      values.put(key.toLowerCase(), properties.get(key));
    }
    String logFile = get("LogFile");
    logger = StringUtils.isNullOrEmpty(logFile) ? null : new MetaLogger(name, logFile, StringUtils.toInt(get("Verbosity"), 1));
  }

  /**
   * The value as text, or null when the property is unset or holds a stream.
   */
  public String get(String name) {
    Object value = values.get(name.toLowerCase());
    return value instanceof String ? (String)value : null;
  }

  public Object getPropertyValue(String name) {
    return values.get(name.toLowerCase());
  }

  public void setObject(String name, Object value) {
    values.put(name.toLowerCase(), value);
  }

  public ArrayList<String> getPropertyNames() {
    return new ArrayList<String>(values.keySet());
  }

  public MetaLogger getLogger() {
    return logger;
  }

  public ObjectCache getCache() {
    return cache;
  }
}
