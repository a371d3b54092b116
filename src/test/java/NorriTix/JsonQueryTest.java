package NorriTix;

import static NorriTix.BehindLicence.list;
import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL from DriverManager on JSON and XML files, through the REST provider's operations, behind the
 * licence check. Pagesize=1 has each table read a row a page.
 */
class JsonQueryTest {
  /** The same queries and listings on a document's parent table and its child table (Relational). */
  static void queries(Connection c, String parent, String child) throws Exception {
    String fk = parent + "_id";
    assertEquals("Alan|8.0;Ada|9.5", rows(query(c, "SELECT name, score FROM " + parent + " WHERE active = false OR score > 9 ORDER BY score")));
    assertEquals("1|2|92.5;2|1|40.0", rows(query(c, "SELECT " + fk + ", COUNT(*), SUM(total) FROM [" + child + "] GROUP BY " + fk + " ORDER BY " + fk)));
    assertEquals("Ada|lamp;Alan|chair;Ada|desk",
        rows(query(c, "SELECT p.name, o.item FROM " + parent + " p JOIN [" + child + "] o ON o." + fk + " = p._id ORDER BY o.total")));
    assertEquals("Alan", rows(query(c, "SELECT name FROM " + parent + " WHERE score < ? AND active = ?", 9, false)));
    assertEquals("CData|REST|" + parent + "|TABLE|;CData|REST|" + child + "|TABLE|", rows(list(c, MetadataListing.tables(null, null, "%", null))));
    ResultSet columns = list(c, MetadataListing.columns(null, null, child, null));
    StringBuilder sb = new StringBuilder();
    while (columns.next()) {
      sb.append(columns.getString("COLUMN_NAME")).append(':').append(columns.getInt("DATA_TYPE")).append(' ');
    }
    assertEquals("_id:12 item:12 " + fk + ":12 total:8 ", sb.toString());
  }

  @Test
  void queriesAJsonFile(@TempDir File dir) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders';Pagesize=1")) {
      SQLException ex = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM people"));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      ResultSet all = query(c, "SELECT * FROM people");
      ResultSetMetaData md = all.getMetaData();
      assertEquals("_id|12|91|4|8", md.getColumnName(1) + "|" + md.getColumnType(1) + "|" + md.getColumnType(5) + "|"
          + md.getColumnType(6) + "|" + md.getColumnType(8));
      assertEquals("1|true|London|W1|1815-12-10|1|Ada|9.5|[\"math\",\"poetry\"];2|false|Wilmslow|SK9|1912-06-23|2|Alan|8.0|[\"logic\"]", rows(all));
      queries(c, "people", "people.orders");
    }
    // the key of a parent whose name holds a space is named with '_' for it, as the columns list names it
    File racks = new File(dir, "racks.json");
    java.nio.file.Files.writeString(racks.toPath(), "{\"drying racks\":[{\"rack no\":1,\"pots\":[{\"pot name\":\"jug\"},{\"pot name\":\"bowl\"}]},"
        + "{\"rack no\":2,\"pots\":[{\"pot name\":\"vase\"}]}]}");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + racks + ";DataModel=Relational;JSONPath='$.drying racks;$.drying racks.pots'")) {
      assertEquals("1|1|jug;2|1|bowl;3|2|vase", rows(query(c, "SELECT * FROM [drying racks.pots]")));
      assertEquals("1|bowl;1|jug;2|vase", rows(query(c,
          "SELECT r.rack_no, p.pot_name FROM [drying racks] r JOIN [drying racks.pots] p ON p.drying_racks_id = r._id ORDER BY p.pot_name")));
    }
    // a number with an exponent reads as that number in its decimal column
    File gauges = new File(dir, "gauges.json");
    java.nio.file.Files.writeString(gauges.toPath(), "[{\"flow\":2.4e3,\"site\":\"Weir\"},{\"flow\":7.5e-1,\"site\":\"Ford\"}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + gauges + ";Format=JSON")) {
      assertEquals("2.4E+3|Weir;0.75|Ford", rows(query(c, "SELECT * FROM gauges")));
      assertEquals("Weir", rows(query(c, "SELECT site FROM gauges WHERE flow > 1000")));
    }
  }

  @Test
  void queriesAnXmlFile(@TempDir File dir) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + XmlReadTest.STAFF
        + ";Format=XML;DataModel=Relational;XPath='/staff/person;/staff/person/order';Pagesize=1")) {
      assertEquals("1|true|London|W1|1815-12-10|Ada|9.5;2|false|Wilmslow|SK9|1912-06-23|Alan|8.0", rows(query(c, "SELECT * FROM person")));
      queries(c, "person", "person.order");
      // a table that no XPath names is not read as another
      assertEquals("Unable to identify table.  Ensure that the table name and XPath are set correctly.",
          assertThrows(SQLException.class, () -> query(c, "SELECT * FROM room")).getMessage());
    }
    File xml = new File(dir, "harbour.xml");
    java.nio.file.Files.writeString(xml.toPath(), "<harbour><boat berth=\"B 12\"><engine make=\"Volvo\">diesel inboard</engine><hull>oak</hull></boat>"
        + "<boat><engine>outboard</engine><hull>glass fibre</hull></boat></harbour>");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + xml + ";Format=XML;XPath=/harbour/boat")) {
      assertEquals("diesel inboard|oak;outboard|glass fibre", rows(query(c, "SELECT * FROM boat")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + xml + ";Format=XML;XPath=/harbour/boat;PushAttributes=true")) {
      assertEquals("B 12|diesel inboard|Volvo|oak;null|outboard|null|glass fibre", rows(query(c, "SELECT * FROM boat")));
    }
    // an element whose name holds a dot, and one named like the root, read their values with the XPath and without
    File pier = new File(dir, "pier.xml");
    java.nio.file.Files.writeString(pier.toPath(), "<pier><boat><reg.no>K-7</reg.no><pier><side>north</side></pier></boat>"
        + "<boat><reg.no>S-2</reg.no><pier><side>south</side></pier></boat></pier>");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + pier + ";Format=XML;XPath=/pier/boat")) {
      assertEquals("north|K-7;south|S-2", rows(query(c, "SELECT * FROM boat")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + pier + ";Format=XML")) {
      assertEquals("north|K-7;south|S-2", rows(query(c, "SELECT * FROM pier")));
    }
  }

  /** The columns of the listing, name:DATA_TYPE each. */
  static String columnTypes(Connection c, String table) throws Exception {
    ResultSet columns = list(c, MetadataListing.columns(null, null, table, null));
    StringBuilder sb = new StringBuilder();
    while (columns.next()) {
      sb.append(columns.getString("COLUMN_NAME")).append(':').append(columns.getInt("DATA_TYPE")).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  void aColumnIsTypedByItsValuesPastItsNulls(@TempDir File dir) throws Exception {
    File json = new File(dir, "parts.json");
    java.nio.file.Files.writeString(json.toPath(), "[{\"id\":1,\"supplier\":null,\"height\":12.5},{\"id\":2,\"supplier\":7,\"height\":13.5},"
        + "{\"id\":3,\"supplier\":null,\"height\":1.5},{\"id\":4,\"supplier\":9,\"height\":2.5}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON")) {
      assertEquals("height:8 id:4 supplier:4", columnTypes(c, "parts"));
      assertEquals("height|FLOAT;id|INT;supplier|INT",
          rows(query(c, "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'parts' ORDER BY ColumnName")));
    }
  }

  @Test
  void aNegativeValuePastTheIntRangeIsALong(@TempDir File dir) throws Exception {
    File json = new File(dir, "debts.json");
    java.nio.file.Files.writeString(json.toPath(), "[{\"owed\":-2147483649}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON")) {
      assertEquals("owed:-5", columnTypes(c, "debts"));
      assertEquals("-2147483649", rows(query(c, "SELECT owed FROM debts")));
    }
  }

  @Test
  void aConstantInTheSelectListIsAValueOfEachRow() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people")) {
      assertEquals("Ada|1|null|true|x", rows(query(c, "SELECT name, 1, NULL, TRUE, ? FROM people WHERE name = 'Ada'", "x")));
      ResultSet grouped = query(c, "SELECT 'total', COUNT(*) FROM people");
      // a grouped constant is named as the ungrouped path names it
      assertEquals("'total'|COUNT(*)|total|2", grouped.getMetaData().getColumnName(1) + "|" + grouped.getMetaData().getColumnName(2) + "|" + rows(grouped));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + XmlReadTest.STAFF + ";Format=XML;XPath=/staff/person")) {
      assertEquals("Conference|1", rows(query(c, "SELECT 'Conference', 1 FROM person ORDER BY name LIMIT 1 OFFSET 1")));
    }
  }

  @Test
  void objectsWithKeysInAnotherOrderOrLeftOutAreTypedByTheirOwnValues(@TempDir File dir) throws Exception {
    File json = new File(dir, "parts.json");
    java.nio.file.Files.writeString(json.toPath(), "[{\"id\":1,\"supplier\":4,\"height\":12.5},{\"height\":3.25,\"id\":2},{\"name\":\"a\",\"id\":10}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON")) {
      assertEquals("height:8 id:4 name:12 supplier:4", columnTypes(c, "parts"));
      assertEquals("1|12.5|4;2|3.25|null;10|null|null", rows(query(c, "SELECT id, height, supplier FROM parts ORDER BY id")));
      assertEquals("10", rows(query(c, "SELECT MAX(id) FROM parts")));
    }
    // the entries FlattenArrays lists as columns read their values, a row without the entry null
    File kit = new File(dir, "kit.json");
    java.nio.file.Files.writeString(kit.toPath(), "[{\"id\":1,\"tags\":[\"red\",\"big\"],\"parts\":[{\"p\":\"bolt\",\"n\":4},{\"p\":\"nut\",\"n\":2}]},"
        + "{\"id\":2,\"tags\":[\"blue\"],\"parts\":[{\"p\":\"gear\",\"n\":1}]}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + kit + ";Format=JSON;FlattenArrays=2")) {
      assertEquals("4|bolt|2|nut|red|big;1|gear|null|null|blue|null",
          rows(query(c, "SELECT [parts.0.n], [parts.0.p], [parts.1.n], [parts.1.p], [tags.0], [tags.1] FROM kit ORDER BY id")));
    }
    // a key holding a space reads under the column named with '_' for it, at the top, nested and in a flattened path
    File lights = new File(dir, "lights.json");
    java.nio.file.Files.writeString(lights.toPath(), "[{\"Light Name\":\"Needles\",\"n\":1},{\"Light Name\":\"Hurst\",\"n\":2}]");
    File nested = new File(dir, "nested.json");
    java.nio.file.Files.writeString(nested.toPath(), "[{\"a\":{\"Light Name\":\"Needles\"},\"n\":1}]");
    File shop = new File(dir, "shop.json");
    java.nio.file.Files.writeString(shop.toPath(), "{\"shop\":[{\"name\":\"Mia\",\"my orders\":[{\"the item\":\"lamp\"}]}]}");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + lights + ";Format=JSON")) {
      assertEquals("Light_Name:12 n:4", columnTypes(c, "lights"));
      assertEquals("Needles|1;Hurst|2", rows(query(c, "SELECT * FROM lights")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + nested + ";Format=JSON")) {
      assertEquals("Needles", rows(query(c, "SELECT [a.Light_Name] FROM nested")));
    }
    // so they do in BackwardsCompatibilityMode, through the columns listed for a table without a schema file
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + nested + ";Format=JSON;BackwardsCompatibilityMode=true")) {
      assertEquals("Needles|1", rows(query(c, "SELECT * FROM nested")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + shop + ";DataModel=FlattenedDocuments;JSONPath='$.shop;$.shop.my orders'")) {
      assertEquals("lamp|Mia", rows(query(c, "SELECT * FROM shop")));
    }
    // a key only the first child has is null in the next child's row, in JSON and XML
    File rounds = new File(dir, "rounds.json");
    java.nio.file.Files.writeString(rounds.toPath(), "{\"routes\":[{\"route\":\"R1\",\"stops\":[{\"town\":\"Ayr\",\"signed\":\"Moe\"},{\"town\":\"Irvine\"}]}]}");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + rounds + ";DataModel=FlattenedDocuments;JSONPath='$.routes;$.routes.stops'")) {
      assertEquals("R1|Moe|Ayr;R1|null|Irvine", rows(query(c, "SELECT * FROM routes")));
    }
    File yard = new File(dir, "yard.xml");
    java.nio.file.Files.writeString(yard.toPath(), "<yard><boat><sail><cut>lug</cut><patch>anchor</patch></sail><sail><cut>jib</cut></sail><regno>K-7</regno></boat></yard>");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + yard + ";Format=XML;DataModel=FlattenedDocuments;XPath='/yard/boat;/yard/boat/sail'")) {
      assertEquals("K-7|lug|anchor;K-7|jib|null", rows(query(c, "SELECT * FROM boat")));
    }
    // keys starting with @, ending in a space, holding [0] of their own, and nested under a key named like the root
    File marks = new File(dir, "marks.json");
    java.nio.file.Files.writeString(marks.toPath(), "[{\"@type\":\"buoy\",\"json\":{\"rock\":\"slate\"},\"name \":\"Alba\",\"pos[0]\":\"N\"}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + marks + ";Format=JSON")) {
      assertEquals("buoy|slate|Alba|N", rows(query(c, "SELECT * FROM marks")));
    }
  }

  @Test
  void aBooleanColumnIsBitInTheListingsAndTheResult(@TempDir File dir) throws Exception {
    File json = new File(dir, "flags.json");
    java.nio.file.Files.writeString(json.toPath(), "[{\"id\":1,\"ok\":true},{\"id\":2,\"ok\":false}]");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON")) {
      assertEquals("id:4 ok:-7", columnTypes(c, "flags"));
      assertEquals("BIT", rows(query(c, "SELECT DataTypeName FROM sys_tablecolumns WHERE TableName = 'flags' AND ColumnName = 'ok'")));
      ResultSet rs = query(c, "SELECT ok FROM flags");
      assertEquals(java.sql.Types.BIT, rs.getMetaData().getColumnType(1));
      assertEquals("true;false", rows(rs));
      // a computed boolean is BIT too
      rs = query(c, "SELECT id > 1 AS big FROM flags");
      assertEquals(java.sql.Types.BIT + "|java.lang.Boolean", rs.getMetaData().getColumnType(1) + "|" + rs.getMetaData().getColumnClassName(1));
      assertEquals("false;true", rows(rs));
    }
  }

  @Test
  void aDocumentWithoutAPathIsListedAndReadByTheElementThatRepeats(@TempDir File dir) throws Exception {
    File xml = new File(dir, "zoo.xml");
    java.nio.file.Files.writeString(xml.toPath(), "<zoo><animal><name>Seal</name><legs>0</legs></animal><animal><name>Owl</name><legs>2</legs></animal></zoo>");
    File json = new File(dir, "pets.json");
    java.nio.file.Files.writeString(json.toPath(), "{\"pets\":[{\"name\":\"Rex\",\"legs\":4}]}");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + xml + ";Format=XML")) {
      assertEquals("CData|REST|zoo|TABLE|", rows(list(c, MetadataListing.tables(null, null, "%", null))));
      assertEquals("legs:4 name:12", columnTypes(c, "zoo"));
      assertEquals("0|Seal;2|Owl", rows(query(c, "SELECT * FROM zoo")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + xml + ";Format=XML;DataModel=Relational")) {
      assertEquals("_id|VARCHAR;legs|INT;name|VARCHAR", rows(query(c, "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'zoo'")));
      assertEquals("1|0|Seal;2|2|Owl", rows(query(c, "SELECT * FROM zoo")));
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON;DataModel=Relational")) {
      assertEquals("_id:12 legs:4 name:12", columnTypes(c, "pets"));
    }
  }

  @Test
  void siblingPathsReadTheirOwnRows(@TempDir File dir) throws Exception {
    File json = new File(dir, "shop.json");
    File xml = new File(dir, "shop.xml");
    java.nio.file.Files.writeString(json.toPath(), "{\"shop\":{\"items\":[{\"sku\":\"a1\"},{\"sku\":\"b2\"},{\"sku\":\"c3\"}],"
        + "\"staff\":[{\"name\":\"Mia\",\"role\":\"clerk\"},{\"name\":\"Tom\",\"role\":\"boss\"}]}}");
    java.nio.file.Files.writeString(xml.toPath(), "<shop><items><item><sku>a1</sku></item><item><sku>b2</sku></item></items>"
        + "<staff><person><name>Mia</name><role>clerk</role></person></staff></shop>");
    // Read the same without and with the schema files GenerateSchemaFiles writes, which keep both paths.
    for (String files : new String[] { "", ";GenerateSchemaFiles=OnStart;Location=" + dir }) {
      try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";DataModel=Relational;JSONPath='$.shop.items;$.shop.staff'" + files)) {
        assertEquals("1|Mia|clerk;2|Tom|boss", rows(query(c, "SELECT * FROM staff")));
        assertEquals("1|a1;2|b2;3|c3", rows(query(c, "SELECT * FROM items")));
      }
    }
    assertTrue(new File(dir, "staff.rsd").isFile());
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + xml + ";Format=XML;DataModel=Relational;XPath='/shop/items/item;/shop/staff/person'")) {
      assertEquals("1|Mia|clerk", rows(query(c, "SELECT * FROM person")));
    }
  }

  @Test
  void generateSchemaFilesWritesTheTablesSchemaFiles(@TempDir File dir) throws Exception {
    File onUse = new File(dir, "use");
    File onStart = new File(dir, "start");
    onUse.mkdir();
    onStart.mkdir();
    String url = "jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";DataModel=Relational;JSONPath='$.people;$.people.orders';Location=";
    try (Connection c = DriverManager.getConnection(url + onUse + ";GenerateSchemaFiles=OnUse")) {
      assertEquals("Ada;Alan", rows(query(c, "SELECT name FROM people ORDER BY name")));
      assertTrue(new File(onUse, "people.rsd").isFile() && !new File(onUse, "people.orders.rsd").exists());
      assertEquals("Ada;Alan", rows(query(c, "SELECT name FROM people ORDER BY name")));
    }
    try (Connection c = DriverManager.getConnection(url + onStart + ";GenerateSchemaFiles=OnStart")) {
      assertEquals("1|2|92.5;2|1|40.0", rows(query(c, "SELECT people_id, COUNT(*), SUM(total) FROM [people.orders] GROUP BY people_id ORDER BY people_id")));
      assertTrue(new File(onStart, "people.rsd").isFile() && new File(onStart, "people.orders.rsd").isFile());
    }
  }

  @Test
  void createSchemaWritesTablesThatALaterSelectReads(@TempDir File dir) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people;Location=" + dir.getPath())) {
      assertEquals("Success", rows(query(c, "EXEC CreateSchema @TableName = 'staff'")));
      assertEquals("Success", rows(query(c, "EXEC CreateSchema @TableName = 'xstaff', @Format = 'XML', @URI = ?, @XPath = '/staff/person'", XmlReadTest.STAFF)));
      assertTrue(new File(dir, "staff.rsd").isFile() && new File(dir, "xstaff.rsd").isFile());
      // the rows read through the schema file are those of the direct read, an array column's text among them
      assertEquals(rows(query(c, "SELECT * FROM people")), rows(query(c, "SELECT * FROM staff")));
      assertEquals("1|9.5;2|8.0", rows(query(c, "SELECT j.id, x.score FROM staff j JOIN xstaff x ON x.name = j.name ORDER BY j.id")));
      assertEquals("REST|REST|staff|TABLE|Generated schema file.;REST|REST|xstaff|TABLE|Generated schema file.;CData|REST|people|TABLE|",
          rows(list(c, MetadataListing.tables(null, null, "%", null))));
    }
    // an empty array reads as its text through the schema file too
    File json = new File(dir, "a.json");
    java.nio.file.Files.writeString(json.toPath(), "{\"a\":[{\"n\":\"x\",\"t\":[]},{\"n\":\"y\",\"t\":[1]}]}");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";JSONPath=$.a;Location=" + dir.getPath())) {
      assertEquals("Success", rows(query(c, "EXEC CreateSchema @TableName = 'ta'")));
      assertEquals("x|[];y|[1]", rows(query(c, "SELECT n, t FROM ta")));
    }
  }

  @Test
  void schemaMadeWithoutAPathReadsTheRowsTheConnectionReads(@TempDir File dir) throws Exception {
    java.nio.file.Files.writeString(new File(dir, "zoo.xml").toPath(), "<zoo><animal><id>0</id><zoo>Seal</zoo></animal><animal><id>2</id><zoo>Owl</zoo></animal></zoo>");
    java.nio.file.Files.writeString(new File(dir, "zoo.json").toPath(), "{\"zoo\":{\"animal\":[{\"id\":0,\"json\":\"Seal\"},{\"id\":2,\"json\":\"Owl\"}]}}");
    for (String format : new String[] {"XML", "JSON"}) {
      // no XPath or JSONPath: the schema file's empty one reads as the connection reads it, a column named like the root too
      String url = "jdbc:rest:URI=" + new File(dir, "zoo." + format.toLowerCase()) + ";Format=" + format + ";Location=" + new File(dir, format);
      try (Connection c = DriverManager.getConnection(url)) {
        assertEquals("Success", rows(query(c, "EXEC CreateSchema @TableName = 'animal'")));
      }
      try (Connection c = DriverManager.getConnection(url)) {
        assertEquals("0|Seal;2|Owl", rows(query(c, "SELECT * FROM animal")));
      }
    }
  }
}
