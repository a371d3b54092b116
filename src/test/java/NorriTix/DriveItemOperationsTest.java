package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Google Drive item operations (copy an item, create a folder) and the People API reader run by
 * name from a script against the drive stand-in.
 */
class DriveItemOperationsTest {
  @TempDir
  File dir;

  @Test
  void copiesItemsAndCreatesFolders() throws Exception {
    DriveServices services = new DriveServices(dir);
    try {
      List<AttributeSet> folder = call(services, "FolderOperation", "Name", "reports", "ParentId", BoxOperationsTest.idOf("docs"));
      assertEquals(BoxOperationsTest.idOf("docs/reports") + "|reports", folder.get(0).getAttr("Id") + "|" + folder.get(0).getAttr("Name"));
      assertEquals(true, new File(services.root, "docs/reports").isDirectory());
      List<AttributeSet> copy = call(services, "ItemCopyOperation", "FileId", BoxOperationsTest.idOf("docs/people.json"), "DestinationFolderId", folder.get(0).getAttr("Id"), "NewName", "mine.json");
      assertEquals("mine.json|application/octet-stream", copy.get(0).getAttr("Name") + "|" + copy.get(0).getAttr("MimeType"));
      assertEquals(new String(Files.readAllBytes(new File(services.root, "docs/people.json").toPath())),
          new String(Files.readAllBytes(new File(services.root, "docs/reports/mine.json").toPath())));
      call(services, "ItemCopyOperation", "FileId", BoxOperationsTest.idOf("docs"), "NewName", "docs2");
      assertEquals("[old, people.json, reports]", new java.util.TreeSet<String>(java.util.Arrays.asList(new File(services.root, "docs2").list())).toString());
    } finally {
      services.stop();
    }
  }

  @Test
  void readsTheSignedInUsersProfile() throws Exception {
    DriveServices services = new DriveServices(dir);
    try {
      File me = new File(services.root, "people.googleapis.com/v1/people/me.json");
      me.getParentFile().mkdirs();
      Files.write(me.toPath(), ("{\"emailAddresses\": [{\"value\": \"ada@example.com\"}, {\"value\": \"ada@work.example\"}],"
          + " \"names\": [{\"displayName\": \"Ada L\"}], \"photos\": [{\"url\": \"https://photos.example/ada.png\"}]}").getBytes());
      AttributeSet profile = call(services, "GooglePeopleOperation", "token", services.token).get(0);
      assertEquals("ada@example.com,ada@work.example|Ada L|https://photos.example/ada.png", profile.getAttr("Emails") + "|" + profile.getAttr("Name") + "|"
          + profile.getAttr("PhotoUrl"));
    } finally {
      services.stop();
    }
  }

  static List<AttributeSet> call(DriveServices services, String op, String... input) throws Exception {
    String[] all = new String[input.length + 2];
    all[0] = "OAuthAccessToken";
    all[1] = services.token;
    System.arraycopy(input, 0, all, 2, input.length);
    return ScriptRunTest.run("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:call op=\"NorriTix." + op + "\"><api:push/></api:call></api:script>", all);
  }
}
