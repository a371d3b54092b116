package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectQueryTest {
  static Connection open(File dir) throws Exception {
    BehindLicence.table(dir, "people", "id:int,name,age:int,city", new Object[] { 1, "Ada", 36, "London" },
        new Object[] { 2, "Bob", 25, "Paris" }, new Object[] { 3, "Cy", 41, "London" }, new Object[] { 4, "Di", null, "Rome" });
    BehindLicence.table(dir, "orders", "oid:int,pid:int,amount:decimal", new Object[] { 10, 1, "5.50" },
        new Object[] { 11, 1, "4.50" }, new Object[] { 12, 2, "10" });
    return DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath());
  }

  @Test
  void selectsFromScriptTablesBehindTheLicenceCheck(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      SQLException ex = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM people"));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      PreparedStatement ps = c.prepareStatement("SELECT name FROM people WHERE age > ? AND city = ?");
      ps.setInt(1, 30);
      ps.setString(2, "London");
      assertEquals(LicenseChecker.getLicenseDesc(), assertThrows(SQLException.class, ps::executeQuery).getMessage());

      ResultSet rs = BehindLicence.query(c, "SELECT name, age AS years FROM people WHERE age > 30 ORDER BY age DESC");
      ResultSetMetaData md = rs.getMetaData();
      assertEquals("name|years|12|4", md.getColumnName(1) + "|" + md.getColumnLabel(2) + "|" + md.getColumnType(1) + "|" + md.getColumnType(2));
      assertTrue(rs.next());
      assertEquals("Cy", rs.getString("NAME"));
      assertEquals("C", rs.getClob(1).getSubString(1, 1));
      assertEquals(41, rs.getInt(2));
      assertEquals(Integer.valueOf(41), rs.getObject("years"));
      assertEquals("Ada|36", BehindLicence.rows(rs));

      assertEquals("London|2|77;Paris|1|25;Rome|1|null",
          BehindLicence.rows(BehindLicence.query(c, "SELECT city, COUNT(*), SUM(age) FROM people GROUP BY city ORDER BY city")));
      assertEquals("Ada|5.50;Ada|4.50;Bob|10",
          BehindLicence.rows(BehindLicence.query(c, "SELECT p.name, o.amount FROM people p JOIN orders o ON p.id = o.pid ORDER BY o.oid")));
      // a join grouped by table-qualified columns: the grouped columns are found by the alias of their table
      assertEquals("London|2|10.00;Paris|1|10", BehindLicence.rows(BehindLicence.query(c,
          "SELECT p.city, COUNT(*), SUM(o.amount) FROM people p JOIN orders o ON p.id = o.pid GROUP BY p.city ORDER BY p.city")));
      assertEquals("Ada;Cy", BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people WHERE age > ? AND city = ? ORDER BY id", 30, "London")));
      assertEquals("Bob;Cy", BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people ORDER BY name LIMIT 2 OFFSET 1")));
      assertEquals("Cy;Di;London",
          BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people UNION SELECT city FROM people ORDER BY 1 LIMIT 3 OFFSET 2")));

      ResultSet total = BehindLicence.query(c, "SELECT SUM(amount) AS total FROM orders");
      total.next();
      assertEquals(new BigDecimal("20.00"), total.getBigDecimal("total"));
      assertEquals(Types.DECIMAL, total.getMetaData().getColumnType(1));
      assertFalse(total.next());
    }
  }

  @Test
  void aTableScriptSeesTheStatementInQuery(@TempDir File dir) throws Exception {
    StringBuilder sb = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"qinfo\">"
        + "<attr name=\"k\" xs:type=\"string\"/><attr name=\"v\" xs:type=\"string\"/></api:info><api:script method=\"GET\">");
    for (String k : new String[] { "Table", "Criteria", "Orderby", "Limit", "Query" }) {
      sb.append("<api:set attr=\"r.k\" value=\"" + k + "\"/><api:set attr=\"r.v\" value=\"[_query." + k + "]\"/><api:push item=\"r\"/>");
    }
    java.nio.file.Files.write(new File(dir, "qinfo.rsd").toPath(), sb.append("</api:script></api:script>").toString().getBytes("UTF-8"));
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      assertEquals("Table|qinfo;Query|SELECT k, v FROM qinfo WHERE k <> 'zzz' ORDER BY k DESC LIMIT 5;Orderby|k DESC;Limit|5;Criteria|k <> 'zzz'",
          BehindLicence.rows(BehindLicence.query(c, "SELECT k, v FROM qinfo WHERE k <> 'zzz' ORDER BY k DESC LIMIT 5")));
    }
  }
}
