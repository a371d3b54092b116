package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Azure Data Lake Storage Gen2 (dfs) REST interface of a storage account. A JDK
 * HttpServer on this machine over a folder it is given, whose subfolders are the file systems:
 * GET ?resource=filesystem lists the entries of directory= (JSON "paths", pageSize a page, the
 * rest behind an x-ms-continuation token), GET reads and HEAD describes a file, PUT ?resource=file
 * creates an empty file, PATCH ?action=append&position=N takes data at the end of what is pending
 * and PATCH ?action=flush&position=N writes it (a PATCH may come as a POST naming it in
 * X-HTTP-Method-Override). A request needs a Shared Key Authorization for the account (with an
 * RFC 1123 x-ms-date), a bearer token or a signature (sig=) in its query, else 403.
 */
public class AdlsGen2StandIn extends StandInServer {
  private final File root;
  private final String account;
  private final int pageSize;
  private final Map<String, ByteArrayOutputStream> pending = new HashMap<String, ByteArrayOutputStream>();

  public AdlsGen2StandIn(File root, String account, int pageSize) throws IOException {
    this.root = root;
    this.account = account;
    this.pageSize = pageSize;
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String part : raw == null ? new String[0] : raw.split("&")) {
      int eq = part.indexOf('=');
      q.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  @Override
  protected synchronized void handle(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    Map<String, String> q = query(ex);
    if (!(auth != null && (auth.startsWith("SharedKey " + account + ":") || auth.startsWith("Bearer "))) && !q.containsKey("sig")) {
      send(ex, 403, "AuthenticationFailed", null);
      return;
    }
    if (auth != null && auth.startsWith("SharedKey ")) {
      try {
        java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.parse(String.valueOf(ex.getRequestHeaders().getFirst("x-ms-date")));
      } catch (java.time.format.DateTimeParseException e) {
        send(ex, 403, "AuthenticationFailed", null);
        return;
      }
    }
    File f = fileOf(root, ex);
    if (f == null) {
      send(ex, 403, "AuthorizationFailure", null);
      return;
    }
    byte[] body = ex.getRequestBody().readAllBytes();
    String method = ex.getRequestMethod();
    if (method.equals("POST") && "PATCH".equals(ex.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
      method = "PATCH";
    }
    if (method.equals("GET") && "filesystem".equals(q.get("resource"))) {
      list(ex, f, q);
    } else if (method.equals("GET") || method.equals("HEAD")) {
      if (!f.isFile()) {
        send(ex, 404, "PathNotFound", null);
        return;
      }
      send(ex, 200, null, method.equals("HEAD") ? null : Files.readAllBytes(f.toPath()));
    } else if (method.equals("PUT") && "file".equals(q.get("resource"))) {
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), new byte[0]);
      pending.put(f.getPath(), new ByteArrayOutputStream());
      send(ex, 201, null, null);
    } else if (method.equals("PATCH") && pending.containsKey(f.getPath())) {
      ByteArrayOutputStream data = pending.get(f.getPath());
      if (Long.parseLong(q.get("position")) != data.size()) {
        send(ex, 400, "InvalidFlushPosition", null);
      } else if ("append".equals(q.get("action"))) {
        data.write(body);
        send(ex, 202, null, null);
      } else if ("flush".equals(q.get("action"))) {
        Files.write(f.toPath(), data.toByteArray());
        send(ex, 200, null, null);
      } else {
        send(ex, 400, "InvalidQueryParameterValue", null);
      }
    } else if (method.equals("PATCH")) {
      send(ex, 404, "PathNotFound", null);
    } else {
      send(ex, 400, "UnsupportedHttpVerb", null);
    }
  }

  /**
   * The entries of the directory (of the file system itself without one), names from the file
   * system's root; a page holds pageSize entries and the continuation token is the next index.
   */
  private void list(HttpExchange ex, File fileSystem, Map<String, String> q) throws IOException {
    String dir = q.getOrDefault("directory", "");
    File d = dir.isEmpty() ? fileSystem : new File(fileSystem, dir);
    if (!d.isDirectory()) {
      send(ex, 404, "PathNotFound", null);
      return;
    }
    File[] children = d.listFiles();
    Arrays.sort(children);
    int from = Integer.parseInt(q.getOrDefault("continuation", "0"));
    int to = Math.min(children.length, from + pageSize);
    ArrayList<String> entries = new ArrayList<String>();
    for (int i = from; i < to; i++) {
      File c = children[i];
      String name = (dir.isEmpty() ? "" : dir.replaceAll("/+$", "") + "/") + c.getName();
      entries.add("{\"name\":\"" + name + "\"," + (c.isDirectory() ? "\"isDirectory\":\"true\"," : "")
          + "\"contentLength\":\"" + (c.isDirectory() ? 0 : c.length()) + "\",\"lastModified\":\"" + java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
          java.time.Instant.ofEpochMilli(c.lastModified()).atZone(java.time.ZoneOffset.UTC)) + "\"}");
    }
    if (to < children.length) {
      ex.getResponseHeaders().add("x-ms-continuation", String.valueOf(to));
    }
    ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
    send(ex, 200, null, ("{\"paths\":[" + String.join(",", entries) + "]}").getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String error, byte[] body) throws IOException {
    if (error != null && !ex.getRequestMethod().equals("HEAD")) {
      body = ("{\"error\":{\"code\":\"" + error + "\",\"message\":\"" + error + "\"}}").getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().add("x-ms-version", "2018-03-28");
    reply(ex, code, body);
  }
}
