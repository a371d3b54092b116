package NorriTix;

/**
 * A request's address split into its parts: the path is what follows the host, with the query;
 * and a client that GETs an address (its config settings: UserAgent), reporting the exchange,
 * the body's bytes included, to its listener.
 */
public class BaseNode {
  private String uri = "";
  private final ColumnSource listener;
  private final java.util.Map<String, String> settings = new java.util.LinkedHashMap<String, String>();
  private int mode;

  public BaseNode() {
    this(null);
  }

  public BaseNode(ColumnSource listener) {
    this.listener = listener;
  }

  /**
   * "Name=value" keeps a setting (names ignore case) and returns ""; "Name" returns it.
   */
  public String config(String setting) {
    int at = setting.indexOf('=');
    if (at < 0) {
      return StringUtils.defaultIfEmpty(settings.get(setting.trim().toLowerCase()), "");
    }
    settings.put(setting.substring(0, at).trim().toLowerCase(), setting.substring(at + 1));
    return "";
  }

  /**
   * How the client hands the body on; 1 reports it to the listener as it comes.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  /**
   * GETs the address; the listener hears the exchange. A failure is an ArchiveException.
   */
  public void get(String url) {
    setUri(url);
    try {
      ConnectionItem request = new ConnectionItem(ItemFactory.create());
      request.setUrl(url);
      if (!config("UserAgent").isEmpty()) {
        request.setHeader("User-Agent", config("UserAgent"));
      }
      HttpSession session = new HttpSession(request);
      if (listener != null) {
        session.addListener(listener);
      }
      session.execute("GET");
    } catch (rssbus.RSBException ex) {
      throw new ArchiveException(StringUtils.describe(ex));
    }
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
}
