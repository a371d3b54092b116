package NorriTix;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rssbus.RSBException;

/**
 * The Authorization header of Azure Storage's Shared Key scheme: the request's method, standard
 * headers, x-ms- headers and resource signed with HMAC-SHA256 under the account's base64 key.
 */
public class SharedKeyAuthorization {
  private static final String[] CONDITIONS = { "Date", "If-Modified-Since", "If-Match", "If-None-Match",
      "If-Unmodified-Since", "Range" };
  private static final String VERSION = "2018-03-28";
  private static final DateTimeFormatter RFC1123 = DateTimeFormatter.RFC_1123_DATE_TIME.withLocale(Locale.US);

  /**
   * Sets x-ms-date, x-ms-version and a body's Content-Type, then signs the request with the access
   * key or, without one, appends the shared access signature; returns the URL to open.
   */
  static String sign(String accessKey, String signature, String account, String url, String method,
      HashMap<String, String> h, byte[] body) throws RSBException {
    h.put("x-ms-date", ZonedDateTime.now(ZoneOffset.UTC).format(RFC1123));
    h.put("x-ms-version", VERSION);
    if (body != null) {
      h.put("Content-Type", "application/octet-stream");
    }
    if (!StringUtils.isNullOrEmpty(accessKey)) {
      h.put("Authorization", create(accessKey, account, url, method, body == null ? "" : String.valueOf(body.length), null, h));
    } else if (!StringUtils.isNullOrEmpty(signature)) {
      url += (url.indexOf('?') < 0 ? "?" : "&") + signature;
    }
    return url;
  }

  /**
   * contentLength is "" for a request without a body; headers holds the other headers to send.
   */
  public static String create(String accessKey, String account, String url, String method, String contentLength,
      String mimeType, Map headers) throws RSBException {
    TreeMap<String, String> named = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    TreeMap<String, String> msHeaders = new TreeMap<String, String>();
    if (headers != null) {
      for (Object o : headers.entrySet()) {
        Map.Entry e = (Map.Entry) o;
        String name = String.valueOf(e.getKey());
        named.put(name, String.valueOf(e.getValue()));
        if (name.toLowerCase().startsWith("x-ms-")) {
          msHeaders.put(name.toLowerCase(), String.valueOf(e.getValue()).trim());
        }
      }
    }
    StringBuilder sb = new StringBuilder();
    sb.append(method.toUpperCase()).append('\n');
    sb.append(value(named, "Content-Encoding")).append('\n');
    sb.append(value(named, "Content-Language")).append('\n');
    sb.append("0".equals(contentLength) ? "" : StringUtils.defaultIfEmpty(contentLength, "")).append('\n');
    sb.append(value(named, "Content-MD5")).append('\n');
    sb.append(StringUtils.defaultIfEmpty(mimeType, value(named, "Content-Type"))).append('\n');
    for (String h : CONDITIONS) {
      sb.append(value(named, h)).append('\n');
    }
    for (Map.Entry<String, String> e : msHeaders.entrySet()) {
      sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
    }
    URI uri = URI.create(url);
    sb.append('/').append(account).append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
    TreeMap<String, String> query = new TreeMap<String, String>();
    if (uri.getRawQuery() != null) {
      for (String pair : uri.getRawQuery().split("&")) {
        int eq = pair.indexOf('=');
        String name = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase();
        String val = eq < 0 ? "" : decode(pair.substring(eq + 1));
        query.merge(name, val, (a, b) -> a + "," + b);
      }
    }
    for (Map.Entry<String, String> e : query.entrySet()) {
      sb.append('\n').append(e.getKey()).append(':').append(e.getValue());
    }
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(java.util.Base64.getDecoder().decode(accessKey), "HmacSHA256"));
      byte[] sig = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
      return "SharedKey " + account + ":" + java.util.Base64.getEncoder().encodeToString(sig);
    } catch (Exception ex) {
      throw new RSBException("SharedKey", "The access key could not sign the request: " + StringUtils.describe(ex));
    }
  }

  private static String value(Map<String, String> headers, String name) {
    return StringUtils.defaultIfEmpty(headers.get(name), "");
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }
}
