package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for a WebHDFS service, the REST interface of HDFS that Azure Data Lake Storage Gen1
 * also speaks. A JDK HttpServer on this machine over a folder it is given: /webhdfs/v1/PATH?op=
 * LISTSTATUS, GETFILESTATUS and OPEN read the folder; CREATE and APPEND (first answered with a 307 to
 * the same address with data=true, as a name node does, unless write=true), TRUNCATE (newlength), MKDIRS,
 * CREATESNAPSHOT and RENAMESNAPSHOT (folders under PATH/.snapshot), SETOWNER and SETPERMISSION
 * (kept for the listings) change it. With a token given, a request without "Authorization: Bearer
 * token" is refused with 401. Answers are WebHDFS JSON; errors are RemoteException JSON.
 */
public class WebHdfsStandIn {
  private static final String PREFIX = "/webhdfs/v1";
  private final File root;
  private final String token;
  private final HttpServer server;
  private final Map<String, String[]> owners = new ConcurrentHashMap<String, String[]>();

  public WebHdfsStandIn(File root, String token) throws IOException {
    this.root = root;
    this.token = token;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(PREFIX, this::handle);
  }

  /**
   * Starts serving; returns the base address, http://127.0.0.1:PORT/webhdfs/v1.
   */
  public String start() {
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      if (token != null && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        error(ex, 401, "SecurityException", "Missing or wrong bearer token.");
        return;
      }
      String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(PREFIX.length()), StandardCharsets.UTF_8);
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      File f = new File(root, path);
      if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
        error(ex, 403, "AccessControlException", "Outside the root.");
        return;
      }
      String op = q.getOrDefault("op", "").toUpperCase();
      byte[] body = ex.getRequestBody().readAllBytes();
      if ((op.equals("CREATE") || op.equals("APPEND")) && !q.containsKey("data") && !q.containsKey("write")) {
        // the name node's answer: send the data to the address given (here the same one)
        ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + ex.getRequestURI().getRawPath()
            + "?" + ex.getRequestURI().getRawQuery() + "&data=true");
        send(ex, 307, "application/json", new byte[0]);
        return;
      }
      switch (op) {
        case "LISTSTATUS":
          if (!f.exists()) {
            notFound(ex, path);
            return;
          }
          StringBuilder sb = new StringBuilder("{\"FileStatuses\":{\"FileStatus\":[");
          File[] files = f.isDirectory() ? f.listFiles() : new File[] { f };
          java.util.Arrays.sort(files);
          for (int i = 0; i < files.length; i++) {
            sb.append(i > 0 ? "," : "").append(status(files[i], f.isDirectory() ? files[i].getName() : ""));
          }
          json(ex, 200, sb.append("]}}").toString());
          return;
        case "GETFILESTATUS":
          if (!f.exists()) {
            notFound(ex, path);
            return;
          }
          json(ex, 200, "{\"FileStatus\":" + status(f, "") + "}");
          return;
        case "OPEN":
          if (!f.isFile()) {
            notFound(ex, path);
            return;
          }
          send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
          return;
        case "CREATE":
          if (f.exists() && !"true".equalsIgnoreCase(q.get("overwrite"))) {
            error(ex, 403, "FileAlreadyExistsException", path + " exists.");
            return;
          }
          f.getParentFile().mkdirs();
          Files.write(f.toPath(), body);
          send(ex, 201, "application/json", new byte[0]);
          return;
        case "APPEND":
          if (!f.isFile()) {
            notFound(ex, path);
            return;
          }
          Files.write(f.toPath(), body, StandardOpenOption.APPEND);
          send(ex, 200, "application/json", new byte[0]);
          return;
        case "TRUNCATE":
          if (!f.isFile()) {
            notFound(ex, path);
            return;
          }
          byte[] data = Files.readAllBytes(f.toPath());
          int length = Integer.parseInt(q.getOrDefault("newlength", "0"));
          Files.write(f.toPath(), java.util.Arrays.copyOf(data, Math.min(length, data.length)));
          json(ex, 200, "{\"boolean\":true}");
          return;
        case "MKDIRS":
          json(ex, 200, "{\"boolean\":" + (f.mkdirs() || f.isDirectory()) + "}");
          return;
        case "CREATESNAPSHOT":
        case "RENAMESNAPSHOT":
          File snapshots = new File(f, ".snapshot");
          File target = new File(snapshots, q.getOrDefault("snapshotname", ""));
          boolean done;
          if (op.equals("CREATESNAPSHOT")) {
            done = target.mkdirs();
          } else {
            done = new File(snapshots, q.getOrDefault("oldsnapshotname", "")).renameTo(target);
          }
          if (!done) {
            error(ex, 404, "SnapshotException", "The snapshot could not be made or renamed.");
            return;
          }
          send(ex, 200, "application/json", new byte[0]);
          return;
        case "SETOWNER":
        case "SETPERMISSION":
          if (!f.exists()) {
            notFound(ex, path);
            return;
          }
          String[] o = owners.computeIfAbsent(f.getCanonicalPath(), k -> new String[] { "owner", "supergroup", "755" });
          if (op.equals("SETOWNER")) {
            o[0] = q.getOrDefault("owner", o[0]);
            o[1] = q.getOrDefault("group", o[1]);
          } else {
            o[2] = q.getOrDefault("permission", o[2]);
          }
          send(ex, 200, "application/json", new byte[0]);
          return;
        default:
          error(ex, 400, "IllegalArgumentException", "Invalid value for webhdfs parameter \"op\": " + op);
      }
    } catch (RuntimeException e) {
      error(ex, 500, "RuntimeException", String.valueOf(e));
    }
  }

  private String status(File f, String suffix) throws IOException {
    String[] o = owners.getOrDefault(f.getCanonicalPath(), new String[] { "owner", "supergroup", "755" });
    return "{\"pathSuffix\":\"" + suffix.replace("\"", "\\\"") + "\",\"type\":\"" + (f.isDirectory() ? "DIRECTORY" : "FILE")
        + "\",\"length\":" + (f.isFile() ? f.length() : 0) + ",\"modificationTime\":" + f.lastModified()
        + ",\"owner\":\"" + o[0] + "\",\"group\":\"" + o[1] + "\",\"permission\":\"" + o[2] + "\"}";
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<String, String>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase();
        q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static void notFound(HttpExchange ex, String path) throws IOException {
    error(ex, 404, "FileNotFoundException", "File " + path + " does not exist.");
  }

  private static void error(HttpExchange ex, int code, String exception, String message) throws IOException {
    json(ex, code, "{\"RemoteException\":{\"exception\":\"" + exception + "\",\"message\":\"" + message.replace("\"", "'") + "\"}}");
  }

  private static void json(HttpExchange ex, int code, String text) throws IOException {
    send(ex, code, "application/json", text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * Serves FOLDER on a free port, printing its address: java NorriTix.WebHdfsStandIn FOLDER [TOKEN].
   */
  public static void main(String[] args) throws IOException {
    System.out.println(new WebHdfsStandIn(new File(args[0]), args.length > 1 ? args[1] : null).start());
  }
}
