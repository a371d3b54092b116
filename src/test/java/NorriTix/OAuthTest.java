package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.HttpReadOptionsTest.PEOPLE;
import static NorriTix.HttpReadOptionsTest.people;
import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The OAuth procedures against the sign-in stand-in (stubs/java/NorriTix/OAuthStandIn.java), with
 * the connection's OAuthAccessTokenURL, OAuthClientId and OAuthClientSecret, and reads of a
 * server that takes only the tokens the stand-in issued.
 */
class OAuthTest {
  @TempDir
  File dir;
  OAuthStandIn signIn;
  HttpServer data;
  String uri;

  @BeforeEach
  void start() throws Exception {
    File accounts = new File(dir, "accounts.properties");
    Files.write(accounts.toPath(), "client.app1=sec1\nuser.ada=pw1\n".getBytes());
    signIn = new OAuthStandIn(accounts);
    data = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    data.createContext("/", exchange -> {
      boolean ok = signIn.accepts(exchange.getRequestHeaders().getFirst("Authorization")) != null;
      send(exchange, ok ? 200 : 401, "application/json", ok ? PEOPLE.getBytes(StandardCharsets.UTF_8) : "token needed".getBytes());
    });
    data.start();
    uri = "http://127.0.0.1:" + data.getAddress().getPort() + "/people.json";
  }

  @AfterEach
  void stop() {
    signIn.stop();
    data.stop(0);
  }

  Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:rest:URI=" + uri + ";JSONPath=$.people;AuthScheme=OAuth;OAuthAccessTokenURL=" + signIn.url("/token") + ";" + settings);
  }

  static ResultSet call(Connection c, String sql) throws Exception {
    ResultSet rs = query(c, sql);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  void clientCredentialsTokenIsSentOnTheNextRead() throws Exception {
    String token;
    try (Connection c = connect("OAuthClientId=app1;OAuthClientSecret=sec1")) {
      ResultSet rs = call(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'");
      token = rs.getString("OAuthAccessToken");
      assertEquals("3600", rs.getString("ExpiresIn"));
    }
    assertEquals("app1", signIn.accepts("Bearer " + token));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "AuthScheme=OAuth;OAuthAccessToken=" + token));
    SQLException none = assertThrows(SQLException.class, () -> people(uri, "AuthScheme=OAuth;OAuthAccessToken=made-up"));
    assertEquals("401", none.getSQLState());
  }

  @Test
  void passwordAndRefreshGrantsAndTheirErrors() throws Exception {
    try (Connection c = connect("OAuthClientId=app1;OAuthClientSecret=sec1;User=ada;Password=pw1")) {
      ResultSet rs = call(c, "EXEC GetOAuthAccessToken @GrantType = 'PASSWORD'");
      String refresh = rs.getString("OAuthRefreshToken");
      ResultSet again = call(c, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken = '" + refresh + "'");
      assertNotEquals(rs.getString("OAuthAccessToken"), again.getString("OAuthAccessToken"));
      assertEquals("app1", signIn.accepts("Bearer " + again.getString("OAuthAccessToken")));
      SQLException reused = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CODE', @Verifier = 'not-a-code'"));
      assertEquals("invalid_grant : invalid_grant", reused.getMessage());
    }
    try (Connection c = connect("OAuthClientId=app1;OAuthClientSecret=wrong")) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'"));
      assertEquals("invalid_client : invalid_client", ex.getMessage());
    }
    try (Connection c = connect("OAuthClientId=app1")) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'"));
      assertEquals("The OAuthClientId and OAuthClientSecret values must be specified.", ex.getMessage());
    }
  }
}
