package NorriTix;

import static NorriTix.JsonReadTest.PEOPLE;
import static NorriTix.JsonReadTest.builtIn;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SysTablesTest {
  /** name:type of each column SYS_TABLECOLUMNS lists for the table. */
  static String columns(String table, String... props) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet c : run("<api:set attr=\"_input.TableName\" value=\"" + table + "\"/>" + builtIn("SYS_TABLECOLUMNS.RSD"), props)) {
      sb.append(sb.length() > 0 ? " " : "").append(c.getAttr("ColumnName")).append(':').append(c.getAttr("DataTypeName"));
    }
    return sb.toString();
  }

  @Test
  void listsTheTablesAndTheirColumnsWithInferredTypes() throws Exception {
    assertEquals("Id=people CatalogName=CData SchemaName=REST TableName=people TableType=TABLE \n", JsonReadTest.rows(run(builtIn("SYS_TABLES.RSD"), "URI", PEOPLE)));
    List<AttributeSet> tables = run(builtIn("SYS_TABLES.RSD"), "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "Relational");
    assertEquals("people people.orders", tables.get(0).getAttr("TableName") + " " + tables.get(1).getAttr("TableName"));
    assertEquals("active:boolean address.city:string address.zip:string born:date id:integer name:string orders:string score:double tags:string",
        columns("people", "URI", PEOPLE, "JSONPath", "$.people"));
    assertEquals("active:boolean address.city:string address.zip:string born:date name:string order.item:string order.total:string score:double",
        columns("people", "URI", XmlReadTest.STAFF, "Format", "XML", "XPath", "/staff/person"));
  }

  @Test
  void nestedRepeatElementsAreColumnsOrTablesAsTheDataModelSays() throws Exception {
    assertEquals("active:boolean address.city:string address.zip:string born:date id:integer name:string orders.item:string orders.total:double score:double tags:string",
        columns("people", "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "FlattenedDocuments"));
    assertEquals("_id:string active:boolean address.city:string address.zip:string born:date id:integer name:string score:double tags:string",
        columns("people", "URI", PEOPLE, "JSONPath", "$.people;$.people.orders", "DataModel", "Relational"));
    assertEquals("_id:string item:string people_id:string total:double", columns("people.orders", "URI", PEOPLE, "JSONPath", "$.people", "DataModel", "Relational"));
    assertEquals("_id:string item:string person_id:string total:double",
        columns("person.order", "URI", XmlReadTest.STAFF, "Format", "XML", "XPath", "/staff/person", "DataModel", "Relational"));
    AttributeSet fk = run("<api:set attr=\"_input.TableName\" value=\"people.orders\"/>" + builtIn("SYS_TABLECOLUMNS.RSD"), "URI", PEOPLE, "JSONPath", "$.people", "DataModel", "Relational").get(2);
    assertEquals("people_id [people].[_id]", fk.getAttr("ColumnName") + " " + fk.getAttr("References"));
  }

  @Test
  void flatteningRowScanDepthAndTypeDetectionShapeTheColumns() throws Exception {
    assertEquals("active:boolean address:string born:date id:integer name:string orders:string orders.0:string score:double tags:string tags.0:string",
        columns("people", "URI", PEOPLE, "JSONPath", "$.people", "FlattenArrays", "1", "FlattenObjects", "false"));
    assertEquals("active:string address.city:string address.zip:string born:string id:string name:string orders:string score:string tags:string",
        columns("people", "URI", PEOPLE, "JSONPath", "$.people", "TypeDetectionScheme", "None"));
    // Only the first row is scanned: Ada's score 9.5 is a double, Alan's 8 alone would be an integer.
    assertEquals("id:integer score:double", columns("people", "URI", PEOPLE, "JSONPath", "$.people", "RowScanDepth", "1").replaceAll("\\S+:(string|boolean|date) ?", "").trim());
  }
}
