package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueryRewriteRulesTest {
  private static String aggregate(String sql) throws Exception {
    QueryRequest request = QueryRequest.parse(sql);
    KeyMaterial rewritten = new AggregateRewriter(request, null).rewrite(request);
    return rewritten == null ? null : rewritten.toString();
  }

  @Test
  void havingOnAWholeTableCountBecomesAWhereOverTheCount() throws Exception {
    String sql = "SELECT COUNT(1) AS n FROM orders AS o WHERE o.total > 10 HAVING COUNT(1) >= 2";
    assertEquals("SELECT o.COUNT FROM (SELECT COUNT(*) AS COUNT FROM orders AS o WHERE o.total > 10) AS o WHERE COUNT >= 2",
        aggregate(sql));
    assertEquals("SELECT o.COUNT AS SUM FROM (SELECT COUNT(*) AS COUNT FROM orders AS o) AS o WHERE 5 < COUNT",
        aggregate("SELECT SUM(1) FROM orders AS o HAVING 5 < SUM(1)"));
    assertEquals(sql, QueryRequest.parse(sql).getStatement().toString());
  }

  @Test
  void aggregateRewriteAppliesOnlyWhereTheCountIsTheSame() throws Exception {
    for (String sql : new String[] { "SELECT COUNT(x) FROM t HAVING COUNT(x) > 1", "SELECT COUNT(DISTINCT 1) FROM t HAVING COUNT(DISTINCT 1) > 1",
        "SELECT COUNT(1) FROM t GROUP BY x HAVING COUNT(1) > 1", "SELECT COUNT(1), x FROM t HAVING COUNT(1) > 1",
        "SELECT COUNT(1) FROM t JOIN u ON t.a = u.a HAVING COUNT(1) > 1", "SELECT COUNT(1) FROM t, u HAVING COUNT(1) > 1",
        "SELECT COUNT(1) FROM (SELECT 1 AS x) AS t HAVING COUNT(1) > 1", "SELECT COUNT(1) FROM t HAVING COUNT(1) > y",
        "SELECT COUNT(1) FROM t" }) {
      assertNull(aggregate(sql), sql);
    }
  }

  @Test
  void theRewrittenQueryGivesTheRowsOfTheOriginal(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      for (String sql : new String[] { "SELECT COUNT(1) FROM people WHERE city = 'London' HAVING COUNT(1) > 1",
          "SELECT COUNT(1) FROM people WHERE city = 'London' HAVING COUNT(1) > 2" }) {
        String rows = BehindLicence.rows(BehindLicence.query(c, sql));
        assertEquals(rows, BehindLicence.rows(BehindLicence.query(c, aggregate(sql))), sql);
      }
    }
  }
}
