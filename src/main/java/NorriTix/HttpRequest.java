package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * One WebHDFS request of an operation: config says whether redirects are followed, executor
 * sends it and keeps the answer's status and headers. The input's token goes as a bearer token.
 * Called as an operation itself, it sends its input's requesttype to its url and pushes the JSON
 * answer's values (for example "boolean").
 */
public class HttpRequest implements RSBOperation {
  public final Config config = new Config();
  public final Executor executor = new Executor();
  private final RSBContext context;
  private String url;

  /**
   * Whether the request follows redirects (it does unless told not to).
   */
  public static class Config {
    private boolean followRedirects = true;

    public void setFollowRedirects(boolean followRedirects) {
      this.followRedirects = followRedirects;
    }
  }

  /**
   * Sends a request and keeps the status and headers (names in lower case) of its answer; an
   * HTTP error becomes an RSBException with the status as its code.
   */
  public static class Executor {
    private byte[] body;
    private int statusCode;
    private final Hashtable<String, String> headers = new Hashtable<String, String>();

    public void setBody(byte[] body) {
      this.body = body;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public Hashtable<String, String> getHeaders() {
      return headers;
    }

    public byte[] execute(String url, String method, String token, boolean followRedirects) throws RSBException {
      try {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setInstanceFollowRedirects(followRedirects);
        if (!StringUtils.isNullOrEmpty(token)) {
          con.setRequestProperty("Authorization", token.startsWith("Bearer ") ? token : "Bearer " + token);
        }
        if (body != null) {
          con.setDoOutput(true);
          con.setRequestProperty("Content-Type", "application/octet-stream");
          con.setFixedLengthStreamingMode(body.length);
          try (OutputStream out = con.getOutputStream()) {
            out.write(body);
          }
        }
        statusCode = con.getResponseCode();
        headers.clear();
        for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
          if (h.getKey() != null && !h.getValue().isEmpty()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
          }
        }
        InputStream stream = statusCode >= 300 ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (stream != null) {
          try (InputStream s = stream) {
            s.transferTo(b);
          }
        }
        if (statusCode >= 300) {
          throw new RSBException(String.valueOf(statusCode), "WebHDFS " + method + " " + url + " failed: " + statusCode + " " + b.toString(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
      } catch (IOException ex) {
        throw new RSBException("WebHDFS", "WebHDFS " + method + " " + url + " failed: " + StringUtils.describe(ex), ex);
      }
    }
  }

  public HttpRequest(RSBContext context) {
    this(context, false);
  }

  /**
   * async: the request is made when the operation is called with the url and requesttype.
   */
  public HttpRequest(RSBContext context, boolean async) {
    this.context = context;
  }

  /**
   * The address: base followed by url.
   */
  public void setUrl(String base, String url) {
    this.url = StringUtils.defaultIfEmpty(base, "") + url;
  }

  /**
   * Sends the request with the method given in any case; the answer's body.
   */
  public String send(String method) throws RSBException {
    byte[] answer = executor.execute(url, method.toUpperCase(), context.getInput("token"), config.followRedirects);
    return new String(answer, StandardCharsets.UTF_8);
  }

  @Override
  public void exec(RSBContext ctx) throws RSBException {
    RSBItem in = ctx.getInputItem();
    setUrl("", in.getAttr("url"));
    String text = send(StringUtils.defaultIfEmpty(in.getAttr("requesttype"), "get"));
    if (!StringUtils.isNullOrEmpty(text)) {
      JsonReader reader = new JsonReader();
      reader.setInput(text);
      for (DocumentNode value : reader.parse().getChildren()) {
        if (value.isLeaf()) {
          ctx.setOutput(value.getName(), value.getText());
        }
      }
    }
    ctx.pushItem();
  }

  @Override
  public String info() {
    return "<api:info title=\"HttpRequest\" desc=\"Sends a WebHDFS request.\"/>";
  }
}
