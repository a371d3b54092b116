package NorriTix;

import static NorriTix.JsonReadTest.GET;
import static NorriTix.JsonReadTest.PEOPLE;
import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import rssbus.RSBException;

class HttpReadTest {
  HttpServer server;
  String base;
  String lastRequest;

  /** Serves the files of the test resources; a request without the header X-Token: t1 is refused. */
  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      lastRequest = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery() + " " + exchange.getRequestHeaders().getFirst("X-Token");
      File f = new File("src/test/resources/rest" + exchange.getRequestURI().getPath());
      boolean ok = f.isFile() && "t1".equals(exchange.getRequestHeaders().getFirst("X-Token"));
      byte[] body = ok ? Files.readAllBytes(f.toPath()) : "no".getBytes();
      exchange.getResponseHeaders().add("Content-Type", f.getName().endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/json");
      exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  @Test
  void readsTheDocumentServedOverHttpWithCustomHeadersAndUrlParams() throws Exception {
    assertEquals(rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people")),
        rows(run(GET, "URI", base + "people.json", "JSONPath", "$.people", "CustomHeaders", "X-Token: t1", "CustomUrlParams", "page=2&size=5")));
    assertEquals("/people.json?page=2&size=5 t1", lastRequest);
    assertEquals(rows(run(GET, "URI", XmlReadTest.STAFF, "Format", "XML", "XPath", "/staff/person")),
        rows(run(GET, "URI", base + "people.xml?v=1", "Format", "XML", "XPath", "/staff/person", "CustomHeaders", "X-Token: t1", "CustomUrlParams", "p=3")));
    assertEquals("/people.xml?v=1&p=3 t1", lastRequest);
    RSBException ex = assertThrows(RSBException.class, () -> run(GET, "URI", base + "people.json", "JSONPath", "$.people"));
    assertEquals("404", ex.getCode());
    ex = assertThrows(RSBException.class, () -> run(GET, "URI", base + "sea%20docs/m\u00f6we [1].json?q=a%2Fb", "CustomHeaders", "X-Token: t1"));
    assertEquals("404 /sea docs/m\u00f6we [1].json?q=a/b t1", ex.getCode() + " " + lastRequest);
  }
}
