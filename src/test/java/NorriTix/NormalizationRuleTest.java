package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules RuleNormalizer adds for the alias, operation, criteria, subquery and join options.
 */
class NormalizationRuleTest {
  /**
   * Tables a (id, x) and b (id, y, a_id); the id columns are keys.
   */
  private static final SchemaProvider SCHEMA = new LocalViewSchema(null, null) {
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) {
      return table.equalsIgnoreCase("a")
          ? new ColumnInfo[] { column("id", true), column("x", false) }
          : new ColumnInfo[] { column("id", true), column("y", false), column("a_id", false) };
    }
  };

  private final List<Exception> errors = new ArrayList<Exception>();

  private static ColumnInfo column(String name, boolean key) {
    return new ColumnInfo(-1, "", "", "", name, 4, 0, 0, 1, false, true, false, key, false, false, true, null, null, null);
  }

  private String normalize(String sql, NormalizationRule... rules) throws Exception {
    BaseStatement statement = QueryRequest.parse(sql).getStatement();
    new RuleNormalizer(new QueryOptions(rules), SCHEMA, errors).normalize(statement);
    return statement.toString();
  }

  @AfterEach
  void noErrors() {
    assertTrue(errors.isEmpty(), errors.toString());
  }

  @Test
  void selectListItemsGetNamesAndUniqueNames() throws Exception {
    assertEquals("SELECT x, COUNT(*) AS COLUMN1, 1 AS COLUMN2, x + 1 AS s FROM a",
        normalize("SELECT x, COUNT(*), 1, x + 1 AS s FROM a", NormalizationRule.AnonymousAlias));
    assertEquals("SELECT x, CASE WHEN x IS NOT NULL THEN x ELSE 'n' END AS [COALESCE(x, 'n')], x + 1 AS [x + 1], 2 FROM a",
        normalize("SELECT x, COALESCE(x, 'n'), x + 1, 2 FROM a", NormalizationRule.FormulaAlias, NormalizationRule.FunctionSubstitute));
    String duplicates = "SELECT a.id, b.id, x AS ID, y AS v, x AS v FROM a JOIN b ON a.id = b.a_id";
    assertEquals("SELECT a.id, b.id AS id1, x AS ID2, y AS v, x AS v1 FROM a INNER JOIN b ON a.id = b.a_id",
        normalize(duplicates, NormalizationRule.UniqueAlias));
    assertEquals("SELECT a.id, b.id, x AS ID1, y AS v, x AS v1 FROM a INNER JOIN b ON a.id = b.a_id",
        normalize(duplicates, NormalizationRule.FixUniqueAlias));
  }

  @Test
  void operationsOnLiteralsAreWorkedOutAndNestedOnesWrapped() throws Exception {
    assertEquals("SELECT x * 5 AS p, 'ab', 7 / 2, x + 1 FROM a WHERE id > 6",
        normalize("SELECT x * (2 + 3) AS p, 'a' || 'b', 7 / 2, x + 1 FROM a WHERE id > 10 - 4", NormalizationRule.OperationExpression));
    assertEquals("SELECT (x + (id * 2)) - 1 FROM a WHERE id * 2 > x",
        normalize("SELECT x + id * 2 - 1 FROM a WHERE id * 2 > x", NormalizationRule.WrapSubExpr));
  }

  @Test
  void criteriaAreMinimizedAndSubqueryTestsPutInTheirInForm() throws Exception {
    assertEquals("SELECT x FROM a INNER JOIN b ON a.id = b.a_id WHERE id = 1 AND x = 'a'",
        normalize("SELECT x FROM a JOIN b ON a.id = b.a_id AND 1 = 1 WHERE id = 1 AND 1 = 1 AND id = 1 AND (x = 'a' OR 1 = 0 OR x = 'a')",
            NormalizationRule.MinimizeCriteria));
    assertEquals("SELECT x FROM a WHERE id IN (SELECT a_id FROM b) AND id NOT IN (SELECT id FROM b)"
        + " AND id NOT IN (SELECT a_id FROM b) AND id > SOME (SELECT a_id FROM b)",
        normalize("SELECT x FROM a WHERE id = ANY (SELECT a_id FROM b) AND id <> ALL (SELECT id FROM b)"
            + " AND NOT id IN (SELECT a_id FROM b) AND id > SOME (SELECT a_id FROM b)", NormalizationRule.CriteriaWithSubQuery));
  }

  @Test
  void inAndExistsSubqueriesBecomeSemiAndAntiJoins() throws Exception {
    assertEquals("SELECT x FROM a LEFT SEMI JOIN b ON b.y > 1 AND a.id = b.a_id WHERE x = 'k'",
        normalize("SELECT x FROM a WHERE id = SOME (SELECT a_id FROM b WHERE y > 1) AND x = 'k'",
            NormalizationRule.CriteriaWithSubQuery, NormalizationRule.SemiAntiJoinIN));
    assertEquals("SELECT x FROM a LEFT ANTI JOIN b ON a.id = b.a_id OR a.id IS NULL OR b.a_id IS NULL",
        normalize("SELECT x FROM a WHERE id NOT IN (SELECT a_id FROM b)", NormalizationRule.SemiAntiJoinIN));
    for (String stays : new String[] { "SELECT x FROM a WHERE id IN (SELECT a_id FROM b) OR x = 'k'",
        "SELECT x FROM a WHERE id IN (SELECT MAX(a_id) FROM b)", "SELECT y FROM b WHERE id IN (SELECT a_id FROM b)",
        "SELECT x FROM a WHERE id IN (SELECT a_id FROM b WHERE y = x)" }) {
      assertEquals(stays, normalize(stays, NormalizationRule.SemiAntiJoinIN));
    }
    assertEquals("SELECT x FROM a LEFT SEMI JOIN b ON b.a_id = a.id LEFT ANTI JOIN b AS c ON c.y = a.x",
        normalize("SELECT x FROM a WHERE EXISTS (SELECT 1 FROM b WHERE a_id = a.id) AND NOT EXISTS (SELECT * FROM b c WHERE c.y = a.x)",
            NormalizationRule.SemiAntiJoinEXISTS));
    String counted = "SELECT x FROM a WHERE EXISTS (SELECT COUNT(*) FROM b WHERE a_id = a.id)";
    assertEquals(counted, normalize(counted, NormalizationRule.SemiAntiJoinEXISTS));
  }

  @Test
  void joinsAndQueriesInTheFromClause() throws Exception {
    assertEquals("SELECT x FROM a INNER JOIN b ON a.id = b.a_id WHERE x = 'k' AND b.y > a.x",
        normalize("SELECT x FROM a JOIN b ON a.id = b.a_id AND b.y > a.x WHERE x = 'k'", NormalizationRule.EquiInnerJoin));
    String outer = "SELECT x FROM a LEFT JOIN b ON a.id = b.a_id AND b.y > 1";
    assertEquals(outer, normalize(outer, NormalizationRule.EquiInnerJoin));
    assertEquals("SELECT s.y FROM a INNER JOIN b AS s ON a.id = s.a_id WHERE s.y > 1 AND s.a_id > 0",
        normalize("SELECT s.y FROM a JOIN (SELECT * FROM b WHERE b.y > 1 AND a_id > 0) s ON a.id = s.a_id",
            NormalizationRule.TableExprWithQuery));
    assertEquals("SELECT s.y FROM a LEFT JOIN b AS s ON a.id = s.a_id LEFT JOIN (SELECT * FROM b WHERE y > 1) AS t ON 1 = 1",
        normalize("SELECT s.y FROM a LEFT JOIN (SELECT * FROM b) s ON a.id = s.a_id LEFT JOIN (SELECT * FROM b WHERE y > 1) t ON 1 = 1",
            NormalizationRule.TableExprWithQuery));
    assertEquals("SELECT a.x FROM (SELECT x FROM a) AS a, (SELECT 1 AS k) AS subquery"
        + " WHERE EXISTS (SELECT 1 FROM (SELECT y FROM b) AS b INNER JOIN (SELECT y FROM b) AS b1 ON 1 = 1)",
        normalize("SELECT a.x FROM (SELECT x FROM a), (SELECT 1 AS k) WHERE EXISTS (SELECT 1 FROM (SELECT y FROM b) JOIN (SELECT y FROM b) ON 1 = 1)",
            NormalizationRule.AppendNestedQueryTableName));
  }

  @Test
  void distinctOnAKeyAndStringsInOrderBy() throws Exception {
    assertEquals("SELECT a.id, x FROM a", normalize("SELECT DISTINCT a.id, x FROM a", NormalizationRule.RemoveDistinctIfColumnUnique));
    assertEquals("SELECT DISTINCT x FROM a", normalize("SELECT DISTINCT x FROM a", NormalizationRule.RemoveDistinctIfColumnUnique));
    assertEquals("SELECT DISTINCT b.id FROM a INNER JOIN b ON a.id = b.a_id",
        normalize("SELECT DISTINCT b.id FROM a JOIN b ON a.id = b.a_id", NormalizationRule.RemoveDistinctIfColumnUnique));
    assertEquals("SELECT x + 1 AS v, y FROM b ORDER BY x + 1 DESC, y, 'z'",
        normalize("SELECT x + 1 AS v, y FROM b ORDER BY 'v' DESC, 'Y', 'z'", NormalizationRule.StrExprOrderBy,
            NormalizationRule.ReplaceAliasInOrderBy));
  }
}
