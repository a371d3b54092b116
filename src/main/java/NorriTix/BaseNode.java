package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * A request's address split into its parts: the path is what follows the host, with the query.
 * Made with an events target, it is also an HTTP client: get sends a GET for an address (through
 * HttpSession) with the settings given as "Name=Value" to setConfig, and hands the response's
 * events to the target.
 */
public class BaseNode {
  private String uri = "";
  private ColumnSource events;
  private final RSBItem settings = new ItemImpl(new AttributeSet());
  private int requestMode;
  private byte[] transferredData = new byte[0];

  public BaseNode() {
  }

  /**
   * A client whose events go to the target (none when it is null); the owner is the object the
   * client works for and takes no part in its requests.
   */
  public BaseNode(ColumnSource events, Object owner) {
    this.events = events;
  }

  public void setUri(String uri) {
    this.uri = uri == null ? "" : uri;
  }

  public String getUri() {
    return uri;
  }

  /**
   * The path and query of the address ("/a/b?x=1" of "https://host:443/a/b?x=1"), "" when it
   * names only a host.
   */
  public String getPath() {
    int s = uri.indexOf("://");
    s = s < 0 ? 0 : s + 3;
    int p = uri.indexOf('/', s);
    int q = uri.indexOf('?', s);
    if (p < 0 || (q >= 0 && q < p)) {
      return q < 0 ? "" : uri.substring(q);
    }
    return uri.substring(p);
  }

  /**
   * One setting as "Name=Value": a request setting ConnectionItem reads (timeout, ...), or
   * EncodeURL=true, which percent-encodes what may not stand in an address before it is sent.
   */
  public void setConfig(String setting) throws RSBException {
    int eq = setting.indexOf('=');
    settings.setAttr((eq < 0 ? setting : setting.substring(0, eq)).trim().toLowerCase(), eq < 0 ? "" : setting.substring(eq + 1).trim());
  }

  /**
   * 1 keeps the body of the response for getTransferredData; any other mode hands it to the
   * events target alone.
   */
  public void setRequestMode(int mode) {
    requestMode = mode;
  }

  /**
   * Sends a GET for the address; a failure or an HTTP error status is raised.
   */
  public void get(String url) throws RSBException {
    setUri(StringUtils.toBoolean(settings.getAttr("encodeurl"), false) ? encode(url) : url);
    transferredData = new byte[0];
    ConnectionItem item = new ConnectionItem(settings);
    item.setUrl(uri);
    HttpSession session = new HttpSession(item);
    if (events != null) {
      session.addListener(events);
    }
    HttpExecutor body = new HttpExecutor();
    try {
      body.execute(session, "GET");
    } finally {
      session.close();
    }
    if (requestMode == 1) {
      transferredData = body.getContent();
    }
  }

  /**
   * The body of the last response when the request mode is 1; empty otherwise.
   */
  public byte[] getTransferredData() {
    return transferredData;
  }

  /**
   * The address with each character that is neither allowed in a URL nor a % escape
   * percent-encoded as UTF-8.
   */
  private static String encode(String url) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
      int c = url.codePointAt(i);
      if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
        sb.append((char) c);
      } else {
        sb.append(StringUtils.urlEncode(new String(Character.toChars(c)), true));
      }
    }
    return sb.toString();
  }
}
