package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * The response handler of an HTTP(S) read: it keeps the response headers (by lowercased name) and
 * cookies for the rows that push them.
 */
public class HttpCall extends StreamResponseHandler {
  private final Hashtable<String, String> headers = new Hashtable<String, String>();
  private final Hashtable<String, String> cookies = new Hashtable<String, String>();
  private boolean ignoreContentType;

  /**
   * The body goes to the configuration's handler, the sink given here.
   */
  public HttpCall(ConnectionConfig config, CharSink sink) throws RSBException {
    super(config);
  }

  /**
   * With true, the charset a Content-Type names is not used; the body's own decides.
   */
  public void setIgnoreContentType(boolean ignore) {
    ignoreContentType = ignore;
  }

  @Override
  public void onHeader(String name, String value) {
    headers.put(name.toLowerCase(), value);
    if (name.equalsIgnoreCase("Set-Cookie")) {
      String pair = value.split(";", 2)[0];
      int eq = pair.indexOf('=');
      if (eq > 0) {
        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
      }
    }
    if (!ignoreContentType || !name.equalsIgnoreCase("Content-Type")) {
      super.onHeader(name, value);
    }
  }

  public Hashtable<String, String> getHeaders() {
    return headers;
  }

  public Hashtable<String, String> getCookies() {
    return cookies;
  }
}
