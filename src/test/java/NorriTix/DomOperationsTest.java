package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

/**
 * DOMGet and DOMSearch called by name from a script on a JSON file.
 */
class DomOperationsTest {
  static String items(List<AttributeSet> items) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : items) {
      for (String n : item.getNames()) {
        sb.append(n).append('=').append(item.getAttr(n)).append(' ');
      }
      sb.append(";");
    }
    return sb.toString();
  }

  @Test
  void domGetAndDomSearchReadAJsonFile() throws Exception {
    List<AttributeSet> items = ScriptRunTest.run("<api:script>"
        + "<api:set attr=\"uri\" value=\"[_input.file]\"/><api:set attr=\"repeatelement\" value=\"/json/people/\"/>"
        + "<api:set attr=\"map:who\" value=\"name\"/><api:set attr=\"map:city\" value=\"address/city\"/>"
        + "<api:call op=\"DOMGet\"><api:push/></api:call>"
        + "<api:set attr=\"jsonpath\" value=\"/json/people/\\[1\\]/\"/>"
        + "<api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "</api:script>", "file", JsonReadTest.PEOPLE);
    assertEquals("who=Ada city=London ;who=Alan city=Wilmslow ;", items(items.subList(0, 2)));
    assertEquals("jsonpath=/json/people/[1]/id name=id type=number ;jsonpath=/json/people/[1]/name name=name type=string ;",
        items(items.subList(2, 4)));
    assertEquals("number,string,string,boolean,number,object,array,array", ScriptRunTest.values(items.subList(2, items.size()), "type"));
    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run("<api:script><api:set attr=\"uri\" value=\"[_input.file]\"/>"
        + "<api:call op=\"DOMGet\"/></api:script>", "file", JsonReadTest.PEOPLE));
    assertEquals("At least one entry for map:* required by DOMGet operation", ex.getMessage());
  }
}
