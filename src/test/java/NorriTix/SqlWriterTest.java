package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class SqlWriterTest {
  private static final SqlDialectBase BASE = new SqlDialectBase();

  /**
   * The statement as the dialect writes it; writing what it wrote parses back to the same text.
   */
  private static String write(SqlDialectBase dialect, String sql) throws Exception {
    String text = dialect.formatStatement(dialect.parse(sql));
    assertEquals(text, dialect.formatStatement(dialect.parse(text)));
    return text;
  }

  @Test
  void writesStatementsBackAsSql() throws Exception {
    assertEquals("SELECT DISTINCT t1.a, t2.[from] AS f FROM s.t1 INNER JOIN t2 ON t1.id = t2.id LEFT JOIN t3 ON t3.x = t2.x"
        + " WHERE (a = 1 OR b <> 'it''s') AND c IN (1, 2) ORDER BY a DESC NULLS LAST LIMIT 5",
        write(BASE, "select distinct t1.a, t2.[from] f from s.t1 join t2 on t1.id = t2.id left outer join t3 on t3.x = t2.x"
            + " where (a = 1 or b != 'it''s') and c in (1,2) order by a desc nulls last limit 5"));
    assertEquals("SELECT a FROM t UNION ALL (SELECT a FROM u ORDER BY a LIMIT 1) ORDER BY a",
        write(BASE, "SELECT a FROM t UNION ALL (SELECT a FROM u ORDER BY a LIMIT 1) ORDER BY a"));
    assertEquals("INSERT INTO t (a, [b c]) VALUES (1, 'x'), (?, @p)", write(BASE, "INSERT INTO t (a, [b c]) VALUES (1, 'x'), (?, @p)"));
    assertEquals("UPDATE t SET a = a + 1 WHERE b IS NULL", write(BASE, "UPDATE t SET a = a + 1 WHERE b IS NULL"));
    assertEquals("EXEC p(@a = 1, @b = 'x')", write(BASE, "EXEC p @a = 1, @b = 'x'"));
    assertEquals("CREATE TABLE t (id INT NOT NULL PRIMARY KEY, amount DECIMAL(10,2))",
        write(BASE, "CREATE TABLE t (id INT NOT NULL PRIMARY KEY, amount DECIMAL(10, 2))"));
    assertEquals("ALTER TABLE t ADD c VARCHAR(10)", write(BASE, "ALTER TABLE t ADD COLUMN c VARCHAR(10)"));
    assertEquals("ALTER TABLE t DROP COLUMN c CASCADE", write(BASE, "ALTER TABLE t DROP c CASCADE"));
    assertEquals("ALTER TABLE t DROP CONSTRAINT pk", write(BASE, "ALTER TABLE t DROP CONSTRAINT pk"));
  }

  @Test
  void expressionsKeepTheirMeaningWhenWritten() throws Exception {
    assertEquals("SELECT (a + b) * c, a - (b - c), a - b - c, -(a + 1) AS n, NOT (a = 1 AND b = 2),"
        + " CAST(a AS VARCHAR(10)), EXTRACT(YEAR FROM d), COUNT(DISTINCT a), COUNT(*), (SELECT MAX(a) FROM t) AS m FROM t",
        write(BASE, "SELECT (a + b) * c, a - (b - c), (a - b) - c, -(a + 1) n, NOT (a = 1 AND b = 2), CAST(a AS VARCHAR(10)),"
            + " EXTRACT(year FROM d), COUNT(DISTINCT a), COUNT(*), (SELECT MAX(a) FROM t) m FROM t"));
  }

  @Test
  void theSqliteDialectWritesItsOwnWay() throws Exception {
    NativeSqliteDialect sqlite = new NativeSqliteDialect();
    assertEquals("ALTER TABLE t ADD c INTEGER", write(sqlite, "ALTER TABLE t ADD c INTEGER"));
    assertTrue(assertThrows(RSBException.class, () -> sqlite.parse("ALTER TABLE t DROP c")).getMessage().contains("drop column"));
    assertTrue(assertThrows(RSBException.class, () -> sqlite.formatStatement(BASE.parse("ALTER TABLE t ALTER c INT")))
        .getMessage().contains("alter column"));
    assertEquals("it''s", sqlite.escapeQuoted("it's", "'", "'"));
    assertEquals("a\"\"b", sqlite.escapeQuoted("a\"b", null, "'"));
    ColumnDefList args = new ColumnDefList();
    args.add(new AliasedExpr("my col"));
    FunctionCall negate = new FunctionCall("NEGATE", args);
    assertEquals("-(\"my col\")", sqlite.formatExpression(negate));
    assertEquals("-([my col])", BASE.formatExpression(negate));
  }

  @Test
  void theMysqlDialectWritesAccountStatements() throws Exception {
    SqlDialectBase mysql = SqlStatementParser.getInstance();
    assertEquals("CREATE DATABASE IF NOT EXISTS `my db`", write(mysql, "CREATE DATABASE IF NOT EXISTS `my db`"));
    assertEquals("CREATE USER 'u'@'h' IDENTIFIED BY 'p''w'", write(mysql, "CREATE USER u@h IDENTIFIED BY 'p''w'"));
    assertEquals("ALTER USER IF EXISTS 'u'@'%' IDENTIFIED BY 'x'", write(mysql, "ALTER USER IF EXISTS 'u' IDENTIFIED BY 'x'"));
    assertEquals("ALTER DATABASE d CHARACTER SET utf8", write(mysql, "ALTER DATABASE d CHARACTER SET utf8"));
    assertEquals("SELECT a FROM t", write(mysql, "SELECT a FROM t"));
  }
}
