package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Google Cloud Storage (gs://) against the JSON API stand-in (stubs/java/NorriTix/GcsStandIn.java),
 * reached through the norritix.servicehosts setting, with a bearer token and ProjectId; the
 * stand-in lists one object a page.
 */
class GcsStoreTest {
  @TempDir
  File root;
  GcsStandIn server;

  @BeforeEach
  void start() throws Exception {
    new File(root, "bucket").mkdirs();
    server = new GcsStandIn(root, "t1", "p1", 1);
    System.setProperty(ServiceHosts.SETTING, server.start());
  }

  @AfterEach
  void stop() {
    System.clearProperty(ServiceHosts.SETTING);
    server.stop();
  }

  @Test
  void readsAJsonDocumentUploadedToABucket() throws Exception {
    Transport store = S3StoreTest.transport("gs://bucket/docs/people.json", "token", "t1", "ProjectId", "p1");
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      store.upload(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/docs/people.json"), in);
    }
    store.copy(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/docs/people.json", "people.json", true),
        new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/docs/copies", "copies", false));
    StringBuilder names = new StringBuilder();
    for (ListingEntry e : store.readAll(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/docs"))) {
      names.append(e.getPath()).append(' ');
    }
    assertEquals("bucket/docs/copies/people.json bucket/docs/people.json ", names.toString());
    assertFalse(store.isAvailable(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/docs/none.json")));
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=gs://bucket/docs/copies/people.json;OAuthAccessToken=t1;ProjectId=p1"
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }

  @Test
  void uploadsALargeObjectInResumableParts() throws Exception {
    byte[] data = new byte[17 * 1024 * 1024 + 5];
    new java.util.Random(7).nextBytes(data);
    Transport store = S3StoreTest.transport("gs://bucket/big.bin", "token", "t1", "ProjectId", "p1", "ChunkSize", "8");
    store.upload(new ListingEntry(ProviderType.GOOGLE_CLOUD_STORAGE, "bucket/big.bin"), new java.io.ByteArrayInputStream(data));
    org.junit.jupiter.api.Assertions.assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(root, "bucket/big.bin").toPath()));
  }
}
