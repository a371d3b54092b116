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
 * Azure Data Lake Storage Gen1 (adl://) against the WebHDFS stand-in (stubs/java/NorriTix/WebHdfsStandIn.java),
 * reached through StorageBaseURL, with a bearer token.
 */
class DataLakeStoreTest {
  @TempDir
  File root;
  WebHdfsStandIn server;
  String base;

  @BeforeEach
  void start() throws Exception {
    server = new WebHdfsStandIn(root, "t1");
    base = server.start();
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  @Test
  void readsAJsonDocumentWrittenToAdlsGen1() throws Exception {
    String[] props = { "AzureStorageAccount", "acct", "OAuthAccessToken", "t1", "StorageBaseURL", base, "token", "t1", "account", "acct" };
    Transport store = S3StoreTest.transport("adl://data/people.json", props);
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      store.upload(new ListingEntry(ProviderType.ADL, "data/my docs/people.json"), in);
    }
    assertEquals("people.json|false", store.readAll(new ListingEntry(ProviderType.ADL, "data/my docs")).get(0).getName() + "|"
        + store.readAll(new ListingEntry(ProviderType.ADL, "data/my docs")).get(0).isDirectory());
    assertFalse(store.isAvailable(new ListingEntry(ProviderType.ADL, "data/none.json")));
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=adl://data/my docs/people.json;Account=acct;OAuthAccessToken=t1;StorageBaseURL=" + base
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }
}
