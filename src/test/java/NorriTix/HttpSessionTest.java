package NorriTix;

import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Rules of the HTTP engine the reads rest on: an Authorization given as "Scheme: value", a 307
 * that keeps the method and body, redirects left alone when FollowRedirects is false, and raw
 * deflate bodies.
 */
class HttpSessionTest {
  @Test
  void authorizationRedirectsAndRawDeflate() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/move", exchange -> {
      exchange.getResponseHeaders().add("Location", "/echo");
      send(exchange, 307, "text/plain", new byte[0]);
    });
    server.createContext("/echo", exchange -> send(exchange, 200, "text/plain; charset=UTF-8", (exchange.getRequestMethod() + " "
        + exchange.getRequestHeaders().getFirst("Authorization") + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes()));
    server.createContext("/raw", exchange -> {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      try (DeflaterOutputStream out = new DeflaterOutputStream(raw, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
        out.write("raw deflate".getBytes());
      }
      exchange.getResponseHeaders().add("Content-Encoding", "deflate");
      send(exchange, 200, "text/plain", raw.toByteArray());
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      ConnectionItem item = new ConnectionItem(ItemFactory.create());
      item.setUrl(base + "/move");
      item.setAuthorization("Bearer: abc");
      HttpSession session = new HttpSession(item);
      session.setBody("a=1");
      assertEquals("POST Bearer abc a=1", new HttpExecutor().post(session));
      item.getItem().setAttr("followredirects", "false");
      HttpSession stay = new HttpSession(item);
      assertEquals("", new HttpExecutor().get(stay));
      assertEquals(307, stay.getStatus());
      item.setUrl(base + "/raw");
      assertEquals("raw deflate", new HttpExecutor().get(new HttpSession(item)));
    } finally {
      server.stop(0);
    }
  }

  @Test
  void aPatchLeavesLaterPostsAloneAndAnEmptyGzipBodyReadsEmpty() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/method", exchange -> send(exchange, 200, "text/plain", (exchange.getRequestMethod() + " "
        + exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override")).getBytes()));
    server.createContext("/empty", exchange -> {
      exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      send(exchange, 200, "text/plain", new byte[0]);
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      ConnectionItem item = new ConnectionItem(ItemFactory.create());
      item.setUrl(base + "/method");
      new HttpSession(item).sendPatch();
      assertEquals("POST null", new HttpExecutor().post(new HttpSession(item)));
      item.setUrl(base + "/empty");
      assertEquals("", new HttpExecutor().get(new HttpSession(item)));
      new HttpSession(item).executeHead();
    } finally {
      server.stop(0);
    }
  }
}
