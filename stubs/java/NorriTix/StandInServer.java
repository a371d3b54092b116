package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The JDK HttpServer a stand-in serves on: this machine, a free port, every path handed to the
 * stand-in's handle.
 */
public abstract class StandInServer {
  protected final HttpServer server;

  protected StandInServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
  }

  protected abstract void handle(HttpExchange ex) throws IOException;

  /**
   * Starts serving; returns the base address, http://127.0.0.1:PORT.
   */
  public String start() {
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The file the request's path names under root; null when it lies outside root. */
  protected static File fileOf(File root, HttpExchange ex) throws IOException {
    File f = new File(root, URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
    return f.getCanonicalPath().startsWith(root.getCanonicalPath()) ? f : null;
  }

  /** Sends the status and the body, none when it is null or empty. */
  protected static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      if (body != null) {
        out.write(body);
      }
    }
  }
}
