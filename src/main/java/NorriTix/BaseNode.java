package NorriTix;

/**
 * A request's address split into its parts: the path is what follows the host, with the query.
 */
public class BaseNode {
  private String uri = "";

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
