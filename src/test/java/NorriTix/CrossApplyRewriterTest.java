package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CrossApplyRewriterTest {
  private static final String SQL = "SELECT o.id, o.doc, i.sku FROM orders AS o CROSS APPLY JSON_ROWS(o.doc, '$.items', 2) AS i"
      + " CROSS APPLY JSON_ROWS(o.tags) AS g WHERE (o.id > 3 AND i.qty > 1) OR (o.id = 1 AND g.tag = 'x')";

  @Test
  void parsesPrintsBackAndSplitsOffTheAppliedFunctions() throws Exception {
    QueryRequest request = QueryRequest.parse(SQL);
    assertEquals(SQL, request.getStatement().toString());
    assertEquals(SQL, QueryRequest.parse(request.getStatement().toString()).getStatement().toString());

    SequencedItem item = new SequencedItem(request, new ParameterList(), "7", "orders");
    int[] count = new int[1];
    SequencedItem plain = CrossApplyRewriter.simplifyCrossApply(item, count);
    // the applied functions' columns and conditions go; each function's first argument is added as __ca__n
    assertEquals("SELECT o.id, o.doc, o.doc AS __ca__1, o.tags AS __ca__2 FROM orders AS o WHERE o.id > 3 OR o.id = 1",
        plain.getOwner().getStatement().toString());
    assertEquals(2, count[0]);
    assertEquals("orders", plain.getLabel());
    assertEquals(SQL, request.getStatement().toString());

    AppliedFunction first = request.getQuery().getTable().getApplied();
    assertEquals("$.items", CrossApplyRewriter.getRootPathArgument(first));
    assertEquals(2, CrossApplyRewriter.getFlagsArgument(first));
    assertNull(CrossApplyRewriter.getRootPathArgument(first.getNext()));
    assertEquals(0, CrossApplyRewriter.getFlagsArgument(first.getNext()));
  }

  @Test
  void argumentErrors() throws Exception {
    AppliedFunction f = QueryRequest.parse("SELECT * FROM t CROSS APPLY F(t.a, t.b) x").getQuery().getTable().getApplied();
    assertEquals("Argument 'RootPath' to table-valued function 'F' must be a constant expression.",
        assertThrows(Exception.class, () -> CrossApplyRewriter.getRootPathArgument(f)).getMessage());
    QueryRequest none = QueryRequest.parse("SELECT * FROM t CROSS APPLY F() x");
    assertEquals("Table-valued function 'F' requires a column reference as the first argument.",
        assertThrows(Exception.class, () -> CrossApplyRewriter.simplifyCrossApply(new SequencedItem(none, 1), new int[1])).getMessage());
  }
}
