package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AWS credentials for S3 reads: a credentials file's profile, and temporary ones: STS GetSessionToken with an MFA code, AssumeRole with a
 * role ARN, and an EC2 instance role, from the STS and metadata stand-in (ServiceHosts points
 * their addresses at it). The user's own keys are not s3rver's, which refuses them; the stand-in
 * issues s3rver's key pair with a session token, so a read succeeds only when it is signed with
 * the temporary credentials.
 */
class AwsCredentialsTest {
  static final String S3 = S3StoreTest.S3;
  static final String ROLE = "arn:aws:iam::123456789012:role/reader";
  static final String MFA = "arn:aws:iam::123456789012:mfa/ada";
  static AwsStandIn aws;

  @BeforeAll
  static void start() throws Exception {
    aws = new AwsStandIn("AKIAUSEREXAMPLE", "user/secret+key", ROLE, MFA, "123456", "S3RVER", "S3RVER");
    System.setProperty(ServiceHosts.SETTING, aws.start());
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      S3StoreTest.transport("s3://docs/s3temp/people.json", "StorageBaseURL", S3, "AccessKey", "S3RVER", "SecretKey", "S3RVER")
          .upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3temp/people.json"), in);
    }
  }

  @AfterAll
  static void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    aws.stop();
  }

  static String read(String settings) throws Exception {
    int before = aws.issued().size();
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=s3://docs/s3temp/people.json;StorageBaseURL=" + S3
        + ";Format=JSON;JSONPath=$.people;AWSRegion=us-east-1;" + settings)) {
      String rows = rows(query(c, "SELECT name FROM people"));
      assertEquals(before + 1, aws.issued().size());
      return rows;
    }
  }

  @Test
  void readsWithSessionCredentialsFromAnMfaCode() throws Exception {
    String user = "AWSAccessKey=AKIAUSEREXAMPLE;AWSSecretKey=user/secret+key;MfaSerialNumber=" + MFA + ";";
    assertEquals("Ada;Alan", read(user + "MfaToken=123456"));
    Exception e = assertThrows(Exception.class, () -> read(user + "MfaToken=654321"));
    assertTrue(String.valueOf(e.getMessage()).contains("403") && e.getMessage().contains("invalid MFA"), e.getMessage());
    e = assertThrows(Exception.class, () -> read("AWSAccessKey=AKIAUSEREXAMPLE;AWSSecretKey=wrong;MfaSerialNumber=" + MFA + ";MfaToken=123456"));
    assertTrue(String.valueOf(e.getMessage()).contains("signature we calculated does not match"), e.getMessage());
  }

  @Test
  void readsWithTheCredentialsOfAnAssumedRole() throws Exception {
    assertEquals("Ada;Alan", read("AWSAccessKey=AKIAUSEREXAMPLE;AWSSecretKey=user/secret+key;AWSRoleARN=" + ROLE));
    Exception e = assertThrows(Exception.class, () -> read("AWSAccessKey=AKIAUSEREXAMPLE;AWSSecretKey=user/secret+key;AWSRoleARN=" + ROLE + "x"));
    assertTrue(String.valueOf(e.getMessage()).contains("not authorized to perform: sts:AssumeRole"), e.getMessage());
  }

  @Test
  void readsWithTheInstanceRoleOfEc2() throws Exception {
    assertEquals("Ada;Alan", read("AuthScheme=AwsEC2Roles"));
  }

  @Test
  void readsWithTheKeysOfACredentialsFileProfile(@TempDir File dir) throws Exception {
    File file = new File(dir, "credentials");
    Files.writeString(file.toPath(), "[default]\naws_access_key_id = AKIAUSEREXAMPLE\naws_secret_access_key = x\n\n[store]\n"
        + "aws_access_key_id = S3RVER\naws_secret_access_key = S3RVER\n");
    String url = "jdbc:rest:URI=s3://docs/s3temp/people.json;StorageBaseURL=" + S3 + ";Format=JSON;JSONPath=$.people;AWSCredentialsFile=" + file;
    try (Connection c = DriverManager.getConnection(url + ";AWSCredentialsFileProfile=store")) {
      assertEquals("Ada;Alan", rows(query(c, "SELECT name FROM people")));
    }
    try (Connection c = DriverManager.getConnection(url + ";AWSCredentialsFileProfile=nobody")) {
      Exception e = assertThrows(Exception.class, () -> rows(query(c, "SELECT name FROM people")));
      assertTrue(String.valueOf(e.getMessage()).contains("Couldn't find any configurations for profile [nobody]"), e.getMessage());
    }
  }
}
