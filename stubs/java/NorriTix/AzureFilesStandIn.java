package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Azure Files service of a storage account. A JDK HttpServer on this machine
 * over a folder it is given, whose subfolders are the shares: GET with restype=directory&comp=list
 * lists a folder (EnumerationResults XML), GET reads and HEAD describes a file, PUT with x-ms-type
 * file creates one of x-ms-content-length bytes, PUT comp=range writes x-ms-range, PUT with
 * x-ms-copy-source copies. A request needs a Shared Key Authorization for the account or a
 * signature (sig=) in its query, else 403.
 */
public class AzureFilesStandIn extends StandInServer {
  private final File root;
  private final String account;

  public AzureFilesStandIn(File root, String account) throws IOException {
    this.root = root;
    this.account = account;
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
    if (!(auth != null && auth.startsWith("SharedKey " + account + ":")) && !query.contains("sig=")) {
      send(ex, 403, "AuthenticationFailed", null);
      return;
    }
    File f = fileOf(root, ex);
    if (f == null) {
      send(ex, 403, "AuthorizationFailure", null);
      return;
    }
    byte[] body = ex.getRequestBody().readAllBytes();
    String method = ex.getRequestMethod();
    if (method.equals("GET") && query.contains("comp=list")) {
      if (!f.isDirectory()) {
        send(ex, 404, "ResourceNotFound", null);
        return;
      }
      StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults><Entries>");
      File[] children = f.listFiles();
      java.util.Arrays.sort(children);
      for (File c : children) {
        xml.append(c.isDirectory() ? "<Directory><Name>" + c.getName() + "</Name><Properties/></Directory>"
            : "<File><Name>" + c.getName() + "</Name><Properties><Content-Length>" + c.length() + "</Content-Length></Properties></File>");
      }
      send(ex, 200, null, xml.append("</Entries><NextMarker/></EnumerationResults>").toString().getBytes(StandardCharsets.UTF_8));
    } else if (method.equals("GET") || method.equals("HEAD")) {
      if (!f.isFile()) {
        send(ex, 404, "ResourceNotFound", null);
        return;
      }
      send(ex, 200, null, method.equals("HEAD") ? null : Files.readAllBytes(f.toPath()));
    } else if (method.equals("PUT") && query.contains("comp=range")) {
      String range = ex.getRequestHeaders().getFirst("x-ms-range");
      long start = Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
      try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
        file.seek(start);
        file.write(body);
      }
      send(ex, 201, null, null);
    } else if (method.equals("PUT") && ex.getRequestHeaders().getFirst("x-ms-copy-source") != null) {
      File source = new File(root, URLDecoder.decode(URI.create(ex.getRequestHeaders().getFirst("x-ms-copy-source")).getRawPath(), StandardCharsets.UTF_8));
      if (!source.isFile()) {
        send(ex, 404, "CannotVerifyCopySource", null);
        return;
      }
      Files.copy(source.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
      send(ex, 202, null, null);
    } else if (method.equals("PUT") && "file".equals(ex.getRequestHeaders().getFirst("x-ms-type"))) {
      if (!f.getParentFile().isDirectory()) {
        send(ex, 404, "ParentNotFound", null);
        return;
      }
      try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
        file.setLength(Long.parseLong(ex.getRequestHeaders().getFirst("x-ms-content-length")));
      }
      send(ex, 201, null, null);
    } else {
      send(ex, 400, "UnsupportedHttpVerb", null);
    }
  }

  private static void send(HttpExchange ex, int code, String error, byte[] body) throws IOException {
    if (error != null && !ex.getRequestMethod().equals("HEAD")) {
      body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + error + "</Code><Message>" + error + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().add("x-ms-version", "2018-03-28");
    reply(ex, code, body);
  }
}
