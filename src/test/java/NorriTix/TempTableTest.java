package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Temporary tables (name#TEMP) that a connection keeps: INSERT fills them, SELECT reads them back,
 * behind the licence check.
 */
class TempTableTest {
  @TempDir
  File dir;

  @Test
  void insertsRowsAndReadsThemBack() throws Exception {
    File json = new File(dir, "people.json");
    Files.copy(new File(JsonReadTest.PEOPLE).toPath(), json.toPath());
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + json + ";Format=JSON;JSONPath=$.people")) {
      query(c, "INSERT INTO [Tasks#TEMP] (Title, Priority) VALUES ('Plan', 2)");
      query(c, "INSERT INTO [Tasks#TEMP] (Title, Due) VALUES ('Write', ?), (?, NULL)", "2026-12-24", "Ship");
      assertEquals("Plan|2|null;Write|null|2026-12-24;Ship|null|null", rows(query(c, "SELECT * FROM [Tasks#TEMP]")));
      assertEquals("Ship;Write", rows(query(c, "SELECT Title FROM [tasks#temp] WHERE Priority IS NULL ORDER BY Title")));
      SQLException ex = assertThrows(SQLException.class, () -> query(c, "INSERT INTO [Other#TEMP] VALUES ('x')"));
      assertEquals("The INSERT into [Other#TEMP] must name its columns.", ex.getMessage());
      assertEquals("Ada", rows(query(c, "SELECT name FROM people WHERE id = 1")));
    }
  }

  /** A table script changes and reads a temporary table through the pseudo-table core operations, the read by EXECOPERATION. */
  @Test
  void scriptsUpdateDeleteAndSelectTemporaryTables() throws Exception {
    String call = "<api:set attr=\"in.table\" value=\"Tasks#TEMP\"/><api:call op=\"COREOPS.PSEUDOTABLE%s\" input=\"in\"/>";
    Files.write(new File(dir, "t.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"t\"><attr name=\"Title\" xs:type=\"string\"/>"
        + "<attr name=\"Priority\" xs:type=\"string\"/></api:info><api:script method=\"GET\">"
        + "<api:set attr=\"in.key\" value=\"Title\"/><api:set attr=\"in.Title\" value=\"Write\"/><api:set attr=\"in.Priority\" value=\"5\"/>"
        + String.format(call, "UPDATE") + "<api:unset attr=\"in.key\"/><api:unset attr=\"in.Priority\"/><api:set attr=\"in.Title\" value=\"Ship\"/>"
        + String.format(call, "DELETE") + "<api:set attr=\"s.op\" value=\"COREOPS.PSEUDOTABLESELECT\"/><api:set attr=\"s.table\" value=\"Tasks#TEMP\"/>"
        + "<api:call op=\"COREOPS.EXECOPERATION\" input=\"s\" out=\"r\"><api:push item=\"r\"/></api:call></api:script></api:script>").getBytes("UTF-8"));
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      query(c, "INSERT INTO [Tasks#TEMP] (Title, Priority) VALUES ('Plan', 2), ('Write', 1), ('Ship', 3)");
      assertEquals("Plan|2;Write|5", rows(query(c, "SELECT Title, Priority FROM t")));
    }
    // a row inserted before a later INSERT added a column takes that column's value too
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      query(c, "INSERT INTO [Tasks#TEMP] (Title) VALUES ('Write')");
      query(c, "INSERT INTO [Tasks#TEMP] (Title, Priority) VALUES ('Plan', 2)");
      assertEquals("Write|5;Plan|2", rows(query(c, "SELECT Title, Priority FROM t")));
    }
  }

  /** A table script adds a row to a temporary table through PSEUDOTABLEINSERT and reads it back through PSEUDOTABLESELECT. */
  @Test
  void scriptInsertsIntoATemporaryTable() throws Exception {
    Files.write(new File(dir, "s.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"s\"><attr name=\"Item\" xs:type=\"string\"/>"
        + "<attr name=\"RowsAffected\" xs:type=\"string\"/></api:info><api:script method=\"GET\"><api:set attr=\"in.table\" value=\"Stock#TEMP\"/>"
        + "<api:set attr=\"in.Item\" value=\"bolt\"/><api:call op=\"COREOPS.PSEUDOTABLEINSERT\" input=\"in\"><api:push/></api:call>"
        + "<api:unset attr=\"in.Item\"/><api:call op=\"COREOPS.PSEUDOTABLESELECT\" input=\"in\"><api:push/></api:call></api:script></api:script>").getBytes("UTF-8"));
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      query(c, "INSERT INTO [Stock#TEMP] (Item) VALUES ('nut')");
      assertEquals("null|1;nut|null;bolt|null", rows(query(c, "SELECT Item, RowsAffected FROM s")));
    }
  }
}
