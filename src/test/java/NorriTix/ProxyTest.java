package NorriTix;

import static NorriTix.HttpReadOptionsTest.PEOPLE;
import static NorriTix.HttpReadOptionsTest.people;
import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Reads through a small forwarding proxy on this machine that asks for Basic proxy credentials
 * (ProxyServer, ProxyPort, ProxyUser, ProxyPassword, ProxyAuthScheme).
 */
class ProxyTest {
  HttpServer target;
  HttpServer proxy;
  String forwarded;

  @AfterEach
  void stop() {
    target.stop(0);
    proxy.stop(0);
  }

  @Test
  void readsThroughTheProxyWithItsCredentials() throws Exception {
    target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    target.createContext("/", exchange -> send(exchange, 200, "application/json", PEOPLE.getBytes(StandardCharsets.UTF_8)));
    target.start();
    proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String login = "Basic " + Base64.getEncoder().encodeToString("pat:pw".getBytes());
    proxy.createContext("/", exchange -> {
      if (!login.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
        exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
        send(exchange, 407, "text/plain", "proxy login needed".getBytes());
        return;
      }
      forwarded = exchange.getRequestURI().toString();
      HttpURLConnection conn = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
      send(exchange, conn.getResponseCode(), conn.getContentType(), conn.getInputStream().readAllBytes());
    });
    proxy.start();
    String uri = "http://127.0.0.1:" + target.getAddress().getPort() + "/people.json";
    String settings = "ProxyServer=127.0.0.1;ProxyPort=" + proxy.getAddress().getPort() + ";ProxyAuthScheme=BASIC;ProxyUser=pat";
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + ";ProxyPassword=pw"));
    assertEquals(uri, forwarded);
    SQLException refused = assertThrows(SQLException.class, () -> people(uri, settings + ";ProxyPassword=nope"));
    assertTrue(refused.getMessage().startsWith("HTTP protocol error. 407"), refused.getMessage());
  }
}
