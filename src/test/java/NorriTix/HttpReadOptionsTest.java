package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * SQL on JSON served over HTTP by a server on this machine, read through the HTTP engine behind the
 * licence check: headers, URL parameters, cookies across a redirect, gzip and deflate bodies, the
 * charset, Timeout and HTTP errors.
 */
class HttpReadOptionsTest {
  static final String PEOPLE = "{\"people\":[{\"name\":\"Zo\u00eb\",\"n\":1},{\"name\":\"Ada\",\"n\":2}]}";
  HttpServer server;
  String base;
  String seen;

  static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/login", exchange -> {
      exchange.getResponseHeaders().add("Set-Cookie", "sid=s42; Path=/; HttpOnly");
      exchange.getResponseHeaders().add("Location", "/people?" + exchange.getRequestURI().getQuery());
      send(exchange, 302, "text/plain", new byte[0]);
    });
    server.createContext("/people", exchange -> {
      seen = exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " + exchange.getRequestHeaders().getFirst("Cookie");
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      boolean gzip = exchange.getRequestURI().getQuery().contains("gzip");
      try (OutputStream out = gzip ? new GZIPOutputStream(zipped) : new DeflaterOutputStream(zipped)) {
        out.write(PEOPLE.getBytes(StandardCharsets.UTF_8));
      }
      exchange.getResponseHeaders().add("Content-Encoding", gzip ? "gzip" : "deflate");
      send(exchange, 200, "application/json; charset=UTF-8", zipped.toByteArray());
    });
    server.createContext("/latin", exchange -> send(exchange, 200, "application/json; charset=ISO-8859-1", PEOPLE.getBytes(StandardCharsets.ISO_8859_1)));
    server.createContext("/slow", exchange -> {
      try {
        Thread.sleep(3000);
      } catch (InterruptedException ex) {
        // answer at once
      }
      send(exchange, 200, "application/json", PEOPLE.getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/gone", exchange -> send(exchange, 410, "text/plain", "no longer here".getBytes()));
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  static String people(String uri, String settings) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + uri + ";JSONPath=$.people;" + settings)) {
      return rows(query(c, "SELECT name, n FROM people ORDER BY n"));
    }
  }

  @Test
  void readsWithHeadersParametersCookiesAndCompressedBodies() throws Exception {
    assertEquals("Zo\u00eb|1;Ada|2", people(base + "/login?z=gzip", "CustomHeaders=X-Token: t1;CustomUrlParams=page=2"));
    assertEquals("z=gzip&page=2 t1 sid=s42", seen);
    assertEquals("Zo\u00eb|1;Ada|2", people(base + "/people?z=deflate", ""));
    assertEquals("Zo\u00eb|1;Ada|2", people(base + "/latin", ""));
  }

  @Test
  void timeoutsAndHttpErrorsFailTheQuery() throws Exception {
    SQLException slow = assertThrows(SQLException.class, () -> people(base + "/slow", "Timeout=1"));
    assertTrue(slow.getMessage().contains("Timeout"), slow.getMessage());
    SQLException gone = assertThrows(SQLException.class, () -> people(base + "/gone", ""));
    assertTrue(gone.getMessage().contains("HTTP protocol error. 410") && gone.getMessage().contains("no longer here"), gone.getMessage());
  }
}
