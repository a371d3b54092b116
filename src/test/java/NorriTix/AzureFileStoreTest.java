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
 * Azure Files (azurefile://) against the Azure Files stand-in (stubs/java/NorriTix/AzureFilesStandIn.java),
 * reached through StorageBaseURL, with Shared Key signing.
 */
class AzureFileStoreTest {
  @TempDir
  File root;
  AzureFilesStandIn server;
  String base;

  @BeforeEach
  void start() throws Exception {
    new File(root, "share/data").mkdirs();
    server = new AzureFilesStandIn(root, AzureBlobStoreTest.ACCOUNT);
    base = server.start();
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  @Test
  void readsAJsonDocumentWrittenToAShare() throws Exception {
    Transport store = S3StoreTest.transport("azurefile://share/data/people.json", "AzureStorageAccount", AzureBlobStoreTest.ACCOUNT,
        "AzureAccessKey", AzureBlobStoreTest.KEY, "StorageBaseURL", base);
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      store.upload(new ListingEntry(ProviderType.AZURE_FILE, "share/data/people.json"), in);
    }
    store.copy(new ListingEntry(ProviderType.AZURE_FILE, "share/data/people.json"), new ListingEntry(ProviderType.AZURE_FILE, "share/data/copy.json"));
    assertEquals("copy.json people.json ", names(store));
    assertFalse(store.isAvailable(new ListingEntry(ProviderType.AZURE_FILE, "share/data/none.json")));
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=azurefile://share/data/copy.json;AzureStorageAccount=" + AzureBlobStoreTest.ACCOUNT
        + ";AzureAccessKey=" + AzureBlobStoreTest.KEY + ";StorageBaseURL=" + base + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }

  static String names(Transport store) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (ListingEntry e : store.readAll(new ListingEntry(ProviderType.AZURE_FILE, "share/data"))) {
      sb.append(e.getName()).append(' ');
    }
    return sb.toString();
  }
}
