package NorriTix;

import static NorriTix.JsonReadTest.GET;
import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XmlReadTest {
  static final String STAFF = JsonReadTest.file("people.xml");
  static final String ADA = "name=Ada born=1815-12-10 active=true score=9.5 address.city=London address.zip=W1 ";
  static final String ALAN = "name=Alan born=1912-06-23 active=false score=8 address.city=Wilmslow address.zip=SK9 ";

  @Test
  void restadoGetReadsXmlIntoRowsInEachDataModel() throws Exception {
    String document = ADA + "order.item=lamp,desk order.total=12.5,80 \n" + ALAN + "order.item=chair order.total=40 \n";
    assertEquals(document, rows(run(GET, "URI", STAFF, "Format", "XML", "XPath", "/staff/person")));
    assertEquals("id=1 " + ADA + "order.item=lamp order.total=12.5 \nid=1 " + ADA + "order.item=desk order.total=80 \nid=2 " + ALAN + "order.item=chair order.total=40 \n",
        rows(run(GET, "URI", STAFF, "Format", "XML", "XPath", "/staff/person;/staff/person/order", "DataModel", "FlattenedDocuments", "PushAttributes", "true")));
    assertEquals("_id=1 " + ADA + "\n_id=2 " + ALAN + "\n",
        rows(run(GET, "URI", STAFF, "Format", "XML", "XPath", "/staff/person;/staff/person/order", "DataModel", "Relational")));
    assertEquals(document, rows(run(GET, "URI", STAFF, "Format", "XML")));
    assertEquals(document, rows(run(GET, "URI", STAFF, "Format", "XML", "XPath", "/staff/person", "BackwardsCompatibilityMode", "true")));
  }

  @Test
  void eachRepeatElementValueGivesItsOwnPaths() throws Exception {
    rssbus.RSBItem item = new ItemImpl(new AttributeSet());
    item.setAttr("repeatelement", "/staff/person", 0);
    item.setAttr("repeatelement", "/staff/room;/staff/desk", 1);
    BaseOperation2.buildRepeatPaths(item, "", "Document");
    assertEquals("/staff/person /staff/room /staff/desk", item.getAttr("repeatelement", 0) + " " + item.getAttr("repeatelement", 1) + " " + item.getAttr("repeatelement", 2));
  }
}
