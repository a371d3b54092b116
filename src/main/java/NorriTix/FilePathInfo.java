package NorriTix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a URI of the form scheme://[user[:password]@]host[:port][/path].
 */
public class FilePathInfo {
  private static final Pattern URI = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*)://(?:[^@/]*@)?(\\[[^\\]]*\\]|[^:/]*)(?::([0-9]+))?(/.*)?$");

  private final String scheme;
  private final String host;
  private final int port;
  private final String path;

  public FilePathInfo(String uri) {
    Matcher m = URI.matcher(uri);
    if (!m.matches() || m.group(2).isEmpty()) {
      throw new IllegalArgumentException("Not a valid URI: " + uri);
    }
    scheme = m.group(1);
    host = m.group(2);
    port = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
    path = m.group(4) == null ? "/" : m.group(4);
  }

  public String getScheme() {
    return scheme;
  }

  public String getHost() {
    return host;
  }

  /**
   * The port, or -1 when the URI names none.
   */
  public int getPort() {
    return port;
  }

  /**
   * True when the URI names no port, or the scheme's own (80 for http, 443 for https).
   */
  public boolean isDefaultPort() {
    return port == -1 || (port == 80 && scheme.equalsIgnoreCase("http")) || (port == 443 && scheme.equalsIgnoreCase("https"));
  }

  public String getPath() {
    return path;
  }

  /**
   * The last step of the path, empty for a folder.
   */
  public String getFileName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
