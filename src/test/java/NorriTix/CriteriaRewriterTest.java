package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.rest.RESTConnection;

class CriteriaRewriterTest {
  private static String fold(ConnectionProperties connection, String sql) throws Exception {
    QueryRequest request = QueryRequest.parse(sql);
    new CriteriaRewriter(connection).rewriteRequest(request);
    return request.getStatement().toString();
  }

  @Test
  void expressionsKnownBeforeTheQueryRunsBecomeConstants() throws Exception {
    ConnectionProperties connection = new ConnectionPropertySet("test", new Hashtable());
    assertEquals("SELECT 'AB' AS u, 3 AS n, UPPER(name) AS m, RAND() AS r, CONCAT('a', 'b') AS c, SUM(2) AS s FROM t"
        + " WHERE x = 'ab' AND y > 6 AND z = 'BC' AND w = ? + 1 AND v = y + 1",
        fold(connection, "SELECT UPPER('ab') AS u, 1 + 2 AS n, UPPER(name) AS m, RAND() AS r, CONCAT('a', 'b') AS c, SUM(2) AS s FROM t"
            + " WHERE x = 'a' || 'b' AND y > 2 * 3 AND z = UPPER(REVERSE('cb')) AND w = ? + 1 AND v = y + 1"));
    assertEquals("SELECT 3 AS n FROM t", fold(connection, "SELECT 1 + 2 AS n FROM t"));
  }

  @Test
  void theFoldedQueryGivesTheRowsOfTheOriginal(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      ConnectionProperties connection = c.unwrap(RESTConnection.class).getEngine().getProperties();
      String sql = "SELECT name, UPPER('ab') AS u, age + 2 * 3 AS a, EXISTS (SELECT id FROM people WHERE city = 'Rome') AS r,"
          + " EXISTS (SELECT id FROM people WHERE city = 'Oslo') AS o FROM people WHERE city = 'Lon' || 'don' AND age > 10 * 3";
      String folded = fold(connection, sql);
      assertEquals("SELECT name, 'AB' AS u, age + 6 AS a, TRUE AS r, FALSE AS o FROM people WHERE city = 'London' AND age > 30", folded);
      assertEquals(BehindLicence.rows(BehindLicence.query(c, sql)), BehindLicence.rows(BehindLicence.query(c, folded)));
    }
  }
}
