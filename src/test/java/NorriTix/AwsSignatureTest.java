package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * Signature Version 4 by AwsSignatureUtils (through CodecUtil's hex and TextEncoder): AWS's own
 * example request, and S3 requests signed with a connection's AWS keys against s3rver, which
 * knows the key S3RVER and refuses others.
 */
class AwsSignatureTest {
  static final String S3 = S3StoreTest.S3;

  @Test
  void signsTheExampleRequestOfTheAwsDocumentation() throws Exception {
    DateConverter date = new DateConverter(1440938160000L);
    Hashtable<String, String> headers = new Hashtable<>();
    headers.put("content-type", "application/x-www-form-urlencoded; charset=utf-8");
    headers.put(AwsSignatureUtils.amzDateHeader, date.format(AwsSignatureUtils.timeFormat));
    assertEquals("20150830T123600Z", headers.get("x-amz-date"));
    assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request,"
        + " SignedHeaders=content-type;host;x-amz-date, Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7",
        AwsSignatureUtils.buildAuthorization("iam", "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", date, "us-east-1", "GET",
            "https://iam.amazonaws.com/?Action=ListUsers&Version=2010-05-08", "", headers));
    assertEquals("us-east-2", AwsSignatureUtils.normalizeRegion("OHIO"));
    assertEquals("eu-west-3", AwsSignatureUtils.normalizeRegion("eu-west-3"));
  }

  @Test
  void readsAnS3DocumentWithSignedRequests() throws Exception {
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      S3StoreTest.transport("s3://docs/s3signed/people.json", "StorageBaseURL", S3, "AccessKey", "S3RVER", "SecretKey", "S3RVER")
          .upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3signed/people.json"), in);
    }
    String url = "jdbc:rest:URI=s3://docs/s3signed/people.json;StorageBaseURL=" + S3 + ";Format=JSON;JSONPath=$.people;";
    try (Connection c = DriverManager.getConnection(url + "AWSAccessKey=S3RVER;AWSSecretKey=S3RVER")) {
      assertEquals("Ada;Alan", rows(query(c, "SELECT name FROM people")));
    }
    try (Connection c = DriverManager.getConnection(url + "AWSAccessKey=UNKNOWN;AWSSecretKey=S3RVER")) {
      Exception e = assertThrows(Exception.class, () -> rows(query(c, "SELECT name FROM people")));
      assertTrue(String.valueOf(e.getMessage()).contains("403"), e.getMessage());
    }
  }
}
