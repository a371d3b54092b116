package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * The profiles of an AWS credentials file, their keys under the driver's setting names.
 */
class AwsCredentialsReaderTest {
  @TempDir
  File dir;

  @Test
  void readsTheProfilesOfACredentialsFile() throws Exception {
    File file = new File(dir, "credentials");
    Files.writeString(file.toPath(), "# keys\n[default]\naws_access_key_id = AK1\naws_secret_access_key = SK1\nregion = us-west-2\n\n"
        + "[ops]\nrole_arn = arn:aws:iam::1:role/r\nmfa_serial = arn:aws:iam::1:mfa/u\naws_session_token = T\ncredential_source = ec2instancemetadata\n");
    AwsCredentialsReader reader = new AwsCredentialsReader(file.getPath());
    AwsCredentialsReader.Profile def = reader.getProfiles().get("default");
    assertEquals("AK1|SK1", def.getSetting("AccessKey") + "|" + def.getSetting("SecretKey"));
    assertNull(def.getSetting("region"));
    AwsCredentialsReader.Profile ops = reader.getProfiles().get("ops");
    assertEquals("arn:aws:iam::1:role/r|arn:aws:iam::1:mfa/u|T|true", ops.getSetting("RoleARN") + "|" + ops.getSetting("MfaSerialNumber") + "|"
        + ops.getSetting("SecurityToken") + "|" + ops.getSetting("UseEC2Roles"));
    assertEquals(2, reader.getProfiles().size());
    assertFalse(reader.isModified());
    assertTrue(file.setLastModified(file.lastModified() + 5000));
    assertTrue(reader.isModified());
    assertFalse(reader.isModified());
    RSBException ex = assertThrows(RSBException.class, () -> new AwsCredentialsReader(new File(dir, "none").getPath()));
    assertTrue(ex.getMessage().startsWith("Can't find configuration file"), ex.getMessage());
  }
}
