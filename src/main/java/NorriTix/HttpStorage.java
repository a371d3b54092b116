package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rssbus.RSBException;

/**
 * The transport of http:// and https:// URIs: it sends the request (method, data and content
 * type from the item, CustomHeaders one "Name: value" a line, CustomUrlParams added to the query)
 * and reads the response into the response handler. A status of 400 or more fails with the
 * status and the start of the body.
 */
public class HttpStorage implements Transport {
  private static final int CHUNK = 65536;
  private final ConnectionConfig config;
  private final StreamResponseHandler handler;
  private volatile boolean cancelled;
  private InputStream body;

  public HttpStorage(ConnectionConfig config, StreamResponseHandler handler) {
    this.config = config;
    this.handler = handler;
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.HTTP, ProviderType.HTTPS };
  }

  /**
   * The URL with the parameters added to its query.
   */
  static String addParams(String url, String params) {
    if (StringUtils.isNullOrEmpty(params)) {
      return url;
    }
    String p = params.startsWith("?") || params.startsWith("&") ? params.substring(1) : params;
    return url + (url.indexOf('?') < 0 ? "?" : url.endsWith("&") || url.endsWith("?") ? "" : "&") + p;
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    String url = addParams(entry.getPath(), config.getAttr("CustomUrlParams"));
    String method = StringUtils.defaultIfEmpty(config.getAttr("method"), "GET").toUpperCase();
    String data = config.getAttr("data");
    int timeout = config.getIntAttr("Timeout", 60);
    HttpRequest.Builder request;
    try {
      request = HttpRequest.newBuilder(URI.create(url));
      if (timeout > 0) {
        request.timeout(Duration.ofSeconds(timeout));
      }
    } catch (IllegalArgumentException ex) {
      throw new RSBException("500", "The URI '" + url + "' is not valid: " + StringUtils.describe(ex));
    }
    String headers = config.getAttr("CustomHeaders");
    if (!StringUtils.isNullOrEmpty(headers)) {
      for (String line : headers.split("\r?\n")) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
    }
    if (!StringUtils.isNullOrEmpty(config.getAttr("accept"))) {
      request.header("Accept", config.getAttr("accept"));
    }
    if (!StringUtils.isNullOrEmpty(data) && !StringUtils.isNullOrEmpty(config.getAttr("contenttype"))) {
      request.header("Content-Type", config.getAttr("contenttype"));
    }
    request.method(method, StringUtils.isNullOrEmpty(data) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(data));
    try {
      HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
      HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
      body = response.body();
      handler.onResponseStatus(response.version() == HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1", response.statusCode(), "");
      for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
        for (String v : h.getValue()) {
          handler.onHeader(h.getKey(), v);
        }
      }
      if (response.statusCode() >= 400) {
        byte[] text = body.readNBytes(1024);
        throw new RSBException("" + response.statusCode(), "HTTP protocol error. " + response.statusCode() + ": " + new String(text, "UTF-8"));
      }
      byte[] buffer = new byte[CHUNK];
      long offset = 0;
      int n;
      while (!cancelled && (n = body.read(buffer)) > 0) {
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, n, java.util.Arrays.copyOf(buffer, n));
        offset += n;
      }
    } catch (IOException ex) {
      throw new RSBException("500", "Could not read " + url + ": " + StringUtils.describe(ex), ex);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new RSBException("500", "The request to " + url + " was interrupted.", ex);
    } finally {
      release();
    }
  }

  /**
   * An HTTP resource is one document; it has no entries to list.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    list.add(entry);
    return list;
  }

  @Override
  public void cancel() {
    cancelled = true;
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      HttpResponse<Void> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(entry.getPath())).method("HEAD", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
      return r.statusCode() < 400;
    } catch (Exception ex) {
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new RSBException("500", "Copying is not supported for HTTP resources.");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new RSBException("500", "Moving is not supported for HTTP resources.");
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    throw new RSBException("500", "Uploading is not supported for HTTP resources.");
  }

  @Override
  public void release() {
    try {
      if (body != null) {
        body.close();
      }
    } catch (IOException ex) {
      // the connection is dropped either way
    }
    body = null;
  }

  @Override
  public void close() {
    release();
  }
}
