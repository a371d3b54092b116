package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

/**
 * A service's REST table (RestQueryOperation) read by name from a script against the drive
 * stand-in's Box API, page by page.
 */
class RestQueryOperationTest extends OnDriveStandIn {
  /** Reads the page at the url: the entries' id and name, paged by offset. */
  List<AttributeSet> query(String token, String url, String resultsSoFar) throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:call op=\"NorriTix.RestQueryOperation\"><api:push/></api:call></api:script>",
        null, null);
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    AttributeSet input = ctx.getItem("_input");
    input.setAttr("accesstoken", token);
    input.setAttr("url", url);
    input.setAttr("requesttype", "GET");
    input.setAttr("resultsSoFar", resultsSoFar);
    input.setAttr("repeatElementXpath", "/json/entries");
    input.setValues("elementmap:path", new ArrayList<String>(List.of("/json/entries/name", "/json/entries/type")));
    input.setValues("elementmap:name", new ArrayList<String>(List.of("name", "type")));
    builder.execute(ctx);
    return items;
  }

  @Test
  void readsAFolderInPagesAndReportsAMissingOne() throws Exception {
    Files.write(new File(services.root, "docs/a.txt").toPath(), "a".getBytes());
    String folder = services.drive.base() + "api.box.com/2.0/folders/" + BoxOperationsTest.idOf("docs") + "/items?limit=2";
    List<AttributeSet> page = query(services.token, folder, "0");
    assertEquals("a.txt file|old folder", page.get(0).getAttr("name") + " " + page.get(0).getAttr("type") + "|" + page.get(1).getAttr("name") + " "
        + page.get(1).getAttr("type"));
    assertEquals("null |" + folder + "&offset=2|2", page.get(0).getAttr("rows@next") + " " + page.get(1).getAttr("rows@next"));
    List<AttributeSet> next = query(services.token, folder + "&offset=2", "2");
    assertEquals("1 people.json 3 null", next.size() + " " + next.get(0).getAttr("name") + " " + next.get(0).getAttr("total_count") + " "
        + next.get(0).getAttr("rows@next"));
    RSBException ex = assertThrows(RSBException.class, () -> query(services.token, services.drive.base() + "api.box.com/2.0/folders/" + BoxOperationsTest.idOf("none")
        + "/items", "0"));
    assertEquals("Key not found!", ex.getMessage());
    ex = assertThrows(RSBException.class, () -> query("", folder, "0"));
    assertEquals(true, ex.getMessage().contains("You must provide the OAuth access token."), ex.getMessage());
  }

  @Test
  void theNextOffsetAdvancesByTheRowsOfThePage() throws Exception {
    Files.write(new File(services.root, "docs/a.txt").toPath(), "a".getBytes());
    Files.write(new File(services.root, "docs/b.txt").toPath(), "b".getBytes());
    String folder = services.drive.base() + "api.box.com/2.0/folders/" + BoxOperationsTest.idOf("docs") + "/items?limit=2";
    List<AttributeSet> page = query(services.token, folder + "&offset=1", "1");
    assertEquals("|" + folder + "&offset=3|3", page.get(1).getAttr("rows@next"));
  }
}
