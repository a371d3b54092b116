package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * The local file operations called by name from a script, through the script's file.service.
 */
class FileOperationsTest {
  @Test
  void createCopyMoveAndListFromAScript(@TempDir File dir) throws Exception {
    String d = dir.getPath();
    List<AttributeSet> items = ScriptRunTest.run("<api:script>"
        + "<api:set attr=\"file\" value=\"[_input.dir]/in/a.json\"/><api:set attr=\"data\" value='{\"id\":1}'/>"
        + "<api:set attr=\"encoding\" value=\"UTF-8\"/><api:set attr=\"force\" value=\"true\"/>"
        + "<api:call op=\"file:create\"><api:push/></api:call>"
        + "<api:set attr=\"source\" value=\"[_input.dir]/in/a.json\"/><api:set attr=\"destination\" value=\"[_input.dir]/out/b.json\"/>"
        + "<api:call op=\"file:copy\"><api:push/></api:call>"
        + "<api:set attr=\"source\" value=\"[_input.dir]/out\"/><api:set attr=\"destination\" value=\"[_input.dir]/moved\"/>"
        + "<api:call op=\"file:move\"><api:push/></api:call>"
        + "<api:set attr=\"path\" value=\"[_input.dir]\"/><api:set attr=\"recurse\" value=\"true\"/><api:set attr=\"fileordir\" value=\"files\"/>"
        + "<api:call op=\"file:listDir\"><api:push/></api:call>"
        + "<api:set attr=\"file\" value=\"[_input.dir]/got.txt\"/><api:set attr=\"data\" value=\"aGk=\"/><api:set attr=\"encoding\" value=\"Base64\"/>"
        + "<api:call op=\"file:Receive\"><api:push/></api:call>"
        + "</api:script>", "dir", d);
    assertEquals("File creation.," + d + "/in/a.json," + d + "/out/b.json," + d + "/in/a.json," + d + "/moved/b.json,Receive file.", ScriptRunTest.values(items, "title"));
    assertEquals("hi", new String(Files.readAllBytes(new File(dir, "got.txt").toPath()), "UTF-8"));
    assertEquals("false,false", ScriptRunTest.values(items.subList(3, 5), "isdir"));
    assertEquals("{\"id\":1}", new String(Files.readAllBytes(new File(dir, "moved/b.json").toPath()), "UTF-8"));
    assertTrue(new File(dir, "in/a.json").isFile() && !new File(dir, "out").exists());
    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run("<api:script><api:set attr=\"source\" value=\"[_input.dir]/none\"/>"
        + "<api:set attr=\"destination\" value=\"[_input.dir]/x\"/><api:call op=\"file:move\"/></api:script>", "dir", d));
    assertEquals("The source \"" + d + "/none\" specified in file move does not exist.", ex.getMessage());
  }
}
