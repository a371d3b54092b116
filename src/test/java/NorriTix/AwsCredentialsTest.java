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
 * the temporary credentials. The SAML sign-ins (Okta, ADFS, PingFederate, OneLogin) take the
 * assertion of the identity provider stand-in to STS AssumeRoleWithSAML, which checks it.
 */
class AwsCredentialsTest {
  static final String S3 = S3StoreTest.S3;
  static final String ROLE = "arn:aws:iam::123456789012:role/reader";
  static final String MFA = "arn:aws:iam::123456789012:mfa/ada";
  static final String IDP = "arn:aws:iam::123456789012:saml-provider/corp";
  static AwsStandIn aws;
  static SsoStandIn sso;
  static String idp;

  @BeforeAll
  static void start() throws Exception {
    aws = new AwsStandIn("AKIAUSEREXAMPLE", "user/secret+key", ROLE, MFA, "123456", "S3RVER", "S3RVER");
    System.setProperty(ServiceHosts.SETTING, aws.start());
    sso = new SsoStandIn();
    sso.addUser("ada", "pa ss", IDP + "," + ROLE);
    sso.addUser("alan", "turing", IDP + "," + ROLE, "arn:aws:iam::123456789012:role/writer," + IDP);
    sso.setOneLoginClient("c1", "s1");
    aws.trustSamlProvider(IDP, sso.publicKey());
    aws.serveOtherHosts(sso::handle);
    idp = sso.start();
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      S3StoreTest.transport("s3://docs/s3temp/people.json", "StorageBaseURL", S3, "AccessKey", "S3RVER", "SecretKey", "S3RVER")
          .upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3temp/people.json"), in);
    }
  }

  @AfterAll
  static void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    aws.stop();
    sso.stop();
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

  @Test
  void readsWithTheRoleOfASamlSignInAtOktaAdfsPingFederateOrOneLogin() throws Exception {
    String okta = "AuthScheme=Okta;SSOLoginURL=" + idp + "/home/amazon_aws/0oa1/272;";
    String adfs = "AuthScheme=ADFS;SSOLoginURL=" + idp + "/adfs/ls/;";
    String ping = "AuthScheme=PingFederate;SSOExchangeUrl=" + idp + "/idp/startSSO.ping?PartnerSpId=urn:amazon:webservices;";
    String oneLogin = "AuthScheme=OneLogin;SSOProperties='Subdomain=corp;AppId=42;Region=us';OAuthClientId=c1;OAuthClientSecret=s1;";
    for (String source : new String[] { okta, adfs, ping, oneLogin }) {
      assertEquals("Ada;Alan", read(source + "SSOUser=ada;SSOPassword='pa ss'"), source);
    }
    // AzureAD: the SAML response comes as the token (of Azure AD's SAML 2 token exchange).
    assertEquals("Ada;Alan", read("AuthScheme=AzureAD;OAuthAccessToken='" + sso.samlResponse("ada") + "'"));
    // Two role pairs in the assertion: the role and provider are to be named.
    Exception e = assertThrows(Exception.class, () -> read(okta + "SSOUser=alan;SSOPassword=turing"));
    assertTrue(String.valueOf(e.getMessage()).contains("Found more than one RoleARN/PrincipalARN pair"), e.getMessage());
    assertEquals("Ada;Alan", read(adfs + "User=alan;Password=turing;AWSRoleARN=" + ROLE + ";AWSPrincipalARN=" + IDP));
    e = assertThrows(Exception.class, () -> read(ping + "User=alan;Password=turing;AWSRoleARN=" + ROLE + "x;AWSPrincipalARN=" + IDP));
    assertTrue(String.valueOf(e.getMessage()).contains("Not authorized to perform sts:AssumeRoleWithSAML"), e.getMessage());
    // A wrong password: each provider's refusal.
    e = assertThrows(Exception.class, () -> read(okta + "SSOUser=ada;SSOPassword=wrong"));
    assertTrue(String.valueOf(e.getMessage()).contains("401") && e.getMessage().contains("Authentication failed"), e.getMessage());
    e = assertThrows(Exception.class, () -> read(adfs + "SSOUser=ada;SSOPassword=wrong"));
    assertTrue(String.valueOf(e.getMessage()).contains("Incorrect user ID or password"), e.getMessage());
    e = assertThrows(Exception.class, () -> read(ping + "SSOUser=ada;SSOPassword=wrong"));
    assertTrue(String.valueOf(e.getMessage()).contains("Unable to retrieve the SAML response from the PingFederate identity provider"), e.getMessage());
    e = assertThrows(Exception.class, () -> read(oneLogin + "SSOUser=ada;SSOPassword=wrong"));
    assertTrue(String.valueOf(e.getMessage()).contains("Authentication Failed: Invalid user credentials"), e.getMessage());
    e = assertThrows(Exception.class, () -> read(oneLogin.replace("s1", "s2") + "SSOUser=ada;SSOPassword='pa ss'"));
    assertTrue(String.valueOf(e.getMessage()).endsWith("Authentication Failure"), e.getMessage());
  }
}
