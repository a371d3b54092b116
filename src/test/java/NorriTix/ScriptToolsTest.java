package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

class ScriptToolsTest {
  private static String names(List<AttributeSet> items) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : items) {
      sb.append(sb.length() > 0 ? "," : "").append(item.getAttr("type")).append(':').append(item.getAttr("name"));
    }
    return sb.toString();
  }

  @Test
  void getInfoDescribesAnOperationByItsName() throws Exception {
    List<AttributeSet> items = ScriptRunTest.run("<api:script><api:call op=\"rsb:getinfo\"/></api:script>",
        "name", "rsb:getinfo", "type", "input");
    assertEquals("input:name,input:info_xml,input:type,input:mask,input:assembly,input:rsbscript", names(items));
    assertEquals("all", items.get(2).getAttr("def"));
    assertEquals("true", items.get(0).getAttr("req"));
    // every input of CreateSchema's info, the one after SimplifyNames too
    assertEquals(8, ScriptRunTest.run("<api:script><api:call op=\"rsb:getinfo\"/></api:script>", "name", "NorriTix.CreateSchemaOp", "type", "input").size());
  }

  @Test
  void getInfoReadsTheInfoOfScriptFilesAndBuiltInScripts(@TempDir File dir) throws Exception {
    File file = new File(dir, "people.rsb");
    Files.write(file.toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n"
        + "  <api:info title=\"People\" desc=\"Lists people.\">\n"
        + "    <input name=\"who\" desc=\"Whose.\" required=\"true\"/>\n"
        + "    <attr name=\"Name\" xs:type=\"string\" desc=\"The name.\"/>\n"
        + "  </api:info>\n"
        + "</api:script>").getBytes("UTF-8"));
    String script = "<api:script><api:call op=\"rsb:getinfo\"/></api:script>";
    assertEquals("input:who,output:Name", names(ScriptRunTest.run(script, "name", file.getPath())));
    // parsed once, the script is described from the process' cache of parsed scripts
    new RsbScriptBuilder(file.getPath()).parseScript();
    assertEquals("output:Name", names(ScriptRunTest.run(script, "name", file.getPath(), "type", "output")));
    List<AttributeSet> columns = ScriptRunTest.run(script, "name", "database://SYS_TABLES.RSD", "type", "output");
    assertEquals("output:Id,output:SchemaName,output:CatalogName", names(columns.subList(0, 3)));
    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run(script, "name", new File(dir, "none.rsb").getPath()));
    assertEquals("Operation " + new File(dir, "none.rsb").getPath() + " was not found or it does not define Info.", ex.getMessage());
  }

  @Test
  void formatterListerListsTheProgramsFormatters() throws Exception {
    List<AttributeSet> items = ScriptRunTest.run("<api:script><api:push op=\"NorriTix.FormatterLister\"/></api:script>", "type", "attribute");
    AttributeSet alpha = null;
    for (AttributeSet item : items) {
      alpha = "alphacheck".equals(item.getAttr("rsb:shortname")) ? item : alpha;
      assertEquals("Attribute", item.getAttr("rsb:type"));
    }
    assertEquals("NorriTix.AlphaCheckFormatter", alpha.getAttr("rsb:name"));
    assertEquals("[rss:attr | alphacheck([ifalpha][, ifnotalpha])]", alpha.getAttr("title"));
    assertEquals("String", alpha.getAttr("rsb:group"));
    assertEquals("NorriTix", alpha.getAttr("rsb:module"));
    assertEquals("ifnotalpha", alpha.getValues("rsb:input_name", false).get(1));
    assertEquals(0, ScriptRunTest.run("<api:script><api:push op=\"NorriTix.FormatterLister\"/></api:script>", "type", "none").size());
  }
}
