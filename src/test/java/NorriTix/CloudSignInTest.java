package NorriTix;

import static NorriTix.BehindLicence.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cloud stores' sign-ins (GetOAuthAccessToken -> utiladoCloudOAuth -> CloudConnectorOperation
 * and ConnectionAttributes) against the sign-in stand-in, with the connection's own OAuth client.
 */
class CloudSignInTest {
  @TempDir
  File dir;
  OAuthStandIn signIn;

  @BeforeEach
  void start() throws Exception {
    File accounts = new File(dir, "accounts.properties");
    Files.write(accounts.toPath(), "client.app1=sec1\n".getBytes());
    signIn = new OAuthStandIn(accounts);
    System.setProperty(ServiceHosts.SETTING, signIn.url("/"));
  }

  @AfterEach
  void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    signIn.stop();
  }

  private ResultSet exec(String uri, String sql) throws Exception {
    Connection c = DriverManager.getConnection("jdbc:rest:URI=" + uri + ";OAuthClientId=app1;OAuthClientSecret=sec1;OAuthGrantType=CLIENT");
    ResultSet rs = query(c, sql);
    rs.next();
    return rs;
  }

  @Test
  void eachStoreSignsInAtItsTokenEndpoint() throws Exception {
    for (String uri : new String[] {"box://docs/a.json", "dropbox://docs/a.json", "sprest://contoso.sharepoint.com/Documents/a.json", "onedrive://docs/a.json",
        "adl://data/a.json;Account=acct", "abfss://fs/a.json;Account=acct", "azureblob://docs/a.json;Account=acct"}) {
      String token = exec(uri, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'").getString("OAuthAccessToken");
      assertEquals("app1", signIn.accepts("Bearer " + token), uri);
    }
    // Azure Storage's resource, which serves every account's blobs
    String blob = exec("azureblob://docs/a.json;Account=acct", "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'").getString("OAuthAccessToken");
    assertEquals("https://storage.azure.com/", signIn.resourceOf(blob));
  }

  @Test
  void blobWithSpaceOrBracketsSignsInForStorage() throws Exception {
    for (String uri : new String[] {"azureblob://herons/2024 nests.json;Account=acct", "azureblob://herons/nests[1].json;Account=acct"}) {
      String token = exec(uri, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'").getString("OAuthAccessToken");
      assertEquals("https://storage.azure.com/", signIn.resourceOf(token), uri);
    }
  }
}
