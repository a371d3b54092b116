package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Azure Blob against azurite, which .ci/run starts on AZURITE_PORT (10000) with its well-known
 * account. The document is uploaded in blocks through the store's transport and read back as rows.
 */
class AzureBlobStoreTest {
  static final String ACCOUNT = "devstoreaccount1";
  static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
  static final String BLOB = "http://127.0.0.1:" + System.getenv().getOrDefault("AZURITE_PORT", "10000") + "/" + ACCOUNT;
  static final String PROPS = "AzureStorageAccount=" + ACCOUNT + ";AzureAccessKey=" + KEY + ";StorageBaseURL=" + BLOB;

  /** Creates the container unless it is there (409). */
  static void container(String name) throws Exception {
    String url = BLOB + "/" + name + "?restype=container";
    HashMap<String, String> h = new HashMap<>();
    h.put("x-ms-date", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME));
    h.put("x-ms-version", "2018-03-28");
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    con.setRequestMethod("PUT");
    con.setDoOutput(true);
    con.setFixedLengthStreamingMode(0);
    h.put("Content-Type", "application/octet-stream");
    h.put("Authorization", SharedKeyAuthorization.create(KEY, ACCOUNT, url, "PUT", "0", null, h));
    h.forEach(con::setRequestProperty);
    con.getOutputStream().close();
    int code = con.getResponseCode();
    assertEquals(true, code == 201 || code == 409, "container: " + code);
  }

  /** Names the folder's listing gives, in order. */
  static String names(Transport store, String folder, ProviderType type) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (ListingEntry e : store.readAll(new ListingEntry(type, folder))) {
      sb.append(e.getName()).append(e.isDirectory() && !e.getName().endsWith("/") ? "/ " : " ");
    }
    return sb.toString();
  }

  @Test
  void listsFoldersAndFilesAsTheListingSettingsSay() throws Exception {
    container("docs");
    String[] props = { "AzureStorageAccount", ACCOUNT, "AzureAccessKey", KEY, "StorageBaseURL", BLOB, "ChunkSize", "-1" };
    Transport store = S3StoreTest.transport("azureblob://docs/tree/", props);
    for (String name : new String[] { "tree/a.json", "tree/c.txt", "tree/sub/b.json", "tree/sub/deep/d.json" }) {
      store.upload(new ListingEntry(ProviderType.AZURE_BLOB, "docs/" + name), new java.io.ByteArrayInputStream("{}".getBytes()));
    }
    assertEquals("a.json c.txt sub/ ", names(store, "docs/tree", ProviderType.AZURE_BLOB));
    Transport filtered = S3StoreTest.transport("azureblob://docs/tree/", "AzureStorageAccount", ACCOUNT, "AzureAccessKey", KEY, "StorageBaseURL", BLOB,
        "IncludeFiles", "json", "IncludeSubdirectories", "true", "DirectoryRetrievalDepth", "2");
    assertEquals("a.json sub/ b.json deep/ ", names(filtered, "docs/tree", ProviderType.AZURE_BLOB));
    assertEquals(true, filtered.isAvailable(new ListingEntry(ProviderType.AZURE_BLOB, "docs/tree/sub")));
    assertEquals(false, filtered.isAvailable(new ListingEntry(ProviderType.AZURE_BLOB, "docs/tree/none")));
    // a path that names only the container: it lists documents
    assertEquals(true, filtered.isAvailable(new ListingEntry(ProviderType.AZURE_BLOB, "docs")));
  }

  @Test
  void uploadsALargeDocumentInBlocksOnSeveralThreads() throws Exception {
    container("docs");
    byte[] data = S3StoreTest.document(3 * 1024 * 1024 + 5);
    Transport store = S3StoreTest.transport("azureblob://docs/big/big.bin", "AzureStorageAccount", ACCOUNT, "AzureAccessKey", KEY,
        "StorageBaseURL", BLOB, "ChunkSize", "1", "MaxThreads", "3");
    store.upload(new ListingEntry(ProviderType.AZURE_BLOB, "docs/big/big.bin"), new java.io.ByteArrayInputStream(data));
    java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
    BlobClient client = new BlobClient(new ConnectionConfig(new SessionContextWrapper(JsonReadTest.context(new java.util.ArrayList<>(),
        "AzureStorageAccount", ACCOUNT, "AzureAccessKey", KEY, "StorageBaseURL", BLOB)), ItemFactory.create(), "azureblob://docs/big/big.bin"));
    client.setContainer("docs");
    StreamResponseHandler sink = new StreamResponseHandler(new ConnectionConfig(new SessionContextWrapper(JsonReadTest.context(new java.util.ArrayList<>())),
        ItemFactory.create(), "azureblob://docs/big/big.bin")) {
      @Override
      public void onData(int type, long offset, int size, byte[] value) {
        read.write(value, 0, size);
      }
    };
    client.setResponseHandler(sink);
    client.downloadBlob("big/big.bin");
    assertTrue(java.util.Arrays.equals(data, read.toByteArray()));
  }

  @Test
  void readsAJsonDocumentUploadedInBlocks() throws Exception {
    container("docs");
    try (InputStream in = new FileInputStream(JsonReadTest.PEOPLE)) {
      S3StoreTest.transport("azureblob://docs/az/people.json", "AzureStorageAccount", ACCOUNT, "AzureAccessKey", KEY,
          "StorageBaseURL", BLOB, "MaxThreads", "2").upload(new ListingEntry(ProviderType.AZURE_BLOB, "docs/az/people.json"), in);
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=azureblob://docs/az/people.json;" + PROPS
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      assertEquals("1|Ada|9.5;2|Alan|8.0", rows(query(c, "SELECT _id, name, score FROM people")));
      JsonQueryTest.queries(c, "people", "people.orders");
    }
  }
}
