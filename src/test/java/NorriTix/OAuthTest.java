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
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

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
    Files.write(accounts.toPath(), ("client.app1=sec1\nuser.ada=pw1\njwtcert.app1=" + new File(dir, "jwt.pem").getPath().replace("\\", "/") + "\n").getBytes());
    signIn = new OAuthStandIn(accounts);
    data = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    data.createContext("/", exchange -> {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      boolean ok = signIn.accepts(auth) != null
          || signIn.acceptsOAuth1(exchange.getRequestMethod(), "http://127.0.0.1:" + data.getAddress().getPort() + exchange.getRequestURI(), auth) != null;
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
      assertEquals("invalid_grant : The authorization_code grant was refused.", reused.getMessage());
    }
    try (Connection c = connect("OAuthClientId=app1;OAuthClientSecret=wrong")) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'"));
      assertEquals("invalid_client : The client_credentials grant was refused.", ex.getMessage());
    }
    try (Connection c = connect("OAuthClientId=app1")) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'"));
      assertEquals("The OAuthClientId and OAuthClientSecret values must be specified.", ex.getMessage());
    }
  }

  @Test
  void authorizationUrlThenTheCodeGrant() throws Exception {
    try (Connection c = connect("OAuthClientId=app1;OAuthClientSecret=sec1;OAuthAuthorizationURL=" + signIn.url("/authorize") + ";CallbackURL=http://127.0.0.1:9/cb")) {
      String url = call(c, "EXEC GetOAuthAuthorizationURL @Scope = 'read', @State = 's1'").getString("URL");
      assertEquals(signIn.url("/authorize") + "?response_type=code&client_id=app1&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb&state=s1&scope=read", url);
      HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
      browser.setInstanceFollowRedirects(false);
      String code = browser.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
      String token = call(c, "EXEC GetOAuthAccessToken @GrantType = 'CODE', @Verifier = '" + code + "'").getString("OAuthAccessToken");
      assertEquals("app1", signIn.accepts("Bearer " + token));
    }
    try (Connection c = connect("OAuthAuthorizationURL=" + signIn.url("/authorize"))) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAuthorizationURL"));
      assertEquals("The OAuthClientId must be specified.", ex.getMessage());
    }
  }

  @Test
  void genericOAuthOperationsByName() throws Exception {
    String[] app = {"client_id", "app1", "callback_url", "http://127.0.0.1:9/cb", "version", "2.0"};
    String url = OnDriveStandIn.callWith("OAuthAuthorizeOperation", app, "authorize_url", signIn.url("/authorize")).get(0).getAttr("URL");
    HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
    browser.setInstanceFollowRedirects(false);
    String code = browser.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
    String token = OnDriveStandIn.callWith("OAuthOperation", app, "access_token_url", signIn.url("/token"), "client_secret", "sec1", "verifier", code, "authmode", "WEB")
        .get(0).getAttr("OAuthAccessToken");
    assertEquals("app1", signIn.accepts("Bearer " + token));
    rssbus.RSBException ex = assertThrows(rssbus.RSBException.class, () -> OnDriveStandIn.callWith("OAuthOperation", app, "access_token_url", "x", "grant_type", "IMPLICIT"));
    assertEquals("grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH", ex.getMessage());
  }

  @Test
  void initiateOAuthGetsSavesReusesAndRefreshesTheToken() throws Exception {
    File saved = new File(dir, "oauth/settings.txt");
    String settings = "AuthScheme=OAuth;OAuthClientId=app1;OAuthClientSecret=sec1;OAuthGrantType=CLIENT;OAuthAccessTokenURL=" + signIn.url("/token")
        + ";OAuthSettingsLocation=" + saved.getPath() + ";InitiateOAuth=";
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + "GETANDREFRESH"));
    Properties first = load(saved);
    assertEquals("app1", signIn.accepts("Bearer " + first.getProperty("OAuthAccessToken")));
    assertEquals("3600", first.getProperty("OAuthExpiresIn"));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + "REFRESH"));
    assertEquals(first, load(saved));
    first.setProperty("OAuthTokenTimestamp", "1");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(saved)) {
      first.store(out, null);
    }
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + "REFRESH"));
    assertNotEquals(first.getProperty("OAuthAccessToken"), load(saved).getProperty("OAuthAccessToken"));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings.replace(saved.getPath(), "memory://t1").replace("AuthScheme=OAuth", "AuthScheme=AzureAD") + "GETANDREFRESH"));
    SQLException none = assertThrows(SQLException.class, () -> people(uri, settings.replace(saved.getPath(), "memory://t2") + "REFRESH"));
    assertTrue(none.getMessage().contains("InitiateOAuth REFRESH needs"), none.getMessage());
    assertEquals("401", assertThrows(SQLException.class, () -> people(uri, settings + "OFF")).getSQLState());
  }

  static Properties load(File file) throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      p.load(in);
    }
    return p;
  }

  @Test
  void jwtBearerGrantSignedWithTheCertificate() throws Exception {
    String store = new File(dir, "jwt.p12").getPath();
    HttpsTest.keytool("-genkeypair", "-alias", "jwt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=app1", "-storetype", "PKCS12",
        "-keystore", store, "-storepass", "changeit");
    HttpsTest.keytool("-exportcert", "-rfc", "-alias", "jwt", "-keystore", store, "-storepass", "changeit", "-file", new File(dir, "jwt.pem").getPath());
    try (Connection c = connect("OAuthJWTCert=" + store + ";OAuthJWTCertType=PFXFILE;OAuthJWTCertPassword=changeit;OAuthJWTCertSubject=app1;OAuthJWTIssuer=app1")) {
      String token = call(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'").getString("OAuthAccessToken");
      assertEquals("app1", signIn.accepts("Bearer " + token));
    }
    HttpsTest.keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=other", "-storetype", "PKCS12",
        "-keystore", new File(dir, "other.p12").getPath(), "-storepass", "changeit");
    try (Connection c = connect("OAuthJWTCert=" + new File(dir, "other.p12").getPath() + ";OAuthJWTCertPassword=changeit;OAuthJWTIssuer=app1")) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'"));
      assertEquals("invalid_grant : The assertion was refused.", ex.getMessage());
    }
  }

  @Test
  void oauth1RequestTokenVerifierAccessTokenAndSignedReads() throws Exception {
    String settings = "OAuthVersion=1.0;OAuthClientId=app1;OAuthClientSecret=sec1;OAuthRequestTokenURL=" + signIn.url("/oauth1/request_token")
        + ";OAuthAuthorizationURL=" + signIn.url("/oauth1/authorize") + ";CallbackURL=http://127.0.0.1:9/cb";
    String token;
    String secret;
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + uri + ";AuthScheme=OAuth;OAuthAccessTokenURL=" + signIn.url("/oauth1/access_token") + ";" + settings)) {
      ResultSet rs = call(c, "EXEC GetOAuthAuthorizationURL");
      assertEquals(signIn.url("/oauth1/authorize") + "?oauth_token=" + rs.getString("AuthToken"), rs.getString("URL"));
      HttpURLConnection browser = (HttpURLConnection) new URL(rs.getString("URL")).openConnection();
      browser.setInstanceFollowRedirects(false);
      String verifier = browser.getHeaderField("Location").replaceAll(".*oauth_verifier=([^&]*).*", "$1");
      String exec = "EXEC GetOAuthAccessToken @AuthToken = '" + rs.getString("AuthToken") + "', @AuthKey = '" + rs.getString("AuthKey") + "', @Verifier = '";
      SQLException wrong = assertThrows(SQLException.class, () -> query(c, exec + "not-it'"));
      assertEquals("401", wrong.getSQLState());
      ResultSet tokens = call(c, exec + verifier + "'");
      token = tokens.getString("OAuthAccessToken");
      secret = tokens.getString("OAuthAccessTokenSecret");
    }
    String read = "AuthScheme=OAuth;" + settings + ";OAuthAccessToken=" + token + ";OAuthAccessTokenSecret=";
    assertEquals("Zo\u00eb|1;Ada|2", people(uri + "?page=1&q=x", read + secret));
    assertEquals("401", assertThrows(SQLException.class, () -> people(uri, read + "not-the-secret")).getSQLState());
  }

  @Test
  void initiateOAuthOpensTheAuthorizationUrlAndTakesTheCallbacksCode() throws Exception {
    String settings = "AuthScheme=OAuth;OAuthClientId=app1;OAuthClientSecret=sec1;OAuthAuthorizationURL=" + signIn.url("/authorize") + ";OAuthAccessTokenURL="
        + signIn.url("/token") + ";InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=memory://browser;OAuthLaunchBrowserCmd=";
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + "curl -s -L"));
  }
}
