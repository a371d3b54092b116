package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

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
  void setsAndPushesTwoItemsThroughAFormatter() throws Exception {
    List<AttributeSet> items = run(
        "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n"
        + "  <api:set attr=\"first.name\" value=\"[_input.who | upper]\"/>\n"
        + "  <api:set attr=\"first.n\" value=\"1\"/>\n"
        + "  <api:set item=\"second\" attr=\"name\" value=\"[first.name]-[_input.who]\"/>\n"
        + "  <api:push item=\"first\"/>\n"
        + "  <api:push item=\"second\"/>\n"
        + "</api:script>", "who", "ada");
    assertEquals(2, items.size());
    assertEquals("ADA", items.get(0).getAttr("name"));
    assertEquals("1", items.get(0).getAttr("n"));
    assertEquals("ADA-ada", items.get(1).getAttr("name"));
  }
}
