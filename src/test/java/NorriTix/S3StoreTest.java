package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import rssbus.RSBItem;

/**
 * S3 stores against s3rver, which .ci/run starts on S3RVER_PORT (4568) with the bucket "docs".
 * The document is uploaded through the store's own transport and read back as rows.
 */
class S3StoreTest {
  static final String S3 = "http://127.0.0.1:" + System.getenv().getOrDefault("S3RVER_PORT", "4568");

  /** The transport the factory makes for the URI, with the connection's properties. */
  static Transport transport(String uri, String... props) throws Exception {
    ConnectionContext ctx = JsonReadTest.context(new ArrayList<>(), props);
    RSBItem item = ItemFactory.create();
    for (int i = 0; i < props.length; i += 2) {
      item.setAttr(props[i], props[i + 1]);
    }
    return StorageProviderFactory.getInstance().create(new ConnectionConfig(new SessionContextWrapper(ctx), item, uri));
  }

  @Test
  void listsABucketFolderAndReachesEachServiceAtItsEndpoint() throws Exception {
    Transport store = transport("s3://docs/s3list/", "StorageBaseURL", S3, "IncludeFiles", "json");
    for (String name : new String[] { "s3list/a.json", "s3list/c.txt", "s3list/sub/b.json" }) {
      store.upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/" + name), new java.io.ByteArrayInputStream("{}".getBytes()));
    }
    assertEquals("a.json sub/ ", AzureBlobStoreTest.names(store, "docs/s3list", ProviderType.CUSTOM_S3_SERVICE));
    assertTrue(store.isAvailable(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3list/a.json")));
    assertTrue(!store.isAvailable(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3list/none.json")));
    assertEquals("https://s3.eu-central-1.wasabisys.com", endpoint("wasabi://b/k.json", "Region", "eu-central-1"));
    assertEquals("https://ns1.compat.objectstorage.us-ashburn-1.oraclecloud.com", endpoint("os://b/k.json", "Region", "us-ashburn-1", "OracleNamespace", "ns1"));
    assertEquals("https://s3.us-west-2.amazonaws.com", endpoint("s3://b/k.json", "Region", "us-west-2"));
  }

  /** A document of n bytes ending in its size. */
  static byte[] document(int n) {
    byte[] data = new byte[n];
    java.util.Arrays.fill(data, (byte) 'x');
    byte[] end = String.valueOf(n).getBytes();
    System.arraycopy(end, 0, data, n - end.length, end.length);
    return data;
  }

  @Test
  void uploadsALargeDocumentInParts() throws Exception {
    byte[] data = document(11 * 1024 * 1024 + 7);
    transport("s3://docs/s3big/big.bin", "StorageBaseURL", S3).upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3big/big.bin"),
        new java.io.ByteArrayInputStream(data));
    try (InputStream in = new java.net.URL(S3 + "/docs/s3big/big.bin").openStream()) {
      assertTrue(java.util.Arrays.equals(data, in.readAllBytes()));
    }
  }

  static String endpoint(String uri, String... props) throws Exception {
    ConnectionContext ctx = JsonReadTest.context(new ArrayList<>(), props);
    RSBItem item = ItemFactory.create();
    for (int i = 0; i < props.length; i += 2) {
      item.setAttr(props[i], props[i + 1]);
    }
    return new S3Connection(new ConnectionConfig(new SessionContextWrapper(ctx), item, uri)).getEndpoint();
  }

  @Test
  void readsAJsonDocumentUploadedToACustomS3Service() throws Exception {
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      transport("s3://docs/s3test/people.json", "StorageBaseURL", S3).upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/s3test/people.json"), in);
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=s3://docs/s3test/people.json;StorageBaseURL=" + S3
        + ";AWSAccessKey=S3RVER;AWSSecretKey=S3RVER;Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }

  /** os:// is read through the S3 interface at StorageBaseURL, signed for the Oracle region. */
  @Test
  void readsAnOracleCloudStorageDocumentAtItsS3CompatibleAddress() throws Exception {
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      transport("s3://docs/oracle/people.json", "StorageBaseURL", S3).upload(new ListingEntry(ProviderType.CUSTOM_S3_SERVICE, "docs/oracle/people.json"), in);
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=os://docs/oracle/people.json;StorageBaseURL=" + S3
        + ";OracleNamespace=ns1;AWSAccessKey=S3RVER;AWSSecretKey=S3RVER;Format=JSON;JSONPath=$.people")) {
      assertEquals("Ada|9.5;Alan|8.0", rows(query(c, "SELECT name, score FROM people ORDER BY name")));
    }
  }
}
