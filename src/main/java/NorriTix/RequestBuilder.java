/*
 * Turns an item, URL and header map into an HTTP request and sends it through an HttpSession,
 * either returning the body or streaming it to a listener. buildRequest attaches at most one kind
 * of credential, chosen in order: a bearer token, else a shared-key signature, else a shared
 * access signature appended to the URL. The latest session is kept in client so that response
 * headers, disconnect and abort act on it after a call.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import rssbus.RSBException;
import rssbus.RSBItem;

/******************************************************************************
 * Builds requests and sends them.
 *
 ******************************************************************************/
class RequestBuilder {

  private static final String HEADER_VERSION = "x-ms-version";
  private static final String HEADER_DATE = "x-ms-date";
  private static final String API_VERSION = "2018-03-28";
  private static final String DATE_FORMAT = "ddd, dd MMM yyyy HH:mm:ss";
  private HttpSession client;

  public String execute(RSBItem pi, String url, String account, String method, HashMap headers) throws RSBException {
    return executeWithBody(pi, url, account, method, headers, null);
  }

  public String executeWithBody(RSBItem pi, String url, String account, String method, HashMap headers,
                                byte[] data) throws RSBException {
    // A null body is signalled as length -1, which buildRequest turns into an empty content length
    // for signing.
    ConnectionItem pc = buildRequest(pi, url, account, method, headers, data == null ? -1 : data.length);
    client = new HttpSession(pc);
    if (data != null) {
      client.setBody(data);
    }
    String ret;
    try {
      HttpExecutor reader = new HttpExecutor();
      ret = reader.execute(client, method);
    } finally {
      client.close();
    }
    return ret;
  }

  public void executeWithHandler(RSBItem pi, ColumnSource listener, String url, String account, String method,
                                 HashMap headers) throws RSBException {
    ConnectionItem pc = buildRequest(pi, url, account, method, headers, -1);
    client = new HttpSession(pc);
    client.addListener(listener);
    try {
      client.execute(method);
    } finally {
      client.close();
    }
  }

  private ConnectionItem buildRequest(RSBItem pi, String url, String account, String method, HashMap headers,
                                      int dataLength)
      throws RSBException {
    ConnectionItem pc = new ConnectionItem(pi);
    pc.setUrl(url);
    pc.setEncoding(null);
    pc.setBufferSize(10000000);
    String token = pi.getAttr("token"); // oauth

    String accessKey = pi.getAttr("AccessKey");
    String aTs = pi.getAttr("AzureSharedAccessSignature");
    if (!StringUtils.isNullOrEmpty(token)) {
      pc.setAuthorization("Bearer " + token);
    } else if (!StringUtils.isNullOrEmpty(accessKey)) {
      if (headers == null)
        headers = new HashMap();

      // The date and version headers are added only when absent, and they go into the caller's own
      // map, so the caller sees them afterwards. They must be in place before the map is handed to
      // the signer.
      if (!headers.containsKey(HEADER_DATE)) {
        headers.put(HEADER_DATE,
            DateConverter.now().format(DATE_FORMAT) + " GMT");
      }
      if (!headers.containsKey(HEADER_VERSION))
        headers.put(HEADER_VERSION, API_VERSION);

      String contentLength = dataLength != -1 ? String.valueOf(dataLength) : "";
      String mimeType = "";
      pc.setAuthorization(SharedKeyAuthorization.create(accessKey, account, url, method, contentLength, mimeType, headers));
    } else if (!StringUtils.isNullOrEmpty(aTs)) {
      // A leading '?' is stripped so the signature joins the URL with a single separator.
      if (aTs.startsWith("?"))
        aTs = aTs.substring(1);

      String act = StringUtils.contains("?", url) ? (url + "&") : (url + "?");
      pc.setUrl(act + aTs);
    }

    // Headers are copied after signing, so the date and version that went into the signature are
    // also sent.
    if (headers != null) {
      Enumeration e = StringUtils.keys(headers);
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        String value = (String) headers.get(key);
        pc.setHeader(key, value);
      }
    }
    return pc;
  }


  /**
   * Returns null before any request has been made.
   */
  public Hashtable getResponseHeaders() {
    if (client != null)
      return client.getResponseHeaders();
    return null;
  }


  public void disconnect() {
    if (client != null) {
      client.close();
    }
  }

  public void abort() {
    if (client != null) {
      client.abort();
    }
  }


}
