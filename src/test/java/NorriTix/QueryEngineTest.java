package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the engine evaluates queries by, over the tables of SelectQueryTest, behind the licence
 * check.
 */
class QueryEngineTest {
  /** A SQL function of the test, registered the way the SQL functions plug in: upper case of its argument. */
  public static class Upper implements ResourceProvider {
    private final FunctionCall call;

    public Upper(FunctionCall call) {
      this.call = call;
    }

    public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
      Object v = req.evaluate((AbstractKeyParameter) call.getArguments().get(0), row);
      return v == null ? null : v.toString().toUpperCase();
    }

    public ResponseInfo describe(RequestContext context) {
      return new ResponseInfo(Types.VARCHAR, 2000, 2000, 0);
    }

    public BaseFunction createRequest(RequestContext req) {
      return null;
    }

    public boolean isReady() {
      return true;
    }
  }

  static String rows(Connection c, String sql, Object... parameters) throws Exception {
    return BehindLicence.rows(BehindLicence.query(c, sql, parameters));
  }

  static String error(Connection c, String sql, Object... parameters) {
    return assertThrows(SQLException.class, () -> BehindLicence.query(c, sql, parameters)).getMessage();
  }

  @Test
  void conditionsFollowThreeValuedLogic(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      assertEquals("Ada;Cy;Di", rows(c, "SELECT name FROM people WHERE age > 30 OR age IS NULL ORDER BY id"));
      assertEquals("Bob", rows(c, "SELECT name FROM people WHERE NOT (age > 30)"));
      assertEquals("", rows(c, "SELECT name FROM people WHERE age NOT IN (25, NULL)"));
      assertEquals("Bob;Di", rows(c, "SELECT name FROM people WHERE name LIKE '_o%' OR city LIKE 'rom%' ORDER BY 1"));
      assertEquals("Ada;Bob", rows(c, "SELECT name FROM people WHERE age BETWEEN ? AND ? ORDER BY 1", 25, 36));
    }
  }

  @Test
  void expressionsKeepTheTypesOfTheirOperands(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      assertEquals("Ada-London|72|3|3.6|old|36;Bob-Paris|50|2|2.5|young|25", rows(c, "SELECT name || '-' || city, age * 2, age / 10, "
          + "age / 10.0, CASE WHEN age > 30 THEN 'old' ELSE 'young' END, CAST(age AS VARCHAR) FROM people WHERE id <= 2 ORDER BY id"));
      java.sql.ResultSetMetaData md = BehindLicence.query(c, "SELECT age / 10, age / 10.0, CAST(age AS VARCHAR) FROM people").getMetaData();
      assertEquals(Types.INTEGER + "|" + Types.DOUBLE + "|" + Types.VARCHAR, md.getColumnType(1) + "|" + md.getColumnType(2) + "|" + md.getColumnType(3));
      assertEquals("Division by zero.", error(c, "SELECT 1 / 0"));
    }
  }

  @Test
  void joinsAndSubqueries(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      assertEquals("Ada|10;Ada|11;Bob|12;Cy|null;Di|null",
          rows(c, "SELECT p.name, o.oid FROM orders o RIGHT JOIN people p ON p.id = o.pid ORDER BY p.id, o.oid"));
      assertEquals("12", rows(c, "SELECT COUNT(*) FROM people CROSS JOIN orders"));
      assertEquals("Ada;Bob", rows(c, "SELECT name FROM people WHERE id IN (SELECT pid FROM orders) ORDER BY name"));
      assertEquals("Bob", rows(c, "SELECT name FROM people p WHERE EXISTS (SELECT 1 FROM orders o WHERE o.pid = p.id AND o.amount > 6)"));
      assertEquals("Ada|2;Bob|1;Cy|0;Di|0",
          rows(c, "SELECT name, (SELECT COUNT(*) FROM orders o WHERE o.pid = p.id) AS n FROM people p ORDER BY n DESC, name"));
      assertEquals("London|2", rows(c, "SELECT t.c, t.n FROM (SELECT city AS c, COUNT(*) AS n FROM people GROUP BY city) t WHERE t.n > 1"));
      assertEquals("The column [name] is ambiguous.", error(c, "SELECT name FROM people a JOIN people b ON a.id = b.id"));
    }
  }

  @Test
  void groupsOrdersAndDistincts(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      assertEquals("London|36|41|38.5|1", rows(c, "SELECT city, MIN(age), MAX(age), AVG(age), COUNT(DISTINCT city) FROM people "
          + "GROUP BY 1 HAVING MAX(age) > 30 ORDER BY 1"));
      assertEquals("41;36;25;null", rows(c, "SELECT age FROM people ORDER BY age DESC NULLS LAST"));
      assertEquals("Di;Cy;Ada;Ada;Bob", rows(c, "SELECT p.name FROM orders o RIGHT JOIN people p ON p.id = o.pid ORDER BY o.oid NULLS FIRST, p.name DESC"));
      assertEquals("null;25;36;41", rows(c, "SELECT age FROM people ORDER BY age"));
      assertEquals("Rome;Paris;London", rows(c, "SELECT DISTINCT city FROM people ORDER BY city DESC"));
    }
  }

  @Test
  void tableScriptsTakeWhereValuesAsInputs(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      Files.write(new File(dir, "echo.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
          + "<api:set attr=\"out.kind\" value=\"[_input.kind]\"/><api:set attr=\"out.note\" value=\"seen\"/><api:push item=\"out\"/>"
          + "</api:script>").getBytes(StandardCharsets.UTF_8));
      assertEquals("x|seen", rows(c, "SELECT * FROM echo WHERE kind = ?", "x"));
    }
  }

  @Test
  void reportsWhatItCannotRun(@TempDir File dir) throws Exception {
    try (Connection c = SelectQueryTest.open(dir)) {
      assertEquals("The column [nope] does not exist.", error(c, "SELECT nope FROM people"));
      assertEquals("The function [NOPE] is not supported.", error(c, "SELECT NOPE(name) FROM people"));
      RequestContext.FUNCTIONS.put("UPPER", Upper.class);
      try {
        assertEquals("ADA|ADA|12", rows(c, "SELECT UPPER(name) AS n, UPPER(name) FROM people WHERE UPPER(city) = 'LONDON' ORDER BY 1 LIMIT 1")
            + "|" + BehindLicence.query(c, "SELECT UPPER(name) FROM people").getMetaData().getColumnType(1));
      } finally {
        RequestContext.FUNCTIONS.remove("UPPER");
      }
      assertEquals("Queries combined using a UNION operator must have an equal number of expressions in their target lists",
          error(c, "SELECT name FROM people UNION SELECT city, id FROM people"));
      assertEquals("No value is given for parameter 2.", error(c, "SELECT name FROM people WHERE id = ? AND age > ?", 1));
      assertEquals("The statement [INSERT INTO people (id) VALUES (5)] is not supported.", error(c, "INSERT INTO people (id) VALUES (5)"));
    }
  }
}
