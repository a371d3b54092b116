package NorriTix;

import static NorriTix.HttpReadOptionsTest.PEOPLE;
import static NorriTix.HttpReadOptionsTest.people;
import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

/**
 * AuthScheme Basic and Digest against a server on this machine that checks them (Digest as RFC
 * 7616 computes it, qop auth); a wrong password ends in the HTTP error with its code.
 */
class HttpAuthTest {
  HttpServer server;
  String base;
  String nonce = "n0nce";

  static String md5(String text) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/basic", exchange -> send(exchange, 200, "application/json", PEOPLE.getBytes(StandardCharsets.UTF_8)))
        .setAuthenticator(new BasicAuthenticator("test") {
          @Override
          public boolean checkCredentials(String user, String password) {
            return user.equals("ada") && password.equals("s3cret");
          }
        });
    server.createContext("/digest", exchange -> {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      boolean ok = false;
      if (auth != null && auth.startsWith("Digest ")) {
        Map<String, String> f = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth.substring(7));
        while (m.find()) {
          f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        try {
          String ha1 = md5("ada:test@local:s3cret");
          String ha2 = md5(exchange.getRequestMethod() + ":" + f.get("uri"));
          ok = f.get("uri").equals(exchange.getRequestURI().toString()) && nonce.equals(f.get("nonce")) && "op4".equals(f.get("opaque"))
              && f.get("response").equals(md5(ha1 + ":" + nonce + ":" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2));
        } catch (Exception ex) {
          ok = false;
        }
      }
      if (ok) {
        send(exchange, 200, "application/json", PEOPLE.getBytes(StandardCharsets.UTF_8));
      } else {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"test@local\", qop=\"auth,auth-int\", nonce=\"" + nonce + "\", opaque=\"op4\"");
        send(exchange, 401, "text/plain", "who are you".getBytes());
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  @Test
  void readsBehindBasicAndDigestAuth() throws Exception {
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:URI=" + base + "/basic/people.json;JSONPath=$.people;AuthScheme=Basic;User=ada;Password=s3cret")) {
      SQLException licence = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM people"));
      assertEquals(LicenseChecker.getLicenseDesc(), licence.getMessage());
    }
    assertEquals("Zo\u00eb|1;Ada|2", people(base + "/basic/people.json", "AuthScheme=Basic;User=ada;Password=s3cret"));
    assertEquals("Zo\u00eb|1;Ada|2", people(base + "/digest/people.json?v=1", "AuthScheme=Digest;User=ada;Password=s3cret"));
  }

  @Test
  void aSessionAnswersTheNewChallengeOfAServerThatChangedItsNonce() throws Exception {
    ConnectionItem item = new ConnectionItem(ItemFactory.create());
    item.setUrl(base + "/digest/people.json");
    item.getItem().setAttr("authscheme", "Digest");
    item.getItem().setAttr("user", "ada");
    item.getItem().setAttr("password", "s3cret");
    HttpSession session = new HttpSession(item);
    assertEquals(PEOPLE, new HttpExecutor().get(session));
    nonce = "n0nce2";
    assertEquals(PEOPLE, new HttpExecutor().get(session));
  }

  @Test
  void aWrongPasswordGivesTheHttpError() throws Exception {
    SQLException basic = assertThrows(SQLException.class, () -> people(base + "/basic/people.json", "AuthScheme=Basic;User=ada;Password=wrong"));
    assertTrue(basic.getMessage().startsWith("HTTP protocol error. 401"), basic.getMessage());
    assertEquals("401", basic.getSQLState());
    SQLException digest = assertThrows(SQLException.class, () -> people(base + "/digest/people.json", "AuthScheme=Digest;User=ada;Password=wrong"));
    assertTrue(digest.getMessage().startsWith("HTTP protocol error. 401") && digest.getMessage().contains("who are you"), digest.getMessage());
    SQLException none = assertThrows(SQLException.class, () -> people(base + "/basic/people.json", ""));
    assertTrue(none.getMessage().startsWith("HTTP protocol error. 401"), none.getMessage());
  }
}
