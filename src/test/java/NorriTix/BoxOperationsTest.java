package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Box operations run by name from a script against the drive stand-in.
 */
class BoxOperationsTest extends OnDriveStandIn {
  List<AttributeSet> call(String op, String... input) throws Exception {
    return callWith(op, new String[] {"accesstoken", services.token}, input);
  }

  /** The stand-in's id of a path: the path encoded. */
  static String idOf(String path) {
    return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes());
  }

  @Test
  void uploadsDownloadsLocksAndCopies() throws Exception {
    File mine = new File(dir, "mine.json");
    Files.write(mine.toPath(), new byte[] {'{', '}', (byte) 0xff, 0, (byte) 0xe9, '\r', '\n', '-'});
    List<AttributeSet> up = call("BoxFileUpload", "FilePath", mine.getPath());
    assertEquals("True|mine.json|file", up.get(0).getAttr("Success") + "|" + up.get(0).getAttr("name") + "|" + up.get(0).getAttr("type"));
    File out = new File(dir, "out");
    out.mkdirs();
    List<AttributeSet> down = call("BoxFileDownload", "FileID", up.get(0).getAttr("id"), "DownloadTo", out.getPath() + "/");
    assertEquals("True", down.get(0).getAttr("Success"));
    assertEquals(java.util.Arrays.toString(Files.readAllBytes(mine.toPath())), java.util.Arrays.toString(Files.readAllBytes(new File(out, "mine.json").toPath())));
    File lock = new File(services.root, ".lock.mine.json");
    assertEquals("true", call("BoxLockOperation", "FileId", up.get(0).getAttr("id"), "PreventDownload", "true").get(0).getAttr("Success"));
    assertEquals("{\"lock\":{\"type\":\"lock\",\"is_download_prevented\":true}}", new String(Files.readAllBytes(lock.toPath())));
    call("FileUnlockOperation", "FileId", up.get(0).getAttr("id"));
    assertEquals(false, lock.exists());
    List<AttributeSet> copy = call("BoxCopyFolder", "FolderID", idOf("docs"), "DestinationFolderId", "0", "NewName", "docs2");
    assertEquals("True|docs2|folder", copy.get(0).getAttr("Success") + "|" + copy.get(0).getAttr("name") + "|" + copy.get(0).getAttr("type"));
    assertEquals("[old, people.json]", new java.util.TreeSet<String>(java.util.Arrays.asList(new File(services.root, "docs2").list())).toString());
    copy = call("BoxCopyFolder", "FolderID", idOf("docs"), "DestinationFolderId", "0", "NewName", "docs \"3\"");
    assertEquals("True|docs \"3\"", copy.get(0).getAttr("Success") + "|" + copy.get(0).getAttr("name"));
  }

  /**
   * EXEC EmptyTrash: the operation asks the connection's TrashedItems table (the stand-in's
   * trash listing, read through the engine by RSBHelper.queryItems) and deletes each item.
   */
  @Test
  void emptiesTheTrashItsTableLists() throws Exception {
    File trash = new File(services.root, ".trash");
    new File(trash, "gone/deep").mkdirs();
    Files.write(new File(trash, "mine.txt").toPath(), "x".getBytes());
    File location = new File(dir, "schema");
    location.mkdirs();
    Files.write(new File(location, "TrashedItems.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"TrashedItems\">"
        + "<attr name=\"Id\" xs:type=\"string\" other:xPath=\"id\"/><attr name=\"Type\" xs:type=\"string\" other:xPath=\"type\"/>"
        + "<attr name=\"AsUserId\" xs:type=\"string\"/></api:info>"
        + "<api:call op=\"jsonproviderGet\"><api:push/></api:call></api:script>").getBytes("UTF-8"));
    Files.write(new File(location, "EmptyTrash.rsb").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"EmptyTrash\">"
        + "<input name=\"AccessToken\"/><input name=\"AsUserId\"/><output name=\"Success\"/></api:info>"
        + "<api:call op=\"NorriTix.BoxTrashOperation\"><api:push/></api:call></api:script>").getBytes("UTF-8"));
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:Location=" + location.getPath()
        + ";URI=https://api.box.com/2.0/folders/trash/items;JSONPath=$.entries;AuthScheme=OAuth;OAuthAccessToken=" + services.token)) {
      assertEquals("2", BehindLicence.rows(BehindLicence.query(c, "SELECT COUNT(*) FROM TrashedItems")));
      assertEquals("true", BehindLicence.rows(BehindLicence.query(c, "EXEC EmptyTrash @AccessToken = ?", services.token)));
      assertEquals("[]", java.util.Arrays.toString(trash.list()));
    }
  }
}
