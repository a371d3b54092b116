package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A document the application hands the connection as an InputStream property, named by a URI in
 * braces, read by the REST provider's script.
 */
class CustomStreamTest {
  @Test
  void readsAJsonDocumentFromAnInputStreamProperty() throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = JsonReadTest.context(items, "URI", "{Document}", "JSONPath", "$.people");
    ((ConnectionProperties) ctx.getObject("connection")).setObject("Document", new FileInputStream(JsonReadTest.PEOPLE));
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">" + JsonReadTest.GET + "</api:script>", null, null);
    builder.execute(ctx);
    assertEquals(JsonReadTest.rows(JsonReadTest.run(JsonReadTest.GET, "URI", JsonReadTest.PEOPLE, "JSONPath", "$.people")), JsonReadTest.rows(items));
  }
}
