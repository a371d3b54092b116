package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBItem;

/**
 * A JSON document read as rows from each drive service, through the drive stand-in
 * (stubs/java/NorriTix/DriveStandIn.java) with a token of the sign-in stand-in, behind the licence
 * check; and the folder listing each service's transport makes.
 */
class DriveReadTest {
  @TempDir
  File dir;
  DriveServices services;
  String token;

  @BeforeEach
  void start() throws Exception {
    services = new DriveServices(dir);
    token = services.token;
  }

  @AfterEach
  void stop() {
    services.stop();
  }

  static Connection connect(String uri, String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:rest:URI=" + uri + ";JSONPath=$.people;" + settings);
  }

  /**
   * The names in the document, and the folder's listing through the store's transport.
   */
  String read(String uri) throws Exception {
    try (Connection c = connect(uri + "docs/people.json", "OAuthAccessToken=" + token)) {
      return rows(query(c, "SELECT name, score FROM people ORDER BY id")) + " "
          + list(uri + "docs/", new SessionContextWrapper(JsonReadTest.context(new ArrayList<AttributeSet>(), "OAuthAccessToken", token)));
    }
  }

  static ConnectionConfig config(String uri, RSBContext context) throws Exception {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    RSBItem item = ItemFactory.create();
    item.setAttr("URI", uri);
    AppAttributeUtil.applyAttributes(item, connection);
    UriHelper.applyConnectionSettings(context, item, connection);
    return new ConnectionConfig(context, item);
  }

  static String list(String uri, RSBContext context) throws Exception {
    ConnectionConfig config = config(uri, context);
    ArrayList<ListingEntry> entries = StorageProviderFactory.getInstance().create(config).readAll(new ListingEntry(config.getConnectionType(), config.getPath()));
    StringBuilder sb = new StringBuilder();
    for (ListingEntry e : entries) {
      sb.append(sb.length() > 0 ? "," : "").append(e.getPath()).append(e.isDirectory() ? "/" : "");
    }
    return sb.toString();
  }

  @Test
  void readsFromBox() throws Exception {
    assertEquals("Ada|9.5;Alan|8.0 docs/old/,docs/people.json", read("box://"));
    try (Connection c = connect("box://docs/people.json", "OAuthAccessToken=" + token)) {
      SQLException unlicensed = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT name FROM people"));
      assertEquals(LicenseChecker.getLicenseDesc(), unlicensed.getMessage());
    }
    SQLException ex = assertThrows(SQLException.class, () -> {
      try (Connection c = connect("box://docs/people.json", "OAuthAccessToken=made-up")) {
        query(c, "SELECT name FROM people");
      }
    });
    assertEquals("401", ex.getSQLState());
  }

  /**
   * Also a document whose name holds letters past ASCII, alone and in its folder: Dropbox takes
   * Dropbox-API-Arg as JSON in ASCII.
   */
  @Test
  void readsFromDropbox() throws Exception {
    assertEquals("Ada|9.5;Alan|8.0 docs/old/,docs/people.json", read("dropbox://"));
    new File(services.root, "flock").mkdirs();
    java.nio.file.Files.write(new File(services.root, "flock/ñandú nest.json").toPath(), "{\"people\":[{\"id\":1,\"name\":\"Ñandú\",\"score\":7.0}]}".getBytes("UTF-8"));
    java.nio.file.Files.write(new File(services.root, "flock/rhea.json").toPath(), "{\"people\":[{\"id\":2,\"name\":\"Rhea\",\"score\":6.5}]}".getBytes("UTF-8"));
    try (Connection c = connect("dropbox://flock/ñandú nest.json", "OAuthAccessToken=" + token)) {
      assertEquals("Ñandú|7.0", rows(query(c, "SELECT name, score FROM people ORDER BY id")));
    }
    try (Connection c = connect("dropbox://flock/", "IncludeFiles=json;OAuthAccessToken=" + token)) {
      assertEquals("Ñandú|7.0;Rhea|6.5", rows(query(c, "SELECT name, score FROM people ORDER BY id")));
    }
  }

  /**
   * A file's bytes reach Box and Dropbox as they are, also where they are no UTF-8 text.
   */
  @Test
  void uploadsBytesToBoxAndDropbox() throws Exception {
    byte[] data = { 'P', 'K', 3, 4, (byte) 0xff, (byte) 0xc3, 0 };
    for (String uri : new String[] { "box://", "dropbox://" }) {
      ConnectionConfig config = config(uri + "docs/", new SessionContextWrapper(JsonReadTest.context(new ArrayList<AttributeSet>(), "OAuthAccessToken", token)));
      StorageProviderFactory.getInstance().create(config).upload(new ListingEntry(config.getConnectionType(), "docs/" + uri.charAt(0) + ".zip"), new java.io.ByteArrayInputStream(data));
      assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(services.root, "docs/" + uri.charAt(0) + ".zip").toPath()), uri);
    }
  }

  @Test
  void readsFromGoogleDrive() throws Exception {
    assertEquals("Ada|9.5;Alan|8.0 docs/old/,docs/people.json", read("gdrive://"));
  }

  @Test
  void readsFromOneDrive() throws Exception {
    assertEquals("Ada|9.5;Alan|8.0 docs/old/,docs/people.json", read("onedrive://"));
  }

  /**
   * SharePoint's Graph drives: the site is StorageBaseURL, the drive (document library) the first
   * step of the path.
   */
  @Test
  void readsFromSharePoint() throws Exception {
    File library = new File(services.root, "contoso.sharepoint.com/sites/team/Documents");
    new File(library, "docs/old").mkdirs();
    java.nio.file.Files.copy(new File(services.root, "docs/people.json").toPath(), new File(library, "docs/people.json").toPath());
    String site = "StorageBaseURL=https://contoso.sharepoint.com/sites/team;OAuthAccessToken=" + token;
    for (String uri : new String[] {"sprest://Documents/docs/people.json", "sp://Documents/docs/people.json"}) {
      try (Connection c = connect(uri, site + ";User=ada;Password=pw")) {
        assertEquals("Ada|9.5;Alan|8.0", rows(query(c, "SELECT name, score FROM people ORDER BY id")));
      }
    }
    // sp:// (the SOAP service) asks for the user and password besides the site
    try (Connection c = connect("sp://Documents/docs/people.json", site)) {
      assertEquals("StorageBaseURL, User and Password are required to connect to Sharepoint SOAP service.",
          assertThrows(SQLException.class, () -> query(c, "SELECT name FROM people")).getMessage());
    }
    assertEquals("Documents/docs/old/,Documents/docs/people.json", list("sprest://Documents/docs/",
        new SessionContextWrapper(JsonReadTest.context(new ArrayList<AttributeSet>(), "OAuthAccessToken", token, "StorageBaseURL", "https://contoso.sharepoint.com/sites/team"))));
    // each library is its own drive, also on a connection that listed another one first
    new File(library.getParentFile(), "Shared/plans").mkdirs();
    RSBContext both = new SessionContextWrapper(JsonReadTest.context(new ArrayList<AttributeSet>(), "OAuthAccessToken", token, "StorageBaseURL", "https://contoso.sharepoint.com/sites/team"));
    assertEquals("Documents/docs/old/,Documents/docs/people.json;Shared/plans/", list("sprest://Documents/docs/", both) + ";" + list("sprest://Shared/", both));
  }
}
