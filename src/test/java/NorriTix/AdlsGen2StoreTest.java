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
 * Azure Data Lake Storage Gen2 (abfs://, abfss://) against the dfs stand-in (stubs/java/NorriTix/AdlsGen2StandIn.java),
 * reached through StorageBaseURL, with Shared Key signing; the stand-in lists one entry a page.
 */
class AdlsGen2StoreTest {
  @TempDir
  File root;
  AdlsGen2StandIn server;
  String base;

  @BeforeEach
  void start() throws Exception {
    new File(root, "fs/nest docs/sub").mkdirs();
    server = new AdlsGen2StandIn(root, AzureBlobStoreTest.ACCOUNT, 1);
    base = server.start();
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  @Test
  void readsAJsonDocumentAppendedToAFileSystem() throws Exception {
    String account = "Account=" + AzureBlobStoreTest.ACCOUNT + ";AzureAccessKey=" + AzureBlobStoreTest.KEY + ";StorageBaseURL=" + base;
    Transport store = S3StoreTest.transport("abfss://fs@" + AzureBlobStoreTest.ACCOUNT + ".dfs.core.windows.net/nest docs/people.json",
        "account", AzureBlobStoreTest.ACCOUNT, "AccessKey", AzureBlobStoreTest.KEY, "StorageBaseURL", base);
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      store.upload(new ListingEntry(ProviderType.ABFSS, "nest docs/people.json"), in);
    }
    StringBuilder names = new StringBuilder();
    for (ListingEntry e : store.readAll(new ListingEntry(ProviderType.ABFSS, "nest docs"))) {
      names.append(e.getPath()).append(e.isDirectory() ? "(dir)" : "").append(' ');
    }
    assertEquals("nest docs/people.json nest docs/sub/(dir) ", names.toString());
    assertFalse(store.isAvailable(new ListingEntry(ProviderType.ABFSS, "nest docs/none.json")));
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=abfs://fs/nest docs/people.json;" + account
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }
}
