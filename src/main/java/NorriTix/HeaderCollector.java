/*
 * Collects response headers into a map keyed by lower-case name, joining repeated values with
 * commas and leaving Set-Cookie out. Values of a header named exactly "Content-Type" are passed to
 * the listener, unless close(true) has been called.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

class HeaderCollector
  extends StreamResponseHandler
{
  public HeaderCollector(ConnectionConfig config, LogSink contentTypeListener)
    throws RSBException
  {
    super(config);
    this.contentTypeListener = contentTypeListener;
  }
  
  /**
   * Only sets the flag; no resource is released here.
   */
  public void close(boolean ignoreContentType)
  {
    this.ignoreContentType = ignoreContentType;
  }
  
  @Override
  public void onHeader(String name, String value)
  {
    super.onHeader(name, value);
    if (!StringUtils.equalsIgnoreCase(name, "Set-Cookie"))
    {
      if (this.headers.containsKey(name.toLowerCase())) {
        // Repeats accumulate, e.g. Accept "a" then Accept "b" are stored as "a,b".
        value = this.headers.get(name.toLowerCase()) + "," + value;
      }
      this.headers.put(name.toLowerCase(), value);
    }
    // The listener check is case-sensitive, unlike the map keys. Because value was reassigned
    // above, a repeated Content-Type reaches the listener as the joined string.
    if ((this.contentTypeListener == null) || (this.ignoreContentType) || (!name.equals("Content-Type"))) {
      return;
    }
    this.contentTypeListener.setContentType(value);
  }
  
  public Hashtable<String, String> getHeaders() {
    return this.headers;
  }
  
  private final LogSink contentTypeListener;
  private final Hashtable<String, String> headers = new Hashtable();
  private boolean ignoreContentType = false;
}
