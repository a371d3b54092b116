package rssbus;

import java.util.Hashtable;

/**
 * The state a script or operation runs in. Objects that the parts share, such as the connection
 * under "connection", are kept by name.
 */
public class RSBContext {
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }
}
