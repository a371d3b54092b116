package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tables of a Location's scripts and of a JSON document, listed through the built-in SYS_TABLES
 * and SYS_TABLECOLUMNS scripts and the REST provider's operations.
 */
class DatabaseMetaDataTest {
  @Test
  void listsTablesColumnsAndProceduresFromTheProvider(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "events.json").toPath(), "{\"events\": [{\"id\": 1, \"kind\": \"start\"}, {\"id\": 2, \"kind\": \"stop\"}]}".getBytes("UTF-8"));
    try (Connection c = SelectQueryTest.open(dir); Connection json = DriverManager.getConnection("jdbc:rest:URI=" + dir.getPath()
        + "/events.json;DataModel=Relational;JSONPath=$.events;Location=" + dir.getPath())) {
      SQLException ex = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, null, "%", null));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      assertEquals("REST|REST|orders|TABLE|;REST|REST|people|TABLE|",
          BehindLicence.rows(BehindLicence.list(c, MetadataListing.tables(null, null, "%", new String[] { "TABLE" }))));
      assertEquals("CData|REST|events|TABLE|",
          BehindLicence.rows(BehindLicence.list(json, MetadataListing.tables(null, "REST", "ev_nt%", null))));
      assertEquals("REST|REST;REST|CData", BehindLicence.rows(BehindLicence.list(json, MetadataListing.schemas(null, null))));

      ResultSet columns = BehindLicence.list(c, MetadataListing.columns(null, null, "people", "%a%"));
      columns.next();
      assertEquals("people|name|12|VARCHAR|2000|1|YES|2", columns.getString("TABLE_NAME") + "|" + columns.getString("COLUMN_NAME") + "|"
          + columns.getInt("DATA_TYPE") + "|" + columns.getString("TYPE_NAME") + "|" + columns.getInt("COLUMN_SIZE") + "|"
          + columns.getInt("NULLABLE") + "|" + columns.getString("IS_NULLABLE") + "|" + columns.getInt("ORDINAL_POSITION"));
      columns.next();
      assertEquals("age|4|10", columns.getString(4) + "|" + columns.getInt(5) + "|" + columns.getInt(7));
      ResultSet keys = BehindLicence.list(json, MetadataListing.columns(null, null, "events", null));
      keys.next();
      assertEquals("_id|12|0|NO", keys.getString(4) + "|" + keys.getInt(5) + "|" + keys.getInt(11) + "|" + keys.getString(18));
      keys.next();
      assertEquals("id|4|1|YES", keys.getString(4) + "|" + keys.getInt(5) + "|" + keys.getInt(11) + "|" + keys.getString(18));

      assertEquals("1|start;2|stop",
          BehindLicence.rows(BehindLicence.query(json, "SELECT id, kind FROM events WHERE id > 0 ORDER BY id")));

      assertEquals("CreateSchema|Creates a schema file for the collection.|2;",
          names(BehindLicence.list(c, MetadataListing.procedures(null, null, "Create%")), 3, 7, 8));
      ResultSet params = BehindLicence.list(c, MetadataListing.procedureColumns(null, null, "CreateSchema", "%Name"));
      assertEquals("TableName|1|0;FileName|1|1;", names(params, 4, 5, 12));
    }
  }

  private static String names(ResultSet rs, int... columns) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (rs.next()) {
      for (int i = 0; i < columns.length; i++) {
        sb.append(i > 0 ? "|" : "").append(rs.getString(columns[i]));
      }
      sb.append(";");
    }
    return sb.toString();
  }
}
