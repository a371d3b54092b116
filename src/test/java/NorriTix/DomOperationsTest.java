package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * DOMGet and DOMSearch called by name from a script on a JSON file, and DOMSearch on XML.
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

  @Test
  void domSearchFindsTheElementsOfAnXmlFile(@TempDir File dir) throws Exception {
    File xml = new File(dir, "library.xml");
    Files.write(xml.toPath(), ("<library><book id=\"1\"><title>Emma</title></book><magazine><title>Punch</title></magazine>"
        + "<book id=\"2\"><title>Kim</title><title>Kim II</title></book></library>").getBytes("UTF-8"));
    List<AttributeSet> items = ScriptRunTest.run("<api:script><api:set attr=\"uri\" value=\"[_input.file]\"/>"
        + "<api:set attr=\"xpath\" value=\"/library/book\"/><api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "<api:set attr=\"xpath\" value=\"/library/book\\[@id='2'\\]/title\"/><api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "<api:set attr=\"text\" value=\"[_input.text]\"/><api:set attr=\"uri\" value=\"\"/>"
        + "<api:set attr=\"xpath\" value=\"/r/\"/><api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "</api:script>", "file", xml.getPath(), "text", "<r><a/><b/></r>");
    assertEquals("/[1]/[1]/,/[1]/[3]/,/library/[3]/title[1],/library/[3]/title[2],/r/[1],/r/[2]", ScriptRunTest.values(items, "xpath"));
    assertEquals("book,book,title,title,a,b", ScriptRunTest.values(items, "xname"));
  }

  @Test
  void domSearchWithRecurseNodesListsTheChildrenOfAPathEndingInSlash() throws Exception {
    List<AttributeSet> items = ScriptRunTest.run("<api:script><api:set attr=\"text\" value=\"[_input.text]\"/>"
        + "<api:set attr=\"recursenodes\" value=\"true\"/>"
        + "<api:set attr=\"xpath\" value=\"/r/\"/><api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "<api:set attr=\"xpath\" value=\"/*\"/><api:call op=\"DOMSearch\"><api:push/></api:call>"
        + "</api:script>", "text", "<r><a/><b/></r>");
    assertEquals("/[1]/[1]/,/[1]/[2]/,/[1]/", ScriptRunTest.values(items, "xpath"));
    assertEquals("a,b,r", ScriptRunTest.values(items, "xname"));
  }
}
