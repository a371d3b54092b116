package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

class JsonReadTest {
  static final String PEOPLE = file("people.json");
  static final String GET = "<api:call op=\"restadoGet\"><api:push/></api:call>";

  static String file(String name) {
    return new File("src/test/resources/rest/" + name).getAbsolutePath();
  }

  /** A script context with a connection of the given properties, as the driver's scripts run in. */
  static ConnectionContext context(List<AttributeSet> items, String... props) {
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    Hashtable<String, String> p = new Hashtable<String, String>();
    p.put("DataModel", "Document");
    for (int i = 0; i < props.length; i += 2) {
      p.put(props[i], props[i + 1]);
    }
    ctx.setObject("connection", new ConnectionPropertySet("test", p));
    ctx.setObject("statestore", new ObjectRegistry(null));
    return ctx;
  }

  /** Runs the script body; returns the items pushed. */
  static List<AttributeSet> run(String script, String... props) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">" + script + "</api:script>", null, null);
    builder.execute(context(items, props));
    return items;
  }

  /** The body of a built-in script, to run after sets of its own. */
  static String builtIn(String name) throws Exception {
    String s = RestScriptCatalog.getRestInstance().getScript(name);
    return s.substring(s.indexOf('>') + 1, s.lastIndexOf("</api:script>"));
  }

  /** Each item as name=value pairs, one line an item; rows@next left out. */
  static String rows(List<AttributeSet> items) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : items) {
      for (String n : item.getNames()) {
        if (!n.equals("rows@next")) {
          sb.append(n).append('=').append(item.getAttr(n)).append(' ');
        }
      }
      sb.append('\n');
    }
    return sb.toString();
  }

  static final String ADA = "id=1 name=Ada born=1815-12-10 active=true score=9.5 address.city=London address.zip=W1 tags=[\"math\",\"poetry\"] ";
  static final String ALAN = "id=2 name=Alan born=1912-06-23 active=false score=8 address.city=Wilmslow address.zip=SK9 tags=[\"logic\"] ";

  @Test
  void restadoGetReadsTheDocumentIntoRowsInEachDataModel() throws Exception {
    assertEquals(ADA + "orders=[{\"item\":\"lamp\",\"total\":12.5},{\"item\":\"desk\",\"total\":80}] \n" + ALAN + "orders=[{\"item\":\"chair\",\"total\":40}] \n",
        rows(run(GET, "URI", PEOPLE, "Format", "JSON", "JSONPath", "$.people")));
    assertEquals(ADA + "orders.item=lamp orders.total=12.5 \n" + ADA + "orders.item=desk orders.total=80 \n" + ALAN + "orders.item=chair orders.total=40 \n",
        rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "FlattenedDocuments")));
    assertEquals("_id=1 " + ADA + "\n_id=2 " + ALAN + "\n", rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "Relational")));
  }

  @Test
  void linesRowsAndTheRepeatElementFoundByScanning() throws Exception {
    String two = "id=1 name=Ada \nid=2 name=Alan \n";
    assertEquals(two, rows(run(GET, "URI", file("people.ldjson"), "JSONFormat", "LDJSON")));
    assertEquals(two, rows(run("<api:set attr=\"columnspath\" value=\"$.columns\"/><api:set attr=\"columnnamepath\" value=\"$.columns.name\"/>"
        + "<api:set attr=\"rowspath\" value=\"$.rows\"/>" + GET, "URI", file("rows.json"), "JSONFormat", "JSONROWS")));
    assertTrue(rows(run(GET, "URI", PEOPLE)).startsWith(ADA));
    // BackwardsCompatibilityMode reads through the element-path mapper, whose path delimiter is _.
    assertTrue(rows(run(GET, "URI", PEOPLE, "JSONPath", "$.people", "BackwardsCompatibilityMode", "true")).startsWith(ADA.replace("address.", "address_")));
  }

  @Test
  void aFileNamedUnderAFolderWildcardIsReadAloneAndASourceWithNoFilesDropsNoOther(@TempDir File dir) throws Exception {
    File north = new File(dir, "north");
    File empty = new File(dir, "empty");
    north.mkdirs();
    empty.mkdirs();
    Files.write(new File(north, "orders.json").toPath(), "[{\"item\":\"lamp\"}]".getBytes("UTF-8"));
    Files.write(new File(north, "stock.json").toPath(), "[{\"item\":\"desk\"}]".getBytes("UTF-8"));
    assertEquals("item=lamp \n", rows(run(GET, "URI", dir + "/*/orders.json")));
    assertEquals("item=lamp \n", rows(run(GET, "URI", north + "/orders.json," + empty + "/*.json")));
  }

  @Test
  void aUriThatCannotBeReadFailsOrIsRecordedInErrorInfo(@TempDir File dir) throws Exception {
    String missing = new File(dir, "missing.json").getPath();
    RSBException ex = assertThrows(RSBException.class, () -> run(GET, "URI", missing));
    assertEquals("The file '" + missing + "' does not exist.", ex.getMessage());
    // A document that answers with an error code and message at the paths given fails with them.
    ex = assertThrows(RSBException.class, () -> run("<api:set attr=\"resultcodexpath\" value=\"/json/error/code\"/>"
        + "<api:set attr=\"errormsgxpath\" value=\"/json/error/message\"/>" + GET, "URI", file("error.json")));
    assertEquals("401: [401] Token expired. ", ex.getCode() + ": " + ex.getMessage());
    // A query pages through the rows; once they run out, the URIs that failed are in ErrorInfo.
    Files.write(new File(dir, "people.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"people\">"
        + "<attr name=\"id\" xs:type=\"integer\" other:xPath=\"id\"/><attr name=\"name\" xs:type=\"string\" other:xPath=\"name\"/></api:info>"
        + "<api:set attr=\"JSONPath\" value=\"$.people\"/>" + GET.replace("restadoGet", "jsonproviderGet") + "</api:script>").getBytes("UTF-8"));
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = context(items, "Location", dir.getPath(), "URI", PEOPLE + "," + missing);
    ctx.setObject("query", QueryRequest.parse("SELECT * FROM people"));
    RsbScriptBuilder table = new RsbScriptBuilder(new File(dir, "people.rsd").getPath());
    table.parseScript();
    table.execute(ctx);
    table.execute(ctx);
    assertEquals("id=1 name=Ada \nid=2 name=Alan \n", rows(items));
    ConnectionProperties connection = (ConnectionProperties) ctx.getObject("connection");
    assertEquals("[[" + missing + ", The file '" + missing + "' does not exist.]]", connection.getTableStore().getRows(new TableRef("ErrorInfo")).toString());
  }
}
