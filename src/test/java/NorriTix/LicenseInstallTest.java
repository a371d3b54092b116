package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence install (SYS_INSTALLTRIALLICENSE, whose script pushes coreInstallLicense): refused by
 * the licence check as users run it, and behind the check by the licence server's stand-in.
 */
class LicenseInstallTest {
  @Test
  void installingATrialLicenceEndsInTheRefusal(@TempDir File dir) throws Exception {
    LicenseServerStandIn server = new LicenseServerStandIn();
    System.setProperty(ServiceHosts.SETTING, server.start());
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      String sql = "EXEC SYS_INSTALLTRIALLICENSE @Name = ?, @Email = ?, @FileLocation = ?";
      SQLException ex = assertThrows(SQLException.class, () -> c.createStatement().execute(
          "EXEC SYS_INSTALLTRIALLICENSE @Name = 'Ada', @Email = 'ada@example.com', @FileLocation = '" + dir.getPath() + "'"));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, sql, "Ada Lovelace", "ada@example.com", dir.getPath()));
      assertEquals("Unable to download trial license file: HTTP protocol error. 403 Forbidden. " + LicenseServerStandIn.REFUSAL, ex.getMessage());
      assertEquals(0, dir.list().length);
    } finally {
      System.clearProperty(ServiceHosts.SETTING);
      server.stop();
    }
  }
}
