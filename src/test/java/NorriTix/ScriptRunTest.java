package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;
import rssbus.RSBFormatter;

class ScriptRunTest {
  /** A formatter of the test: upper case of the one value. */
  static class Upper implements RSBFormatter {
    public String format(String[] values, String[] params) {
      return values[0].toUpperCase();
    }

    public String info() {
      return "";
    }
  }

  /** Parses and runs the script with the _input attributes given; returns the items pushed. */
  static List<AttributeSet> run(String script, String... input) throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", script, null, null);
    return run(builder, input);
  }

  static List<AttributeSet> run(RsbScriptBuilder builder, String... input) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    ctx.setFormatter("upper", new Upper());
    for (int i = 0; i < input.length; i += 2) {
      ctx.getItem("_input").setAttr(input[i], input[i + 1]);
    }
    builder.execute(ctx);
    return items;
  }

  @Test
  void setsAndPushesTwoItemsThroughAFormatter(@TempDir File dir) throws Exception {
    File file = new File(dir, "people.rsb");
    Files.write(file.toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n"
        + "  <api:set attr=\"first.name\" value=\"[_input.who | upper]\"/>\n"
        + "  <api:set attr=\"first.n\" value=\"1\"/>\n"
        + "  <api:set item=\"second\" attr=\"name\" value=\"[first.name]-[_input.who]\"/>\n"
        + "  <api:push item=\"first\"/>\n"
        + "  <api:push item=\"second\"/>\n"
        + "</api:script>").getBytes("UTF-8"));
    RsbScriptBuilder script = new RsbScriptBuilder(file.getPath());
    script.parseScript();
    List<AttributeSet> items = run(script, "who", "ada");
    assertEquals(2, items.size());
    assertEquals("ADA", items.get(0).getAttr("name"));
    assertEquals("1", items.get(0).getAttr("n"));
    assertEquals("ADA-ada", items.get(1).getAttr("name"));
  }

  /** The values of one attribute across the items, joined with commas. */
  static String values(List<AttributeSet> items, String attr) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : items) {
      sb.append(sb.length() > 0 ? "," : "").append(item.getAttr(attr));
    }
    return sb.toString();
  }

  @Test
  void catchTakesTheErrorsItsCodeMatches() throws Exception {
    String script = "<rsb:script><rsb:try>"
        + "<rsb:throw code=\"[_input.code]\" desc=\"gone\"/>"
        + "<rsb:catch code=\"4*, rsb:*\"><rsb:set attr=\"e.v\" value=\"[_code]: [_message]\"/><rsb:push item=\"e\"/></rsb:catch>"
        + "</rsb:try></rsb:script>";
    assertEquals("404: gone", values(run(script, "code", "404"), "v"));
    RSBException ex = assertThrows(RSBException.class, () -> run(script, "code", "500"));
    assertEquals("500", ex.getCode());
    assertEquals("gone", ex.getMessage());
  }

  @Test
  void enumIteratesAndBreakAndContinueSteerIt() throws Exception {
    assertEquals("a1,c3", values(run("<rsb:script><rsb:enum list=\"a;b;c;d\" separator=\";\">"
        + "<rsb:equals attr=\"_value\" value=\"b\"><rsb:continue/></rsb:equals>"
        + "<rsb:equals attr=\"_value\" value=\"d\" action=\"break\"/>"
        + "<rsb:set attr=\"v\" value=\"[_value][_index]\"/><rsb:push/></rsb:enum></rsb:script>"), "v"));
    assertEquals("x,y", values(run("<rsb:script><rsb:set attr=\"m\" value=\"x\"/><rsb:set attr=\"m\" value=\"y\" append=\"true\"/>"
        + "<rsb:enum attr=\"m\"><rsb:push/></rsb:enum></rsb:script>"), "_value"));
    RSBException ex = assertThrows(RSBException.class, () -> run("<rsb:script><rsb:break/></rsb:script>"));
    assertTrue(ex.getMessage().contains("rsb:break can only be used within a enum or call"));
  }

  @Test
  void conditionsPickTheBranches() throws Exception {
    String script = "<rsb:script>"
        + "<rsb:check attr=\"_input.x\"><rsb:set attr=\"r.check\" value=\"set\"/><rsb:else><rsb:set attr=\"r.check\" value=\"unset\"/></rsb:else></rsb:check>"
        + "<rsb:exist attr=\"_input.y\"><rsb:set attr=\"r.exist\" value=\"y\"/></rsb:exist>"
        + "<rsb:select value=\"[_input.x]\"><rsb:case value=\"1,2\"><rsb:set attr=\"r.case\" value=\"small\"/></rsb:case>"
        + "<rsb:default><rsb:set attr=\"r.case\" value=\"other\"/></rsb:default></rsb:select>"
        + "<rsb:greater attr=\"_input.x\" value=\"10\"><rsb:set attr=\"r.big\" value=\"yes\"/></rsb:greater>"
        + "<rsb:push item=\"r\"/></rsb:script>";
    AttributeSet r = run(script, "x", "2").get(0);
    assertEquals("set|null|small|null", r.getAttr("check") + "|" + r.getAttr("exist") + "|" + r.getAttr("case") + "|" + r.getAttr("big"));
    r = run(script, "x", "12", "y", "1").get(0);
    assertEquals("set|y|other|yes", r.getAttr("check") + "|" + r.getAttr("exist") + "|" + r.getAttr("case") + "|" + r.getAttr("big"));
    assertEquals("unset", run(script, "x", "").get(0).getAttr("check"));
  }

  @Test
  void setcTakesItsContentAsItIsAndIncludeRunsAnotherFile(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "part.rsb").toPath(), "<rsb:set attr=\"p.from\" value=\"[_input.x]\"/>".getBytes("UTF-8"));
    List<AttributeSet> items = run("<rsb:script><rsb:setc attr=\"p.raw\">[not evaluated]</rsb:setc>"
        + "<rsb:include file=\"" + new File(dir, "part.rsb").getPath().replace("\\", "/") + "\"/><rsb:push item=\"p\"/></rsb:script>", "x", "1");
    assertEquals("[not evaluated]", items.get(0).getAttr("raw"));
    assertEquals("1", items.get(0).getAttr("from"));
  }

  @Test
  void parseErrorsNameTheKeyword() {
    RSBException ex = assertThrows(RSBException.class, () -> run("<rsb:script><rsb:nosuch/></rsb:script>"));
    assertTrue(ex.getMessage().contains("Could not recognize the keyword 'rsb:nosuch'"));
    ex = assertThrows(RSBException.class, () -> run("<rsb:script><rsb:try><rsb:catch when=\"x\"/></rsb:try></rsb:script>"));
    assertTrue(ex.getMessage().contains("Unknown attribute when."));
    ex = assertThrows(RSBException.class, () -> run("<rsb:script><rsb:set attr=\"a\" value=\"[missing]\"/></rsb:script>"));
    assertTrue(ex.getMessage().contains("The attribute does not exist"));
  }
}
