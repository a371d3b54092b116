package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.HttpReadOptionsTest.PEOPLE;
import static NorriTix.HttpReadOptionsTest.people;
import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * Azure AD sign-in (AzureAuthOperation) of a connection's reads and of GetOAuthAccessToken: a
 * service principal with a secret or a certificate, the managed identity, and the SAML_1 grant of
 * a federated (ADFS) user, each against the sign-in stand-in, whose Microsoft and managed identity
 * hosts the norritix.servicehosts setting sends to this machine.
 */
class AzureAuthTest {
  @TempDir
  File dir;
  OAuthStandIn signIn;
  HttpServer data;
  String uri;
  String root;

  @BeforeEach
  void start() throws Exception {
    File accounts = new File(dir, "accounts.properties");
    Files.write(accounts.toPath(), ("client.app1=sec1\nuser.ada@fed.example=pw1\nfederated.fed.example=1\njwtcert.app1="
        + new File(dir, "jwt.pem").getPath().replace("\\", "/") + "\n").getBytes());
    signIn = new OAuthStandIn(accounts);
    System.setProperty(ServiceHosts.SETTING, signIn.url("/"));
    data = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    data.createContext("/", exchange -> {
      boolean ok = signIn.accepts(exchange.getRequestHeaders().getFirst("Authorization")) != null;
      send(exchange, ok ? 200 : 401, "application/json", ok ? PEOPLE.getBytes(StandardCharsets.UTF_8) : "token needed".getBytes());
    });
    data.start();
    root = "http://127.0.0.1:" + data.getAddress().getPort() + "/";
    uri = root + "people.json";
  }

  @AfterEach
  void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    signIn.stop();
    data.stop(0);
  }

  String token(String settings) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + uri + ";" + settings)) {
      ResultSet rs = query(c, "EXEC GetOAuthAccessToken");
      assertTrue(rs.next());
      return rs.getString("OAuthAccessToken");
    }
  }

  @Test
  void servicePrincipalWithASecretSignsInForTheUrisRoot() throws Exception {
    String settings = "AuthScheme=AzureServicePrincipal;AzureTenant=t1;OAuthClientId=app1;OAuthClientSecret=sec1";
    String token = token(settings);
    assertEquals("app1", signIn.accepts("Bearer " + token));
    assertEquals(root, signIn.resourceOf(token));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings));
    SQLException wrong = assertThrows(SQLException.class, () -> people(uri, settings.replace("sec1", "sec2")));
    assertEquals("invalid_client : The client_credentials grant was refused.", wrong.getMessage());
    SQLException noTenant = assertThrows(SQLException.class, () -> people(uri, settings.replace("AzureTenant=t1;", "")));
    assertEquals("When connecting with AzureServicePrincipal Authentication, the AzureTenant must be specified!", noTenant.getMessage());
  }

  @Test
  void certificateSignsTheClientAssertionOrWithoutATenantTheJwtBearerGrant() throws Exception {
    String store = new File(dir, "jwt.p12").getPath();
    HttpsTest.keytool("-genkeypair", "-alias", "jwt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=app1", "-storetype", "PKCS12",
        "-keystore", store, "-storepass", "changeit");
    HttpsTest.keytool("-exportcert", "-rfc", "-alias", "jwt", "-keystore", store, "-storepass", "changeit", "-file", new File(dir, "jwt.pem").getPath());
    String settings = "AuthScheme=OAuthJWT;AzureTenant=t1;OAuthClientId=app1;OAuthJWTCertType=PFXFILE;OAuthJWTCertPassword=changeit;OAuthJWTCert=";
    assertEquals("app1", signIn.accepts("Bearer " + token(settings + store)));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, settings + store + ";InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=memory://az1"));
    String bearer = token(settings.replace("AzureTenant=t1", "OAuthAccessTokenURL=" + signIn.url("/token")) + store);
    assertEquals("app1", signIn.accepts("Bearer " + bearer));
    HttpsTest.keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=app1", "-storetype", "PKCS12",
        "-keystore", new File(dir, "other.p12").getPath(), "-storepass", "changeit");
    SQLException other = assertThrows(SQLException.class, () -> token(settings + new File(dir, "other.p12").getPath()));
    assertEquals("invalid_client : The client assertion was refused.", other.getMessage());
  }

  @Test
  void managedIdentityTokenFromTheMetadataEndpoint() throws Exception {
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "AuthScheme=AzureMSI"));
    String token = token("AuthScheme=AzureMSI");
    assertEquals("msi", signIn.accepts("Bearer " + token));
    assertEquals(root, signIn.resourceOf(token));
    uri = "https://ternacct.blob.core.windows.net/herons/a b.json";
    assertEquals("https://ternacct.blob.core.windows.net/", signIn.resourceOf(token("AuthScheme=AzureMSI")));
  }

  @Test
  void federatedUserSignsInThroughAdfsWithTheSamlGrant() throws Exception {
    String settings = "AuthScheme=AzureAD;OAuthGrantType=SAML_1;AzureTenant=t1;OAuthClientId=app1;User=ada@fed.example;Password=";
    assertEquals("app1", signIn.accepts("Bearer " + token(settings + "pw1")));
    SQLException wrong = assertThrows(SQLException.class, () -> token(settings + "pw2"));
    assertTrue(wrong.getMessage().contains("The security token could not be authenticated or authorized."), wrong.getMessage());
    SQLException managed = assertThrows(SQLException.class, () -> token(settings.replace("fed.example", "other.example") + "pw1"));
    assertEquals("The realm of ada@other.example names no federation service (STSAuthURL).", managed.getMessage());
  }

  @Test
  void azureAdAuthorizationUrlThenTheCodeGrant() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + uri + ";AuthScheme=AzureAD;AzureTenant=t1;OAuthClientId=app1;OAuthClientSecret=sec1;CallbackURL=http://127.0.0.1:9/cb")) {
      ResultSet rs = query(c, "EXEC GetOAuthAuthorizationURL");
      assertTrue(rs.next());
      String url = rs.getString("URL");
      assertTrue(url.startsWith("https://login.microsoftonline.com/t1/oauth2/authorize?response_type=code&client_id=app1&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb&"), url);
      assertTrue(url.contains("&resource=" + java.net.URLEncoder.encode(root, StandardCharsets.UTF_8)) && url.contains("&prompt=select_account"), url);
      java.net.HttpURLConnection browser = (java.net.HttpURLConnection) new java.net.URL(ServiceHosts.resolve(url)).openConnection();
      browser.setInstanceFollowRedirects(false);
      String code = browser.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
      ResultSet tokens = query(c, "EXEC GetOAuthAccessToken @GrantType = 'CODE', @Verifier = '" + code + "'");
      assertTrue(tokens.next());
      assertEquals("app1", signIn.accepts("Bearer " + tokens.getString("OAuthAccessToken")));
      ResultSet again = query(c, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken = '" + tokens.getString("OAuthRefreshToken") + "'");
      assertTrue(again.next());
      assertEquals(root, signIn.resourceOf(again.getString("OAuthAccessToken")));
    }
  }
}
