package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

class ScriptLoadingTest {
  private static final String TABLE = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"towns\">"
      + "<attr name=\"Name\" xs:type=\"string\" key=\"true\"/></api:info><api:set attr=\"r.Name\" value=\"%s\"/><api:push item=\"r\"/></api:script>";

  /** The rows of a GET of the table towns through ODataOperation, ds:operation# naming its script. */
  private static String get(File location, String script) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = JsonReadTest.context(items, "Location", location.getPath());
    ctx.output = new ByteArrayOutputStream();
    AttributeSet input = ctx.getItem("_input");
    input.setAttr("odata:path", "towns");
    input.addAttr("ds:operation", script);
    input.addAttr("ds:name", "towns");
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("odata.rsb", "odata.rsb", "<api:script><api:push op=\"NorriTix.ODataOperation\"/></api:script>", null, null);
    builder.execute(ctx);
    return ScriptRunTest.values(items, "Name");
  }

  @Test
  void loadsTableScriptsFromTheClassPathAJarAndLocation(@TempDir File dir) throws Exception {
    // the values of the path's query are the script's input
    assertEquals("Oslo", get(dir, "resource://loading/towns.rsd?town=Oslo"));
    File jar = new File(dir, "scripts.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("scripts/towns.rsd"));
      out.write(String.format(TABLE, "Bergen").getBytes("UTF-8"));
    }
    assertEquals("Bergen", get(dir, "jar://" + jar.getPath() + "!/scripts/towns.rsd"));
    Files.write(new File(dir, "towns.rsd").toPath(), String.format(TABLE, "Tromso").getBytes("UTF-8"));
    assertEquals("Tromso", get(dir, "towns.rsd"));

    // the run of a script the loader does not find (ODataOperation asks rsbGetInfo first, which says it has no info)
    ConnectionContext ctx = new ConnectionContext(null);
    RSBException ex = assertThrows(RSBException.class, () -> ctx.executeScript("resource://loading/none.rsd", ctx.getInputItem(), null, null, null));
    assertEquals("The resource 'loading/none.rsd' was not found.", ex.getMessage());
  }
}
