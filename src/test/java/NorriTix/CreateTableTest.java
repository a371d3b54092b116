package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CREATE TABLE through the driver, behind the licence check: the schema file it writes is the
 * table a SELECT reads.
 */
class CreateTableTest {
  @Test
  void createTableWritesTheSchemaFileThatSelectReads(@TempDir File dir) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath() + ";URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people")) {
      BehindLicence.query(c, "CREATE TABLE people2 (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, score DECIMAL(4,1))");
      String rsd = new String(Files.readAllBytes(new File(dir, "people2.rsd").toPath()), "UTF-8");
      assertTrue(rsd.contains("<attr name=\"name\" xs:type=\"varchar\" columnsize=\"20\" key=\"false\" isnullable=\"false\""), rsd);
      ResultSet rs = BehindLicence.query(c, "SELECT * FROM people2 WHERE score > 8");
      assertEquals("id,INT,name,VARCHAR,score,DECIMAL", rs.getMetaData().getColumnName(1) + "," + rs.getMetaData().getColumnTypeName(1)
          + "," + rs.getMetaData().getColumnName(2) + "," + rs.getMetaData().getColumnTypeName(2) + "," + rs.getMetaData().getColumnName(3)
          + "," + rs.getMetaData().getColumnTypeName(3));
      assertEquals("1|Ada|9.5", BehindLicence.rows(rs));

      BehindLicence.query(c, "CREATE TABLE IF NOT EXISTS people2 (other INT)");
      SQLException ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "CREATE TABLE people2 (other INT)"));
      assertEquals("The " + new File(dir, "people2.rsd").getPath() + " file exists.", ex.getMessage());
      assertEquals(rsd, new String(Files.readAllBytes(new File(dir, "people2.rsd").toPath()), "UTF-8"));
    }
  }
}
