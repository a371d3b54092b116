package NorriTix;

import static NorriTix.BehindLicence.query;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * The sign-in and drive stand-ins of the drive tests: a folder docs holding people.json and an
 * empty folder old, and a token the sign-in stand-in issued to app1.
 */
final class DriveServices {
  final File root;
  final OAuthStandIn signIn;
  final DriveStandIn drive;
  final String token;

  DriveServices(File dir) throws Exception {
    File accounts = new File(dir, "accounts.properties");
    Files.write(accounts.toPath(), "client.app1=sec1\nuser.ada@contoso.example=secret\nuser.bob@fabrikam.example=pw2\nfederated.fabrikam.example=1\n".getBytes());
    signIn = new OAuthStandIn(accounts);
    root = new File(dir, "drive");
    new File(root, "docs/old").mkdirs();
    Files.copy(new File("src/test/resources/rest/people.json").toPath(), new File(root, "docs/people.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    drive = new DriveStandIn(root, signIn);
    System.setProperty(ServiceHosts.SETTING, drive.base());
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=box://docs/people.json;OAuthClientId=app1;OAuthClientSecret=sec1;OAuthAccessTokenURL=" + signIn.url("/token"))) {
      ResultSet rs = query(c, "EXEC GetOAuthAccessToken @GrantType = 'CLIENT'");
      rs.next();
      token = rs.getString("OAuthAccessToken");
    }
  }

  void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    drive.stop();
    signIn.stop();
  }
}
