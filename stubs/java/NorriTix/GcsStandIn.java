package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Google Cloud Storage JSON API (storage.googleapis.com), reached as
 * base/storage.googleapis.com/... (ServiceHosts). A JDK HttpServer on this machine over a folder
 * it is given, whose subfolders are the buckets: GET .../b/B/o lists the objects under prefix=
 * (items name and updated, pageSize a page, the rest behind nextPageToken), GET .../o/NAME with
 * alt=media reads an object and without it describes one, POST /upload/... uploadType=multipart
 * stores the multipart/related body's content under the name its JSON part gives, and
 * uploadType=resumable&name= opens a session (Location) whose PUTs write the Content-Range they
 * name (308 until the total is reached), POST .../o/NAME/rewriteTo/b/B2/o/NAME2 copies. A request needs the bearer token, and a project= it
 * names must be the project's, else 401 or 400.
 */
public class GcsStandIn extends StandInServer {
  private static final String HOST = "/storage.googleapis.com";
  private final File root;
  private final String token;
  private final String project;
  private final int pageSize;
  private final Map<String, File> sessions = new HashMap<String, File>();

  public GcsStandIn(File root, String token, String project, int pageSize) throws IOException {
    this.root = root;
    this.token = token;
    this.project = project;
    this.pageSize = pageSize;
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    Map<String, String> q = new HashMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String part : raw == null ? new String[0] : raw.split("&")) {
      int eq = part.indexOf('=');
      q.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : decode(part.substring(eq + 1)));
    }
    if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      send(ex, 401, "Invalid Credentials");
      return;
    }
    if (q.containsKey("project") && !project.equals(q.get("project"))) {
      send(ex, 400, "Unknown project id: " + q.get("project"));
      return;
    }
    // Steps of the raw path, so that an object name's %2F stays inside its step.
    String path = ex.getRequestURI().getRawPath();
    byte[] body = ex.getRequestBody().readAllBytes();
    if (path.startsWith("/session/") && sessions.containsKey(path)) {
      resume(ex, sessions.get(path), body);
      return;
    }
    if (path.startsWith(HOST + "/upload/storage/v1/b/") && "resumable".equals(q.get("uploadType"))) {
      File object = new File(new File(root, decode(path.substring((HOST + "/upload/storage/v1/b/").length()).split("/")[0])), q.get("name"));
      object.getParentFile().mkdirs();
      Files.write(object.toPath(), new byte[0]);
      String session = "/session/" + sessions.size();
      sessions.put(session, object);
      ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + session);
      reply(ex, 200, "application/json", new byte[0]);
      return;
    }
    if (path.startsWith(HOST + "/upload/storage/v1/b/") && ex.getRequestMethod().equals("POST")) {
      upload(ex, decode(path.substring((HOST + "/upload/storage/v1/b/").length()).split("/")[0]), body);
      return;
    }
    if (!path.startsWith(HOST + "/storage/v1/b/")) {
      send(ex, 404, "Not Found");
      return;
    }
    String[] steps = path.substring((HOST + "/storage/v1/b/").length()).split("/");
    File bucket = new File(root, decode(steps[0]));
    if (!bucket.isDirectory() || steps.length < 2 || !steps[1].equals("o")) {
      send(ex, 404, "The specified bucket does not exist.");
      return;
    }
    if (steps.length == 2) {
      list(ex, bucket, q.getOrDefault("prefix", ""), Integer.parseInt(q.getOrDefault("pageToken", "0")));
      return;
    }
    File object = new File(bucket, decode(steps[2]));
    if (!object.isFile()) {
      send(ex, 404, "No such object: " + decode(steps[0]) + "/" + decode(steps[2]));
    } else if (steps.length == 3 && "media".equals(q.get("alt"))) {
      reply(ex, 200, "application/octet-stream", Files.readAllBytes(object.toPath()));
    } else if (steps.length == 3) {
      reply(ex, 200, "application/json", describe(bucket, object).getBytes(StandardCharsets.UTF_8));
    } else if (steps.length == 8 && steps[3].equals("rewriteTo") && ex.getRequestMethod().equals("POST")) {
      File target = new File(new File(root, decode(steps[5])), decode(steps[7]));
      target.getParentFile().mkdirs();
      Files.copy(object.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      reply(ex, 200, "application/json", "{\"kind\":\"storage#rewriteResponse\",\"done\":true}".getBytes(StandardCharsets.UTF_8));
    } else {
      send(ex, 400, "Unsupported request");
    }
  }

  /**
   * The body's parts are split at the boundary its Content-Type names: the JSON part gives the
   * name, the next part is the content.
   */
  private void upload(HttpExchange ex, String bucket, byte[] body) throws IOException {
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String[] parts = text.split(java.util.regex.Pattern.quote(boundary));
    String meta = parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4);
    java.util.regex.Matcher name = java.util.regex.Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"").matcher(meta);
    if (parts.length < 4 || !name.find()) {
      send(ex, 400, "Metadata part is missing the name.");
      return;
    }
    String content = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4);
    content = content.substring(0, content.length() - 2);
    File object = new File(new File(root, bucket), name.group(1));
    object.getParentFile().mkdirs();
    Files.write(object.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
    reply(ex, 200, "application/json", describe(new File(root, bucket), object).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Content-Range bytes FIRST-LAST/TOTAL (or * for either part): the bytes go at FIRST; done
   * once TOTAL bytes are there.
   */
  private void resume(HttpExchange ex, File object, byte[] body) throws IOException {
    String[] range = ex.getRequestHeaders().getFirst("Content-Range").substring(6).split("/");
    if (!range[0].equals("*")) {
      long first = Long.parseLong(range[0].split("-")[0]);
      if (first != object.length()) {
        send(ex, 400, "Content-Range starts at " + first + ", not at " + object.length());
        return;
      }
      Files.write(object.toPath(), body, java.nio.file.StandardOpenOption.APPEND);
    }
    if (!range[1].equals("*") && Long.parseLong(range[1]) == object.length()) {
      File bucket = new File(root, root.toPath().relativize(object.toPath()).getName(0).toString());
      reply(ex, 200, "application/json", describe(bucket, object).getBytes(StandardCharsets.UTF_8));
    } else {
      ex.getResponseHeaders().add("Range", "bytes=0-" + (object.length() - 1));
      reply(ex, 308, "application/json", new byte[0]);
    }
  }

  private void list(HttpExchange ex, File bucket, String prefix, int from) throws IOException {
    ArrayList<String> names = new ArrayList<String>();
    collect(bucket, "", names);
    names.removeIf(n -> !n.startsWith(prefix));
    Collections.sort(names);
    int to = Math.min(names.size(), from + pageSize);
    ArrayList<String> items = new ArrayList<String>();
    for (int i = from; i < to; i++) {
      items.add(describe(bucket, new File(bucket, names.get(i))));
    }
    reply(ex, 200, "application/json", ("{\"items\":[" + String.join(",", items) + "]"
        + (to < names.size() ? ",\"nextPageToken\":\"" + to + "\"" : "") + "}").getBytes(StandardCharsets.UTF_8));
  }

  private static void collect(File dir, String prefix, ArrayList<String> names) {
    for (File f : dir.listFiles()) {
      if (f.isDirectory()) {
        collect(f, prefix + f.getName() + "/", names);
      } else {
        names.add(prefix + f.getName());
      }
    }
  }

  private String describe(File bucket, File object) throws IOException {
    String name = bucket.toPath().relativize(object.toPath()).toString().replace(File.separatorChar, '/');
    return "{\"kind\":\"storage#object\",\"name\":\"" + name + "\",\"bucket\":\"" + bucket.getName() + "\",\"size\":\"" + object.length()
        + "\",\"updated\":\"" + Instant.ofEpochMilli(object.lastModified()) + "\"}";
  }

  private static void send(HttpExchange ex, int code, String message) throws IOException {
    reply(ex, code, "application/json", ("{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}").getBytes(StandardCharsets.UTF_8));
  }

  private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
