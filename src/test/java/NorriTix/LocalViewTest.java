package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalViewTest {
  @Test
  void localViewsMemoryQueriesSchemaOnlyAndConstantQueries(@TempDir File dir) throws Exception {
    File views = new File(dir, "views.json");
    try (Connection plain = SelectQueryTest.open(dir);
        Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath() + ";UserDefinedViews=" + views.getPath())) {
      SQLException ex = assertThrows(SQLException.class, () -> plain.createStatement().execute("CREATE LOCAL VIEW v AS SELECT 1"));
      assertEquals("The provider does not allow the \"CREATE LOCAL VIEW\" operation.", ex.getMessage());

      BehindLicence.query(c, "CREATE LOCAL VIEW londoners AS SELECT name, age FROM people WHERE city = 'London'");
      assertTrue(new String(Files.readAllBytes(views.toPath()), StandardCharsets.UTF_8)
          .contains("\"londoners\":{" + StringUtils.LINE_SEPARATOR + "\t\t\"query\":\"SELECT name, age FROM people WHERE city = \\'London\\'\""));
      assertEquals("Cy|41", BehindLicence.rows(BehindLicence.query(c, "SELECT * FROM londoners WHERE age > 40")));
      assertEquals("2", BehindLicence.rows(BehindLicence.query(c, "SELECT COUNT(*) FROM londoners")));
      ResultSet tables = BehindLicence.list(c, MetadataListing.tables(null, null, "lon%", new String[] { "VIEW" }));
      assertEquals("REST|REST|londoners|VIEW|", BehindLicence.rows(tables));
      ResultSet columns = BehindLicence.list(c, MetadataListing.columns(null, null, "londoners", null));
      columns.next();
      columns.next();
      assertEquals("age|4", columns.getString("COLUMN_NAME") + "|" + columns.getInt("DATA_TYPE"));
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "CREATE LOCAL VIEW londoners AS SELECT 1"));
      assertEquals("CREATE LOCAL VIEW failed. The local view already exists. View: londoners", ex.getMessage());
      BehindLicence.query(c, "ALTER LOCAL VIEW londoners AS SELECT name FROM people WHERE age > 40");
      assertEquals("Cy", BehindLicence.rows(BehindLicence.query(c, "SELECT * FROM londoners")));
      BehindLicence.query(c, "DROP LOCAL VIEW londoners");
      assertTrue(!views.exists());
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "DROP LOCAL VIEW londoners"));
      assertEquals("DROP LOCAL VIEW failed. The local view does not exist. View: londoners", ex.getMessage());

      assertEquals("Bob", BehindLicence.rows(BehindLicence.query(c, "MEMORYQUERY SELECT name FROM people WHERE id = ?", 2)));

      // a schema-only query describes the columns without running the table's script
      Files.write(new File(dir, "broken.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"broken\">"
          + "<attr name=\"id\" xs:type=\"int\"/><attr name=\"note\"/></api:info><api:throw code=\"500\" desc=\"unreachable\"/></api:script>")
          .getBytes(StandardCharsets.UTF_8));
      ResultSet schema = BehindLicence.query(c, "SELECT * FROM broken WHERE 1 = 0");
      assertEquals("id|4|note|12|false", schema.getMetaData().getColumnName(1) + "|" + schema.getMetaData().getColumnType(1) + "|"
          + schema.getMetaData().getColumnName(2) + "|" + schema.getMetaData().getColumnType(2) + "|" + schema.next());
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "SELECT * FROM broken"));
      assertEquals("unreachable", ex.getMessage());

      ResultSet constant = BehindLicence.query(c, "SELECT 1 + 2 AS three, 'a' || 'b' AS ab, NULL AS nothing");
      assertEquals("3|ab|null", BehindLicence.rows(constant));
    }
  }
}
