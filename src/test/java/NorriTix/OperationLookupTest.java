package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class OperationLookupTest {
  @Test
  void callsAnOperationByItsClassName() throws Exception {
    List<AttributeSet> items = ScriptRunTest.run(
        "<api:script>"
        + "<api:set attr=\"words\" value=\"[_input.text]\"/>"
        + "<api:call op=\"NorriTix.EchoOperation\" out=\"w\">"
        + "  <api:set attr=\"w.word\" value=\"[w.word | upper]\"/>"
        + "  <api:push item=\"w\"/>"
        + "</api:call></api:script>", "text", "a,b");
    assertEquals(2, items.size());
    assertEquals("A", items.get(0).getAttr("word"));
    assertEquals("2", items.get(1).getAttr("pos"));
  }

  @Test
  void findsRegisteredShortNamesAndRefusesUnknownOnes() throws Exception {
    ConfigReader.operations.put("testEcho", EchoOperation.class);
    try {
      assertEquals(3, ScriptRunTest.run("<rsb:script><rsb:push op=\"testEcho\"/></rsb:script>", "words", "x,y,z").size());
    } finally {
      ConfigReader.operations.remove("testEcho");
    }
    ConnectionContext ctx = new ConnectionContext(null);
    for (String name : new String[] { "coreListIndexes", "COREOPS.LISTINDEXES", "RSSBUS.COREOPS.LISTINDEXES" }) {
      assertEquals(ListIndexesOperation.class, ctx.findOperation(name));
    }
    assertEquals(CacheClearOperation.class, ctx.findOperation("COREOPS.CLEARMETADATACACHE"));
    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run("<rsb:script><rsb:call op=\"noSuchOp\"/></rsb:script>"));
    assertEquals("rsb:call", ex.getCode());
    assertTrue(ex.getMessage().contains("The operation 'noSuchOp' was not found."));
  }
}
