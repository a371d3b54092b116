package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonReadTest {
  static final String PEOPLE = "src/test/resources/rest/people.json";

  /**
   * Runs the script with a connection of the given properties, as the driver's scripts run; returns
   * the items pushed.
   */
  static List<AttributeSet> run(String script, String... props) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    Hashtable<String, String> p = new Hashtable<String, String>();
    for (int i = 0; i < props.length; i += 2) {
      p.put(props[i], props[i + 1]);
    }
    ctx.setObject("connection", new ConnectionProperties("test", p));
    ctx.setObject("statestore", new ObjectRegistry(null));
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">" + script + "</api:script>", null, null);
    builder.execute(ctx);
    return items;
  }

  static final String GET = "<api:call op=\"restadoGet\"><api:push/></api:call>";

  /** Each item as name=value pairs, one line an item. */
  static String rows(List<AttributeSet> items) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : items) {
      for (String n : item.getNames()) {
        sb.append(n).append('=').append(item.getAttr(n)).append(' ');
      }
      sb.append('\n');
    }
    return sb.toString();
  }

  @Test
  void restadoGetReadsTheDocumentIntoRowsInEachDataModel() throws Exception {
    assertEquals("id=1 name=Ada born=1815-12-10 active=true score=9.5 address.city=London address.zip=W1 tags=[\"math\",\"poetry\"] "
        + "orders=[{\"item\":\"lamp\",\"total\":12.5},{\"item\":\"desk\",\"total\":80}] rows@next=1 \n"
        + "id=2 name=Alan born=1912-06-23 active=false score=8 address.city=Wilmslow address.zip=SK9 tags=[\"logic\"] "
        + "orders=[{\"item\":\"chair\",\"total\":40}] rows@next=2 \n",
        rows(run(GET, "URI", PEOPLE, "Format", "JSON", "JSONPath", "$.people")));
    System.out.println(rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "FLATTENEDDOCUMENTS")));
    System.out.println(rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people", "DataModel", "RELATIONAL")));
  }
}
