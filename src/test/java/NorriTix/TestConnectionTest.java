package NorriTix;

import static NorriTix.JsonReadTest.PEOPLE;
import static NorriTix.JsonReadTest.builtIn;
import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class TestConnectionTest {
  @Test
  void testsTheConnectionAndDisconnects() throws Exception {
    String connect = builtIn("SYS_CONNECT.RSD").replace("out=\"toout\" />", "out=\"toout\"><api:push item=\"toout\"/></api:call>");
    assertEquals("success=true \n", rows(run(connect, "URI", PEOPLE)));
    assertEquals("success=true \n", rows(run(connect, "URI", XmlReadTest.STAFF, "Format", "XML")));
    RSBException ex = assertThrows(RSBException.class, () -> run(connect, "URI", PEOPLE + ".gone"));
    assertEquals("The file '" + PEOPLE + ".gone' does not exist.", ex.getMessage());
    ex = assertThrows(RSBException.class, () -> run(connect, "Format", "XML"));
    assertEquals("The specified data source is not valid, please make sure the file or folder exists.", ex.getMessage());
    // Disconnecting lets go of the rows kept for later pages.
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = JsonReadTest.context(items, "URI", PEOPLE);
    ObjectRegistry store = (ObjectRegistry) ctx.getObject("statestore");
    store.put("JSON-x", new IteratorHolder());
    RsbScriptBuilder disconnect = new RsbScriptBuilder(null);
    disconnect.parse("d.rsb", "d.rsb", builtIn("SYS_DISCONNECT.RSD").replace("<api:call", "<api:script><api:call") + "</api:script>", null, null);
    disconnect.execute(ctx);
    assertEquals("success=true \n", rows(items));
    assertEquals(null, store.get("JSON-x"));
  }
}
