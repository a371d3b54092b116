package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class SqlParserTest {
  private static BaseStatement parse(String sql) throws Exception {
    return QueryRequest.parse(sql).getStatement();
  }

  private static BaseStatement mysql(String sql) throws Exception {
    return SqlStatementParser.getInstance().parse(sql);
  }

  @Test
  void parsesTheStatementsTheDriverAccepts() throws Exception {
    SelectListSource select = (SelectListSource) parse(
        "SELECT a, t.b AS x, COUNT(*) n FROM t WHERE a = 1 AND b LIKE 'x%' GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC LIMIT 10 OFFSET 5");
    assertEquals(3, select.getColumns().size());
    assertEquals("x", ((AliasedExpr) select.getColumns().get(1)).getAlias());
    assertEquals("t", ((AliasedExpr) select.getColumns().get(1)).getParent().getAlias());
    assertEquals("n", ((FunctionCall) select.getColumns().get(2)).getAlias());
    assertEquals("t", select.getFrom().getTableName());
    assertEquals(LogicalOperator.And, ((CompositeCondition) select.getWhere()).getOperator());
    assertEquals(SortDirection.Desc, select.getOrderBy().get(0).getDirection());
    assertEquals("10", select.getLimit().evaluateValue().getValue());
    assertEquals(OperationType.INSERT, QueryRequest.parse("INSERT INTO t (a, b) VALUES (1, ?)").getType());
    assertEquals(OperationType.UPSERT, QueryRequest.parse("UPSERT INTO t (a) SELECT a FROM u").getType());
    assertEquals(OperationType.UPDATE, QueryRequest.parse("UPDATE t SET a = a + 1 WHERE b = 2").getType());
    assertEquals(OperationType.DELETE, QueryRequest.parse("DELETE FROM t WHERE a < 0").getType());
    assertEquals(OperationType.CALL, QueryRequest.parse("EXEC p @a = 1").getType());
    assertTrue(parse("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20))") instanceof CreateTableCommand);
    assertEquals("CREATE LOCAL VIEW v AS SELECT a FROM t", parse("CREATE LOCAL VIEW v AS SELECT a FROM t").toString());
    assertEquals("LOCAL VIEW", ((DropStatement) parse("DROP LOCAL VIEW IF EXISTS v")).getObjectType());
    assertTrue(parse("ALTER TABLE t DROP COLUMN c") instanceof AlterTableStatement);
    assertTrue(parse("LOADFOLDER INTO t WITH (OnModified = 'UPSERT')") instanceof LoadFolderStatement);
    assertEquals(OperationType.CACHE, QueryRequest.parse("CACHE SELECT * FROM t").getType());
    assertEquals("SELECT a FROM t", QueryRequest.parse("MEMORYQUERY SELECT a FROM t").getStatement().getText());
    assertTrue(mysql("SHOW TABLES") instanceof ShowStatement);
    assertTrue(mysql("USE db") instanceof UseStatement);
    assertEquals("MYSQL_SYSTEM_VARIABLE", ((FunctionCall) ((SelectListSource) mysql("SELECT @@version")).getColumns().get(0)).getName());
  }

  @Test
  void expressionsBindAsSqlDoes() throws Exception {
    Condition where = ((SelectListSource) parse("SELECT 1 FROM t WHERE NOT a = 1 OR b = 2 AND c = 3")).getWhere();
    CompositeCondition or = (CompositeCondition) where;
    assertEquals(LogicalOperator.Or, or.getOperator());
    assertTrue(or.getLeft() instanceof NotCondition);
    assertEquals(LogicalOperator.And, ((CompositeCondition) or.getRight()).getOperator());
    CastExpr sum = (CastExpr) ((SelectListSource) parse("SELECT a + b * c - d s FROM t")).getColumns().get(0);
    BinaryExpr minus = (BinaryExpr) sum.getExpression();
    assertEquals(OperatorType.MINUS, minus.getOperator());
    assertEquals(OperatorType.MULTIPLY, ((BinaryExpr) ((BinaryExpr) minus.getLeft()).getRight()).getOperator());
    assertEquals("s", sum.getAlias());
    assertEquals("-5", ((NamedExpression) ((SelectListSource) parse("SELECT -5")).getColumns().get(0)).getValue().evaluateValue().getValue());
  }

  @Test
  void predicatesAndSubqueries() throws Exception {
    SelectListSource s = (SelectListSource) parse("SELECT (SELECT MAX(b) FROM u) m FROM t WHERE a IN (1, 2) AND b NOT IN (SELECT b FROM u)"
        + " AND EXISTS (SELECT 1 FROM v) AND c IS NOT NULL AND d BETWEEN 1 AND 5 AND e > ALL (SELECT e FROM w) AND f NOT LIKE 'a!%' ESCAPE '!'");
    assertTrue(((CastExpr) s.getColumns().get(0)).getExpression() instanceof StreamKeyParameter);
    String where = s.getWhere().toString();
    assertEquals("a IN (1, 2) AND b NOT IN (SELECT b FROM u) AND EXISTS (SELECT 1 FROM v) AND c IS NOT NULL AND d >= 1 AND d <= 5"
        + " AND e > ALL (SELECT e FROM w) AND NOT f LIKE 'a!%' ESCAPE '!'", where);
    assertTrue(((CompositeCondition) s.getWhere()).getRight() instanceof NotCondition);
    // a parenthesis that opens with a subquery and goes on past it is an expression
    assertEquals("a > (SELECT MAX(b) FROM u) + 1 AND a IN ((SELECT MIN(b) FROM u) + 2, 9)",
        ((SelectListSource) parse("SELECT a FROM t WHERE a > ((SELECT MAX(b) FROM u) + 1) AND a IN ((SELECT MIN(b) FROM u) + 2, 9)")).getWhere().toString());
    assertEquals("CASE WHEN a > 1 THEN 'y' ELSE 'n' END",
        ((SelectListSource) parse("SELECT CASE WHEN a > 1 THEN 'y' ELSE 'n' END FROM t")).getColumns().get(0).toString());
  }

  @Test
  void joinsHangOnTheFirstSourceAndCommasKeepSourcesApart() throws Exception {
    SelectListSource s = (SelectListSource) parse(
        "SELECT * FROM a JOIN b ON a.id = b.id LEFT OUTER JOIN c USING (id) CROSS JOIN d NATURAL JOIN e, f, (SELECT 1 x) s, (g JOIN h ON g.i = h.i)");
    ColumnDefList<SelectStatement> joins = s.getJoins();
    assertEquals(4, joins.size());
    assertEquals(JoinType.INNER, joins.get(0).getJoinType());
    assertEquals("b", joins.get(0).getTable().getTableName());
    assertEquals(JoinType.LEFT, joins.get(1).getJoinType());
    assertEquals("id", joins.get(1).getUsing().get(0));
    assertNull(joins.get(2).getCondition());
    assertEquals(JoinType.NATURAL, joins.get(3).getJoinType());
    assertTrue(joins.get(3).isNatural());
    assertEquals(4, s.getTables().size());
    assertTrue(s.getTables().get(2).isSubquery());
    assertEquals("s", s.getTables().get(2).getAlias());
    assertTrue(s.getTables().get(3).isNested());
  }

  @Test
  void dataStatementsKeepTheirParts() throws Exception {
    InsertCommand insert = (InsertCommand) parse("INSERT INTO s.t (a, b) VALUES (1, ?), (2, @p)");
    assertEquals("s", insert.getTable().getSchema());
    assertEquals(2, insert.getValues().size());
    assertEquals(2, insert.getParameters().size());
    assertEquals("@p", insert.getParameters().get(1).getParameterName());
    assertTrue(((InsertCommand) parse("INSERT INTO t SELECT a FROM u")).getQuery() instanceof SelectListSource);
    ExistsSubquery update = (ExistsSubquery) parse("UPDATE t SET a = 1, b = b || 'x' WHERE c = 3");
    assertEquals("b", ((AliasedExpr) update.getColumns().get(1)).getColumnName());
    assertTrue(((AliasedExpr) update.getColumns().get(1)).getParentItem() instanceof BinaryExpr);
    assertEquals("c = 3", update.getCriteria().toString());
    ParsedStatement call = (ParsedStatement) parse("CALL db.p (?, 'x')");
    assertEquals("db", call.getTable().getSchema());
    assertEquals(2, call.getColumns().size());
  }

  @Test
  void loadFolderOptions() throws Exception {
    LoadFolderStatement load = (LoadFolderStatement) parse("LOADFOLDER INTO t WITH (OnModified = 'APPEND', Projection = 'src AS fld')");
    assertEquals("t", load.getTableName());
    assertEquals("src", load.getProjection().get(0).getName());
    assertEquals("fld", load.getProjection().get(0).getAlias());
    assertEquals("Projection", load.getOptions().get(1).getName());
    RSBException wrong = assertThrows(RSBException.class, () -> parse("LOADFOLDER WITH (OnModified = 'append')"));
    assertTrue(wrong.getMessage().contains("Wrong value for OnModified: 'append'"));
    assertThrows(RSBException.class, () -> parse("LOADFOLDER WITH (OnError = 'x')"));
  }

  @Test
  void mysqlFormsTheStatementParserAdds() throws Exception {
    assertEquals("SHOW FULL TABLES FROM db LIKE 'a%'", mysql("SHOW FULL TABLES FROM db LIKE 'a%'").toString());
    assertEquals("DESCRIBE t", mysql("DESCRIBE t").toString());
    assertEquals("SET NAMES 'utf8', autocommit = 1", mysql("SET NAMES utf8, autocommit = 1").toString());
    assertEquals("db", ((UseStatement) mysql("USE db")).getDatabase());
    FunctionCall session = (FunctionCall) ((SelectListSource) mysql("SELECT @@SESSION.autocommit")).getColumns().get(0);
    assertEquals("autocommit", ((ColumnRef) session.getArguments().get(0)).evaluateValue().getValue());
    assertEquals("SESSION", ((ColumnRef) session.getArguments().get(1)).evaluateValue().getValue());
    FunctionCall position = (FunctionCall) ((SelectListSource) mysql("SELECT POSITION('a' IN name) FROM t")).getColumns().get(0);
    assertEquals("POSITION", position.getName());
    assertEquals(2, position.getArguments().size());
    assertEquals("UPDATE t SET a = 1", mysql("UPDATE t SET a = 1 LIMIT 5").toString());
    assertEquals("DELETE FROM t", mysql("DELETE FROM t LIMIT 3").toString());
    assertEquals("CREATE USER 'bob'@'%' IDENTIFIED BY 'pw'",
        SqlStatementParser.getInstance().formatStatement(mysql("CREATE USER bob IDENTIFIED BY 'pw'")));
    assertEquals("GRANT SELECT, INSERT ON db.* TO 'bob'@'localhost'", mysql("GRANT select, insert ON db.* TO 'bob'@'localhost'").toString());
    assertEquals("DATABASE", ((DropStatement) mysql("DROP DATABASE x")).getObjectType());
    assertTrue(mysql("COMMIT") instanceof TransactionStatement);
    assertTrue(mysql("/*!40101 SET NAMES utf8 */") instanceof CommentStatement);
    assertTrue(mysql("DROP TABLE t") instanceof DropStatement);
  }

  @Test
  void aSyntaxErrorReportsWhereItIs() {
    RSBException ex = assertThrows(RSBException.class, () -> parse("SELECT a,\n  b FROM t WHERE a = = 1"));
    assertEquals("Syntax error at line 2, column 22 near '=': Expected an expression.", ex.getMessage());
    assertTrue(assertThrows(RSBException.class, () -> parse("SELECT a FROM t WHERE")).getMessage().contains("near the end of the statement"));
    assertTrue(assertThrows(RSBException.class, () -> parse("SELECT 'abc FROM t")).getMessage().contains("Unterminated string"));
    assertTrue(assertThrows(RSBException.class, () -> parse("FETCH t")).getMessage().endsWith("Unknown statement."));
    assertTrue(assertThrows(RSBException.class, () -> parse("DROP TABLE")).getMessage().contains("Expected table name"));
    assertTrue(assertThrows(RSBException.class, () -> mysql("USE a b")).getMessage().endsWith("Syntax error."));
  }
}
