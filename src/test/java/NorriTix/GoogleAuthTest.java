package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Google sign-in of gdrive:// and gs:// URIs (GetOAuthAccessToken and
 * RefreshOAuthAccessToken -> utiladoCloudOAuth -> GoogleOAuthOperation) against the Google token
 * endpoints of the sign-in stand-in, and the gdrive read with its token at the drive stand-in.
 */
class GoogleAuthTest {
  @TempDir
  File dir;
  OAuthStandIn signIn;
  DriveStandIn drive;
  String store;

  @BeforeEach
  void start() throws Exception {
    store = new File(dir, "svc.p12").getPath();
    HttpsTest.keytool("-genkeypair", "-alias", "svc", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=svc", "-storetype", "PKCS12",
        "-keystore", store, "-storepass", "changeit");
    HttpsTest.keytool("-exportcert", "-rfc", "-alias", "svc", "-keystore", store, "-storepass", "changeit", "-file", new File(dir, "svc.pem").getPath());
    File accounts = new File(dir, "accounts.properties");
    Files.write(accounts.toPath(), ("client.gapp=gsec\nclient.svc@p1.example=-\njwtcert.svc@p1.example=" + new File(dir, "svc.pem").getPath().replace("\\", "/") + "\n").getBytes());
    signIn = new OAuthStandIn(accounts);
    File root = new File(dir, "drive");
    new File(root, "docs").mkdirs();
    Files.copy(new File("src/test/resources/rest/people.json").toPath(), new File(root, "docs/people.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    drive = new DriveStandIn(root, signIn);
  }

  @AfterEach
  void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    drive.stop();
    signIn.stop();
  }

  private ResultSet exec(String settings, String sql) throws Exception {
    System.setProperty(ServiceHosts.SETTING, signIn.url("/"));
    Connection c = DriverManager.getConnection("jdbc:rest:URI=gdrive://docs/people.json;JSONPath=$.people;" + settings);
    ResultSet rs = query(c, sql);
    rs.next();
    return rs;
  }

  private String read(String token) throws Exception {
    System.setProperty(ServiceHosts.SETTING, drive.base());
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=gdrive://docs/people.json;JSONPath=$.people;OAuthAccessToken=" + token)) {
      return rows(query(c, "SELECT name FROM people ORDER BY id"));
    }
  }

  /**
   * Sends the request on to the base and its answer back: the sign-in and the drive behind one
   * ServiceHosts base.
   */
  private static void forward(HttpExchange ex, String base) throws java.io.IOException {
    HttpURLConnection to = (HttpURLConnection) new URL(base + ex.getRequestURI().toString().substring(1)).openConnection();
    to.setRequestMethod(ex.getRequestMethod());
    for (String name : new String[] { "Authorization", "Content-Type" }) {
      if (ex.getRequestHeaders().getFirst(name) != null) {
        to.setRequestProperty(name, ex.getRequestHeaders().getFirst(name));
      }
    }
    byte[] body = ex.getRequestBody().readAllBytes();
    if (body.length > 0) {
      to.setDoOutput(true);
      to.getOutputStream().write(body);
    }
    int status = to.getResponseCode();
    byte[] answer = (status < 400 ? to.getInputStream() : to.getErrorStream()).readAllBytes();
    ex.getResponseHeaders().add("Content-Type", String.valueOf(to.getContentType()));
    ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    ex.getResponseBody().write(answer);
    ex.close();
  }

  @Test
  void codeAndRefreshGrantsAtGooglesTokenEndpoint() throws Exception {
    HttpURLConnection authorize = (HttpURLConnection) new URL(signIn.url("/authorize?client_id=gapp&redirect_uri=http://127.0.0.1:9/cb")).openConnection();
    authorize.setInstanceFollowRedirects(false);
    String code = authorize.getHeaderField("Location").replaceAll(".*code=", "");
    String app = "OAuthClientId=gapp;OAuthClientSecret=gsec;CallbackURL=http://127.0.0.1:9/cb";
    ResultSet first = exec(app, "EXEC GetOAuthAccessToken @Verifier = '" + code + "'");
    assertEquals("gapp", signIn.accepts("Bearer " + first.getString("OAuthAccessToken")));
    ResultSet refreshed = exec(app, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken = '" + first.getString("OAuthRefreshToken") + "'");
    assertEquals("3600", refreshed.getString("ExpiresIn"));
    assertEquals("Ada;Alan", read(refreshed.getString("OAuthAccessToken")));
    SQLException wrong = assertThrows(SQLException.class,
        () -> exec(app.replace("gsec", "bad"), "EXEC RefreshOAuthAccessToken @OAuthRefreshToken = '" + refreshed.getString("OAuthRefreshToken") + "'"));
    assertEquals("invalid_client => The refresh_token grant was refused.", wrong.getMessage());
  }

  @Test
  void serviceAccountJwtWithAPfxOrAJsonKey() throws Exception {
    String jwt = "AuthScheme=OAuthJWT;OAuthJWTIssuer=svc@p1.example;OAuthJWTCertType=PFXFILE;OAuthJWTCertPassword=changeit;OAuthJWTCert=" + store;
    String token = exec(jwt, "EXEC GetOAuthAccessToken").getString("OAuthAccessToken");
    assertEquals("svc@p1.example", signIn.accepts("Bearer " + token));
    assertEquals("Ada;Alan", read(token));
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store)) {
      keys.load(in, "changeit".toCharArray());
    }
    String pem = "-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(keys.getKey("svc", "changeit".toCharArray()).getEncoded()) + "\\n-----END PRIVATE KEY-----\\n";
    File json = new File(dir, "svc.json");
    Files.write(json.toPath(), ("{\"type\":\"service_account\",\"client_email\":\"svc@p1.example\",\"private_key\":\"" + pem + "\"}").getBytes());
    String key = "AuthScheme=OAuthJWT;OAuthJWTCertType=GOOGLEJSON;OAuthJWTCert=" + json.getPath();
    String keyToken = exec(key, "EXEC GetOAuthAccessToken").getString("OAuthAccessToken");
    assertEquals("svc@p1.example", signIn.accepts("Bearer " + keyToken));
    HttpServer both = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    both.createContext("/", ex -> forward(ex, ex.getRequestURI().getPath().contains("oauth2/") ? signIn.url("/") : drive.base()));
    both.start();
    try {
      System.setProperty(ServiceHosts.SETTING, "http://127.0.0.1:" + both.getAddress().getPort() + "/");
      try (Connection c = DriverManager.getConnection("jdbc:rest:URI=gdrive://docs/people.json;JSONPath=$.people;" + key + ";InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=memory://g1")) {
        assertEquals("Ada;Alan", rows(query(c, "SELECT name FROM people ORDER BY id")));
      }
    } finally {
      both.stop(0);
    }
    SQLException other = assertThrows(SQLException.class, () -> exec(jwt.replace("svc@", "other@"), "EXEC GetOAuthAccessToken"));
    assertEquals("HTTP protocol error. 400 Bad Request. {\"error\":\"invalid_grant\",\"error_description\":\"The assertion was refused.\"}", other.getMessage());
  }
}
