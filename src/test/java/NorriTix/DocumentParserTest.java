package NorriTix;

import static NorriTix.JsonReadTest.GET;
import static NorriTix.JsonReadTest.PEOPLE;
import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class DocumentParserTest {
  @Test
  void jsonPathsAndXPathsNameTheSameRepeatElements() {
    assertEquals("/json/people/orders", CollectionModes.toXPath("$.people.orders"));
    assertEquals("/json/a b/c", CollectionModes.toXPath("$['a b'].c[*]"));
    assertEquals("/json/people/address/city", CollectionModes.toXPath("$.people/address/city"));
    assertEquals("/staff/person", CollectionModes.toXPath("/staff/person/"));
  }

  @Test
  void scanningFindsTheFirstArrayOfObjectsOrTheShallowestRepeatedElement() throws Exception {
    assertEquals("/json", scan("[{\"a\":1}]"));
    assertEquals("/json/data/items", scan("{\"n\":1,\"data\":{\"tags\":[\"x\"],\"items\":[{\"a\":1}]}}"));
    assertEquals("/r/p", scan("<r><m><c>1</c></m><p><q><v>1</v></q><q><v>2</v></q></p><p><q><v>3</v></q></p></r>"));
    assertEquals("/r", scan("<r><a><b>1</b></a></r>"));
  }

  static String scan(String text) throws Exception {
    CollectionModes parser = new CollectionModes(new rssbus.RSBContext());
    return parser.scanRepeatElement(parser.readDocument(text));
  }

  @Test
  void repeatedValuesAreJoinedOrKeptApartAsTheCollectionModeSays() throws Exception {
    String xpath = "<api:set attr=\"xpath\" value=\"/staff/person\"/>";
    assertEquals("lamp;desk|chair", items(run(xpath + "<api:set attr=\"valuedelimiter\" value=\";\"/>" + GET, "URI", XmlReadTest.STAFF, "Format", "XML"), "order.item"));
    List<AttributeSet> each = run(xpath + "<api:set attr=\"collectionmode\" value=\"PushEachEntry\"/>" + GET, "URI", XmlReadTest.STAFF, "Format", "XML");
    assertEquals("[lamp, desk]", each.get(0).getValues("order.item", false).toString());
  }

  static String items(List<AttributeSet> rows, String attr) {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet r : rows) {
      sb.append(sb.length() > 0 ? "|" : "").append(r.getAttr(attr));
    }
    return sb.toString();
  }

  @Test
  void anElementMapPicksColumnsByPathAndArrayEntriesByIndex() throws Exception {
    rssbus.RSBContext context = new rssbus.RSBContext();
    context.setObject("connection", new ConnectionPropertySet("test", new java.util.Hashtable<String, String>()));
    context.setObject("statestore", new ObjectRegistry(null));
    rssbus.RSBItem input = ItemFactory.create();
    input.setAttr("uri", PEOPLE);
    input.setAttr("jsonpath", "$.people");
    input.setAttr("elementmappath#", "/json/people/name");
    input.setAttr("elementmapname#", "who");
    input.setAttr("elementmappath#", "$.people/tags[1]");
    input.setAttr("elementmapname#", "second");
    StringBuilder sb = new StringBuilder();
    context.call(new RestadoOperation.Get(), input, row -> sb.append(row.getAttr("who")).append(' ').append(row.getAttr("second")).append('|'));
    assertEquals("Ada poetry|Alan null|", sb.toString());
  }

  @Test
  void documentsThatAreNotJsonOrXmlFailWithWhereTheyBreak() throws Exception {
    RSBException ex = assertThrows(RSBException.class, () -> scan("{\"a\": tru}"));
    assertEquals("JSON parsing error: Invalid value 'tru' at position 9.", ex.getMessage());
    ex = assertThrows(RSBException.class, () -> scan("<a><b></a>"));
    assertEquals("XMLParse", ex.getCode());
  }
}
