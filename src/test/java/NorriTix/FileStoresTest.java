package NorriTix;

import static NorriTix.BehindLicence.list;
import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One JSON document split over two files, read as rows from a local folder and from the real FTP
 * and SFTP servers .ci/run starts (vsftpd, also implicit FTPS at 990, openssh-server; ports, user and key in STORE_*), behind
 * the licence check.
 */
class FileStoresTest {
  static final String JSON = ";IncludeFiles=json;Format=JSON;JSONPath=$.people";

  /** The two files of the document in dir. */
  static void write(File dir) throws Exception {
    dir.mkdirs();
    Files.write(new File(dir, "a.json").toPath(), "{\"people\":[{\"id\":1,\"name\":\"Ada\"},{\"id\":2,\"name\":\"Alan\"}]}".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "b.json").toPath(), "{\"people\":[{\"id\":3,\"name\":\"Grace\"}]}".getBytes(StandardCharsets.UTF_8));
  }

  /** Both files are tables, and the document's table reads the rows of both. */
  static void readsBoth(String settings) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:" + settings + JSON)) {
      assertEquals("CData|REST|a|TABLE|;CData|REST|b|TABLE|", rows(list(c, MetadataListing.tables(null, null, "%", null))));
      assertEquals("1|Ada;2|Alan;3|Grace", rows(query(c, "SELECT id, name FROM people ORDER BY id")));
    }
  }

  /** The store's folder, written by the test through the file system of this machine. */
  static String server(String name) {
    String home = System.getenv("STORE_HOME");
    assumeTrue(home != null, "the servers of .ci/run are not running");
    return home + "/" + name + "/";
  }

  static String logon() {
    return ";User=" + System.getenv("STORE_USER") + ";Password=" + System.getenv("STORE_PASSWORD");
  }

  @Test
  void schemesNameTheirStores() {
    StringBuilder sb = new StringBuilder();
    for (String uri : new String[] { "http://h/a", "https://h/a", "ftp://h/a", "ftps://h/a", "sftp://h/a", "/tmp/a", "file:///tmp/a" }) {
      sb.append(ConnectionStrings.detectStorageType(uri, null)).append(' ');
    }
    assertEquals("HTTP HTTPS FTP FTPS SFTP LOCAL_FILE LOCAL_FILE ", sb.toString());
  }

  @Test
  void localFolder(@TempDir File dir) throws Exception {
    write(dir);
    readsBoth("URI=" + dir.getPath());
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + dir.getPath() + JSON + ";IncludeResourceColumns=true")) {
      assertEquals("1|" + new File(dir, "a.json").getPath() + ";3|" + new File(dir, "b.json").getPath(),
          rows(query(c, "SELECT id, _ResourceURI FROM people WHERE id <> 2 ORDER BY id")));
    }
    // subfolders count with IncludeSubdirectories, as deep as DirectoryRetrievalDepth says
    write(new File(dir, "sub"));
    write(new File(dir, "sub/deeper"));
    String sub = "jdbc:rest:URI=" + dir.getPath() + JSON + ";IncludeSubdirectories=true";
    try (Connection c = DriverManager.getConnection(sub + ";DirectoryRetrievalDepth=1")) {
      assertEquals("1|Ada;1|Ada;2|Alan;2|Alan;3|Grace;3|Grace", rows(query(c, "SELECT id, name FROM people ORDER BY id")));
    }
    try (Connection c = DriverManager.getConnection(sub)) {
      assertEquals("9", rows(query(c, "SELECT COUNT(*) FROM people")));
    }
  }

  @Test
  void ftpAndFtps() throws Exception {
    String dir = server("ftp");
    write(new File(dir));
    String uri = "127.0.0.1:" + System.getenv("STORE_FTP_PORT") + "/ftp/";
    readsBoth("URI=ftp://" + uri + logon());
    readsBoth("URI=ftps://" + uri + logon() + ";SSLMode=EXPLICIT;SSLServerCert=*");
    // IMPLICIT goes to port 990, where TLS starts with the connection
    readsBoth("URI=ftps://127.0.0.1/ftp/" + logon() + ";SSLMode=IMPLICIT;SSLServerCert=*");
    // the server's certificate is self-signed: without SSLServerCert it is refused
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=ftps://" + uri + "a.json" + logon() + ";SSLMode=EXPLICIT" + JSON)) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM people"));
      assertTrue(ex.getMessage().contains("not accepted"), ex.getMessage());
    }
  }

  @Test
  void sftpWithPasswordAndKey() throws Exception {
    String dir = server("sftp");
    write(new File(dir));
    String uri = "SSLServerCert=*;URI=sftp://127.0.0.1:" + System.getenv("STORE_SFTP_PORT") + dir;
    readsBoth(uri + logon());
    readsBoth(uri + ";User=" + System.getenv("STORE_USER") + ";SSHAuthMode=Public_Key;SSHClientCertType=PEMKEY_FILE;SSHClientCert=" + System.getenv("STORE_SSH_KEY"));
    try (Connection c = DriverManager.getConnection("jdbc:rest:" + uri + "a.json;User=" + System.getenv("STORE_USER") + ";Password=wrong" + JSON)) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM people"));
      assertTrue(ex.getMessage().contains("Auth fail"), ex.getMessage());
    }
    // the server's host key is new: without SSLServerCert it is refused
    try (Connection c = DriverManager.getConnection("jdbc:rest:" + uri.replace("SSLServerCert=*;", "") + "a.json" + logon() + JSON)) {
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM people"));
      assertTrue(ex.getMessage().contains("HostKey"), ex.getMessage());
    }
  }
}
