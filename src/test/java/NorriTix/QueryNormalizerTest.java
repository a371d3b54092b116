package NorriTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueryNormalizerTest {
  /**
   * Tables a (id, x, RowLimit as a pseudo column) and b (id, y, a_id).
   */
  private static final SchemaProvider SCHEMA = new LocalViewSchema(null, null) {
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) {
      Hashtable<String, String> pseudo = new Hashtable<String, String>();
      pseudo.put("IsPseudoColumn", "true");
      if (table.equalsIgnoreCase("a")) {
        return new ColumnInfo[] { new ColumnInfo("id", 4, 0), new ColumnInfo("x", 12, 0),
            new ColumnInfo(-1, "", "", "a", "RowLimit", 4, 0, 0, 1, false, true, false, true, false, false, true, null, null, pseudo) };
      }
      return new ColumnInfo[] { new ColumnInfo("id", 4, 0), new ColumnInfo("y", 12, 0), new ColumnInfo("a_id", 4, 0) };
    }
  };

  private final List<Exception> errors = new ArrayList<Exception>();

  private String normalize(String sql, NormalizationRule... rules) throws Exception {
    BaseStatement statement = QueryRequest.parse(sql).getStatement();
    new RuleNormalizer(new QueryOptions(rules), SCHEMA, errors).normalize(statement);
    return statement.toString();
  }

  @Test
  void rewritesAQueryAsTheRulesAsk() throws Exception {
    assertEquals("SELECT CASE WHEN a.x IS NOT NULL THEN a.x ELSE b.y END AS v FROM a INNER JOIN b ON a.id = b.a_id"
        + " WHERE b.y > 1 ORDER BY CASE WHEN a.x IS NOT NULL THEN a.x ELSE b.y END",
        normalize("SELECT COALESCE(a.x, b.y) AS v FROM a, b WHERE a.id = b.a_id AND b.y > 1 ORDER BY v",
            NormalizationRule.FunctionSubstitute, NormalizationRule.ImplicitInnerJoin, NormalizationRule.ReplaceAliasInOrderBy));
    assertTrue(errors.isEmpty());
  }

  @Test
  void implicitJoinsBecomeTheKindAsked() throws Exception {
    assertEquals("SELECT x FROM a CROSS JOIN b", normalize("SELECT x FROM a, b", NormalizationRule.ImplicitCrossJoin));
    assertEquals("SELECT x FROM a NATURAL JOIN b", normalize("SELECT x FROM a, b", NormalizationRule.ImplicitNaturalJoin));
    assertEquals("SELECT x FROM a, b", normalize("SELECT x FROM a, b", NormalizationRule.ImplicitCommaJoin));
    assertEquals("SELECT x FROM a INNER JOIN b ON x = y WHERE id = 1",
        normalize("SELECT x FROM a, b WHERE id = 1 AND x = y", NormalizationRule.ImplicitInnerJoin));
    assertEquals("SELECT x FROM a CROSS JOIN b WHERE x = y",
        normalize("SELECT x FROM a, b WHERE x = y", NormalizationRule.ImplicitInnerJoin, NormalizationRule.ImplicitCrossJoin));
    assertEquals("SELECT 1 FROM a INNER JOIN b ON a.id = b.a_id INNER JOIN b AS c ON c.a_id = b.id",
        normalize("SELECT 1 FROM a, b, b c WHERE a.id = b.a_id AND c.a_id = b.id", NormalizationRule.ImplicitInnerJoin));
  }

  @Test
  void aliasesInGroupByAndOrderBy() throws Exception {
    assertEquals("SELECT x + 1 AS w FROM a GROUP BY x + 1 ORDER BY w",
        normalize("SELECT x + 1 AS w FROM a GROUP BY w ORDER BY w", NormalizationRule.ReplaceAliasInGroupBy));
    assertEquals("SELECT a.x AS w, COUNT(*) AS n FROM a GROUP BY w ORDER BY n DESC",
        normalize("SELECT a.x AS w, COUNT(*) AS n FROM a GROUP BY a.x ORDER BY COUNT(*) DESC",
            NormalizationRule.ReplaceByAliasInGroupBy, NormalizationRule.ReplaceByAliasInOrderBy));
  }

  @Test
  void functionsTheEngineDoesNotKnowAreSubstituted() throws Exception {
    assertEquals("SELECT CASE WHEN x IS NOT NULL THEN x ELSE 'n' END, CASE WHEN id > 1 THEN 'a' ELSE 'b' END AS i,"
        + " CURRENT_TIMESTAMP(), OCTET_LENGTH(x) AS LENGTH, DATE_FORMAT(x, '%Y'), TRUNC(id, 1), length(x) FROM a"
        + " WHERE id IN (SELECT CASE WHEN a_id IS NOT NULL THEN a_id WHEN id IS NOT NULL THEN id ELSE 0 END FROM b)",
        normalize("SELECT IFNULL(x, 'n'), IIF(id > 1, 'a', 'b') AS i, NOW(), LENGTH(x), STR_TO_DATE(x, '%Y'), truncate(id, 1),"
            + " length(x) FROM a WHERE id IN (SELECT COALESCE(a_id, id, 0) FROM b)", NormalizationRule.FunctionSubstitute));
    // MICROSECOND becomes EXTRACT, which on a literal is evaluated at once
    assertEquals("SELECT EXTRACT(MICROSECOND FROM x) AS m, 123456 AS c FROM a WHERE EXTRACT(MICROSECOND FROM x) > 0",
        normalize("SELECT MICROSECOND(x) AS m, MICROSECOND('2024-05-17 10:20:30.123456') AS c FROM a WHERE MICROSECOND(x) > 0",
            NormalizationRule.FunctionSubstitute));
  }

  @Test
  void distinctCountsAndConstantColumns() throws Exception {
    assertEquals("SELECT COUNT(*) AS n FROM (SELECT DISTINCT x FROM a WHERE id > 1 AND x IS NOT NULL) AS distinct_values",
        normalize("SELECT COUNT(DISTINCT x) AS n FROM a WHERE id > 1", NormalizationRule.Count_Distinct));
    assertEquals("SELECT 1 AS m, 1 AS c, SUM(2) AS s, COUNT(x) FROM a",
        normalize("SELECT MAX(1) AS m, COUNT(DISTINCT 5) AS c, SUM(2) s, COUNT(x) FROM a", NormalizationRule.ConstantColumn));
    assertEquals("SELECT 1 AS one, 'x'", normalize("SELECT 1 AS one, 'x' FROM a WHERE id = 1 ORDER BY 1 LIMIT 5",
        NormalizationRule.ConstantColumn));
  }

  @Test
  void conditionsKnownBeforeTheQueryRunsAreFolded() throws Exception {
    assertEquals("SELECT x FROM a WHERE id = 2", normalize("SELECT x FROM a WHERE 1 = 1 AND id = 2 OR 1 = 0",
        NormalizationRule.PredictTrue));
    assertEquals("SELECT x FROM a", normalize("SELECT x FROM a WHERE 'a' < 'b' OR id = 2", NormalizationRule.PredictTrue));
    assertEquals("SELECT x FROM a WHERE 1 = 0 HAVING 1 = 0",
        normalize("SELECT x FROM a WHERE NULL IS NOT NULL HAVING 2.0 >= 10", NormalizationRule.PredictTrue));
    assertEquals("SELECT x FROM a WHERE (id <> 1 OR x IS NOT NULL) AND id NOT IN (1, 2) AND NOT x LIKE 'a%' AND id > 3",
        normalize("SELECT x FROM a WHERE NOT (id = 1 AND x IS NULL) AND NOT id IN (1, 2) AND NOT x LIKE 'a%' AND NOT NOT id > 3",
            NormalizationRule.CriteriaWithNot));
  }

  @Test
  void dateMacrosBecomeRanges() throws Exception {
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
    assertEquals("SELECT 1 FROM a WHERE (d >= '" + today.minusDays(90) + " 00:00:00' AND d < '" + today + " 00:00:00')"
        + " OR d < '" + today + " 00:00:00' OR d >= '" + today.plusDays(7) + " 00:00:00'"
        + " OR d >= '" + sunday + " 00:00:00' OR d >= '" + today.plusDays(2) + " 00:00:00' OR d = next_n_days",
        normalize("SELECT 1 FROM a WHERE d = LAST_90_DAYS OR d <> NEXT_N_DAYS(7) OR d >= THIS_WEEK OR d > tomorrow OR d = next_n_days",
            NormalizationRule.Criteria));
  }

  @Test
  void columnsAreQualifiedOrReportedAmbiguousOrUnknown() throws Exception {
    assertEquals("SELECT a.x, b.y, s.k FROM a INNER JOIN b ON a.id = b.a_id, (SELECT 1 AS k) AS s ORDER BY x",
        normalize("SELECT x, y, k FROM a JOIN b ON a.id = a_id, (SELECT 1 AS k) s ORDER BY x", NormalizationRule.ResolveTableAlias));
    assertTrue(errors.isEmpty());
    normalize("SELECT id FROM a JOIN b ON a.id = b.a_id", NormalizationRule.ResolveTableAlias);
    normalize("SELECT z FROM a", NormalizationRule.ResolveTableAlias);
    assertEquals("Column 'id' is ambiguous.", errors.get(0).getMessage());
    assertEquals("Unknown column 'z'.", errors.get(1).getMessage());
    assertEquals("SELECT z FROM f(1) AS t", normalize("SELECT z FROM f(1) t", NormalizationRule.ResolveTableAlias));
    assertEquals(2, errors.size());
  }

  @Test
  void starsExpandIntoColumnsButPseudoColumns() throws Exception {
    assertEquals("SELECT a.id, a.x, b.id, b.y, b.a_id FROM a INNER JOIN b ON a.id = b.a_id",
        normalize("SELECT * FROM a JOIN b ON a.id = b.a_id", NormalizationRule.ExpandAsterisk));
    assertEquals("SELECT s.id, s.x, s.k FROM (SELECT a.id, a.x, 2 AS k FROM a) AS s WHERE k > 1 UNION SELECT b.id, b.y, b.a_id FROM b",
        normalize("SELECT * FROM (SELECT a.*, 2 AS k FROM a) s WHERE k > 1 UNION SELECT * FROM b", NormalizationRule.ExpandAsterisk));
  }

  @Test
  void anOrInAnInnerJoinStaysInItsOnCondition() throws Exception {
    assertEquals("SELECT x FROM a INNER JOIN b ON a.id = b.a_id OR b.y = 'k'",
        normalize("SELECT x FROM a JOIN b ON a.id = b.a_id OR b.y = 'k'", NormalizationRule.CriteriaInJoin));
  }

  @Test
  void joinsAreReshaped() throws Exception {
    assertEquals("SELECT x FROM a INNER JOIN b ON a.id = b.a_id INNER JOIN b AS c ON c.id = b.id INNER JOIN b AS d ON d.id = c.id"
        + " WHERE b.y = 'k' AND d.y = 'm'",
        normalize("SELECT x FROM a JOIN b ON a.id = b.a_id AND b.y = 'k' JOIN b c ON c.id = b.id JOIN b d ON d.id = c.id AND d.y = 'm'",
            NormalizationRule.CriteriaInJoin));
    assertEquals("SELECT x FROM a LEFT JOIN b ON a.id = b.a_id WHERE x = 1",
        normalize("SELECT x FROM a LEFT JOIN b ON a.id = b.a_id WHERE x = 1", NormalizationRule.CriteriaInJoin));
    assertEquals("SELECT x FROM a INNER JOIN b ON a.id = b.a_id INNER JOIN c ON c.i = a.id",
        normalize("SELECT x FROM (a JOIN b ON a.id = b.a_id) JOIN c ON c.i = a.id", NormalizationRule.NestedJoin));
    assertEquals("SELECT x FROM b LEFT JOIN a ON a.id = b.a_id", normalize("SELECT x FROM a RIGHT JOIN b ON a.id = b.a_id",
        NormalizationRule.RightJoin));
    assertEquals("SELECT x FROM c LEFT JOIN (a INNER JOIN b ON a.id = b.a_id) ON c.i = a.id",
        normalize("SELECT x FROM a JOIN b ON a.id = b.a_id RIGHT JOIN c ON c.i = a.id", NormalizationRule.RightJoin));
  }

  @Test
  void distinctConcatAndTheRulesThatAreOff() throws Exception {
    assertEquals("SELECT x, y AS w FROM a GROUP BY x, y", normalize("SELECT DISTINCT x, y AS w FROM a", NormalizationRule.Distinct));
    assertEquals("SELECT DISTINCT COUNT(x) FROM a", normalize("SELECT DISTINCT COUNT(x) FROM a", NormalizationRule.Distinct));
    assertEquals("SELECT CONCAT(x, '-', y, z) AS c FROM a",
        normalize("SELECT CONCAT(CONCAT(x, '-'), CONCAT(y, z)) AS c FROM a", NormalizationRule.ConcatFlatten));
    assertEquals("SELECT DISTINCT x FROM a, b", normalize("SELECT DISTINCT x FROM a, b"));
    assertEquals("INSERT INTO t (a) VALUES (NOW())", normalize("INSERT INTO t (a) VALUES (NOW())", NormalizationRule.FunctionSubstitute));
  }

  @Test
  void visitorsFindTheTablesAndPartsOfAStatement() throws Exception {
    QueryRequest request = QueryRequest.parse("SELECT x FROM a JOIN b ON a.id = b.a_id, (SELECT 1 FROM c) s"
        + " WHERE EXISTS (SELECT 1 FROM d) AND x IN (SELECT y FROM A)");
    assertArrayEquals(new String[] { "a", "b", "c", "d" }, new TableNameCollector(request).getTableNames());
    ExpressionFlagScanner flags = new ExpressionFlagScanner();
    request.getStatement().accept(flags);
    assertTrue(flags.isSourceHolderFound());
    assertTrue(flags.isBetweenFound());
    assertTrue(flags.isNestedFound());
    InformationSchemaFilter filter = new InformationSchemaFilter();
    QueryRequest.parse("SELECT * FROM INFORMATION_SCHEMA.COLUMNS c JOIN (SELECT 1 FROM INFORMATION_SCHEMA.TABLES) t ON 1 = 1"
        + " WHERE TABLE_NAME = 'x' AND TABLE_SCHEMA = 'y'").getStatement().accept(filter);
    assertTrue(filter.isComplete());
    assertEquals("x", filter.getTableName().getValue());
  }

  @Test
  void generatedColumnsAreFilteredFromTheSelectList() throws Exception {
    QueryRequest request = QueryRequest.parse("SELECT 1, 'a' FROM b");
    new ColumnListFilter(request, false, SCHEMA).rewriteRequest(request);
    assertEquals("SELECT b.id FROM b", request.getStatement().toString());
    QueryRequest none = QueryRequest.parse("SELECT 1 FROM b");
    new ColumnListFilter(none, false, null).rewriteRequest(none);
    assertEquals("SELECT 1 AS COLUMN0 FROM b", none.getStatement().toString());
  }
}
