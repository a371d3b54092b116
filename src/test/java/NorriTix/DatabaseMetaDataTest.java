package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * The provider's operations are those of the REST provider's names, standing in for them: one table
 * "events" that the built-in SYS_TABLES, SYS_TABLECOLUMNS and SYS_DATA scripts read through them.
 */
class DatabaseMetaDataTest {
  public static class SysTables implements RSBOperation {
    public String info() {
      return "<rsb:info title='SysTables'/>";
    }

    public void exec(RSBContext context) throws RSBException {
      context.setOutput("TableName", "events");
      context.setOutput("Description", "What happened.");
      context.pushItem();
    }
  }

  public static class SysTableColumns implements RSBOperation {
    public String info() {
      return "<rsb:info title='SysTableColumns'/>";
    }

    public void exec(RSBContext context) throws RSBException {
      if ("events".equals(context.getInput("TableName"))) {
        context.setOutput("ColumnName", "id");
        context.setOutput("SystemDataType", "int");
        context.setOutput("IsKey", "true");
        context.pushItem();
        context.setOutput("ColumnName", "kind");
        context.setOutput("SystemDataType", "string");
        context.pushItem();
      }
    }
  }

  public static class Get implements RSBOperation {
    public String info() {
      return "<rsb:info title='Get'/>";
    }

    public void exec(RSBContext context) throws RSBException {
      for (String[] row : new String[][] { { "1", "start" }, { "2", "stop" } }) {
        context.setOutput("id", row[0]);
        context.setOutput("kind", context.getInput("TableName") + ":" + row[1]);
        context.pushItem();
      }
    }
  }

  private final java.util.Hashtable<String, Class> real = new java.util.Hashtable<String, Class>(ConfigReader.operations);

  @BeforeEach
  void register() {
    ConfigReader.operations.put("restadoSysTables", SysTables.class);
    ConfigReader.operations.put("restadoSysTableColumns", SysTableColumns.class);
    ConfigReader.operations.put("restadoGet", Get.class);
  }

  @AfterEach
  void unregister() {
    ConfigReader.operations.putAll(real);
  }

  @Test
  void listsTablesColumnsAndProceduresFromTheProvider(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir); Connection json = DriverManager.getConnection("jdbc:rest:URI=" + dir.getPath()
        + "/events.json;Location=" + dir.getPath())) {
      SQLException ex = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, null, "%", null));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      assertEquals("REST|REST|orders|TABLE|;REST|REST|people|TABLE|",
          BehindLicence.rows(BehindLicence.list(c, MetadataListing.tables(null, null, "%", new String[] { "TABLE" }))));
      assertEquals("REST|REST|events|TABLE|What happened.",
          BehindLicence.rows(BehindLicence.list(json, MetadataListing.tables(null, "REST", "ev_nt%", null))));
      assertEquals("REST|REST", BehindLicence.rows(BehindLicence.list(json, MetadataListing.schemas(null, null))));

      ResultSet columns = BehindLicence.list(c, MetadataListing.columns(null, null, "people", "%a%"));
      columns.next();
      assertEquals("people|name|12|VARCHAR|2000|1|YES|2", columns.getString("TABLE_NAME") + "|" + columns.getString("COLUMN_NAME") + "|"
          + columns.getInt("DATA_TYPE") + "|" + columns.getString("TYPE_NAME") + "|" + columns.getInt("COLUMN_SIZE") + "|"
          + columns.getInt("NULLABLE") + "|" + columns.getString("IS_NULLABLE") + "|" + columns.getInt("ORDINAL_POSITION"));
      columns.next();
      assertEquals("age|4|10", columns.getString(4) + "|" + columns.getInt(5) + "|" + columns.getInt(7));
      ResultSet keys = BehindLicence.list(json, MetadataListing.columns(null, null, "events", null));
      keys.next();
      assertEquals("id|4|0|NO", keys.getString(4) + "|" + keys.getInt(5) + "|" + keys.getInt(11) + "|" + keys.getString(18));

      assertEquals("1|events:start;2|events:stop",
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
