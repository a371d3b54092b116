/*
 * Rewrites select statements whose joins are all inner. Parts of each ON condition that are not
 * join-only move into the WHERE condition, and select-list items are transformed against a new
 * table reference carrying the FROM alias. Unions are handled by visiting both sides, and
 * non-KeyMaterial statements are left alone. rebuildJoinTree walks the join chain, strips each ON
 * condition with splitPredicate, rebuilds the chain and ANDs the original WHERE with what was
 * moved.
 */
package NorriTix;

import java.util.List;
import java.util.Vector;

class WhereClauseRewriter extends BaseVisitor
{
  /**
   * One rewriter serves every visit; setTable points it at the new table reference before each
   * select-list pass.
   */
  private ColumnRewriter rewriter = new ColumnRewriter();

  public WhereClauseRewriter(BaseVisitor parent, List<Exception> list) {
    super(parent, list);
  }

  @Override
  public void visit(BaseStatement statement, SchemaProvider context) throws Exception {
    if (!(statement instanceof KeyMaterial))
    {
      return;
    }
    if ((statement instanceof UnionQuery2)) {
      UnionQuery2 union = (UnionQuery2)statement;
      visitSafely(union.getLeft(), context);
      visitSafely(union.getRight(), context);
      return;
    }

    SelectListSource select = (SelectListSource)statement;

    select.accept(new NestedQueryVisitor(this, this.errors, context));

    ColumnDefList selectList = select.getColumns();
    Condition where = select.getWhere();
    TableRef from = select.getFrom();
    ColumnDefList joins = select.getJoins();
    boolean isAllInner = true;
    int i;
    // A null join list counts as all inner, and the first non-INNER join stops the scan.
    if (joins != null) {
      for (i = 0; i < joins.size(); i++) {
        SelectStatement join = (SelectStatement)joins.get(i);
        if (JoinType.INNER != join.getJoinType()) {
          isAllInner = false;
          break;
        }
      }
    }

    // Only queries made of inner joins are rewritten
    if (!isAllInner)
    {
      return;
    }

    if (from == null || !from.hasJoin())
    {
      return;
    }

    // Single-element arrays act as in/out parameters, so the helper can replace both the FROM
    // reference and the WHERE condition.
    TableRef[] fromHolder = { from };
    Condition[] whereHolder = { where };

    rebuildJoinTree(fromHolder, whereHolder);

    TableRef rewrittenFrom = new TableRef(from.getAlias());
    this.rewriter.setTable(rewrittenFrom);

    for (i = 0; i < selectList.size(); i++) {
      BaseNamedItem item = (BaseNamedItem)selectList.get(i);
      BaseNamedItem rewritten = (BaseNamedItem)ExpressionTransformer.transform(item, null, this.rewriter);

      if (rewritten != item) {
        selectList.set(i, rewritten);
      }
    }

    select.setColumns(selectList);
    select.setWhere(whereHolder[0]);
    select.setFrom(fromHolder[0]);
  }

  // Moves the movable parts of the ON conditions into the WHERE condition and rebuilds the join chain
  private static void rebuildJoinTree(TableRef[] from, Condition[] whereHolder) throws Exception {
    TableRef current = from[0];
    TableRef result = from[0];
    Condition outerWhere = whereHolder[0];
    // whereHolder is cleared so that it gathers only the predicates moved out of ON conditions.
    // The original WHERE is kept in outerWhere and joined back at the end.
    whereHolder[0] = null;

    TableRef right = current;
    Vector nodes = new Vector();
    SelectStatement join;
    // Each step copies the left table into a node carrying the possibly stripped join, then moves
    // on to the joined table. The last table has no join, so it gets no node and stays reachable
    // only through the previous node's join.
    for (join = right.getJoin(); join != null; join = right.getJoin()) {
      Condition joinCondition = join.getCondition();
      if (!ConditionAnalyzer.isJoinOnly(joinCondition)) {
        Condition[] conditionHolder = { joinCondition };

        splitPredicate(conditionHolder, whereHolder);
        join = new SelectStatement(join.getJoinType(), join.getTable(), conditionHolder[0], join.getUsing(), join.isNatural());
      }

      TableRef node = new TableRef(right.getCatalog(), right.getSchema(), right.getTableName(), right.getAlias(), join, right.getNested(), right.getSubquery(), right.getFunction(), right.getTableOptions());

      nodes.add(node);

      right = join.getTable();
    }

    if (nodes.size() > 0) {
      TableRef rebuilt = (TableRef)nodes.get(0);
      // Rebuilds from the back so that each earlier node joins to the rebuilt rest. For nodes [A,
      // B, C], i=2 makes B join C and i=1 makes A join that new B. With one node the loop is
      // skipped and that node is the result.
      for (int i = nodes.size() - 1; i >= 1; i--) {
        TableRef parent = i == nodes.size() - 1 ? (TableRef)nodes.get(i) : rebuilt;
        current = (TableRef)nodes.get(i - 1);
        join = current.getJoin();
        rebuilt = new TableRef(current.getCatalog(), current.getSchema(), current.getTableName(), current.getAlias(), new SelectStatement(join.getJoinType(), parent, join.getCondition(), join.getUsing(), join.isNatural()), current.getNested(), current.getSubquery(), current.getFunction(), current.getTableOptions());
      }

      result = rebuilt;
    }

    from[0] = result;
    // The result is the original WHERE AND the moved predicates, the original alone when nothing
    // moved, or the moved predicates alone when there was no WHERE.
    if (outerWhere != null)
      if (whereHolder[0] != null) {
        Condition combined = new CompositeCondition(outerWhere, LogicalOperator.And, whereHolder[0]);

        whereHolder[0] = combined;
      }
      else {
        whereHolder[0] = outerWhere;
      }
  }

  // Splits a condition into the part kept in the join and the part appended to the WHERE condition
  private static void splitPredicate(Condition[] predicateHolder, Condition[] whereHolder)
    throws Exception
  {
    Condition predicate = predicateHolder[0];
    Condition remaining = predicateHolder[0];
    Condition where = whereHolder[0];
    Condition newWhere = whereHolder[0];

    // For an AND, each side that is not join-only is split recursively, and a side that comes back
    // null has moved entirely. If both sides move, as in ON (p AND q) with p and q both moved, the
    // join keeps no condition.
    if ((predicate instanceof CompositeCondition) && ((CompositeCondition)predicate).getOperator() == LogicalOperator.And) {
      CompositeCondition condition = (CompositeCondition)predicateHolder[0];
      Condition left = (Condition)condition.getLeft();
      Condition[] leftHolder = { left };

      boolean leftSplit = false;
      if (!ConditionAnalyzer.isJoinOnly(left)) {
        splitPredicate(leftHolder, whereHolder);
        leftSplit = true;
      }

      boolean rightSplit = false;
      Condition right = (Condition)condition.getRight();
      Condition[] rightHolder = { right };

      if (!ConditionAnalyzer.isJoinOnly(right)) {
        splitPredicate(rightHolder, whereHolder);
        rightSplit = true;
      }

      if ((leftSplit) || (rightSplit))
      {
        if ((leftHolder[0] != null) && (rightHolder[0] != null)) {
          remaining = new CompositeCondition(leftHolder[0], condition.getOperator(), rightHolder[0]);

          // The recursive calls have already appended to whereHolder, so newWhere just takes its
          // current value.
          newWhere = whereHolder[0];
        } else if (leftHolder[0] != null) {
          remaining = leftHolder[0];
          newWhere = whereHolder[0];
        } else if (rightHolder[0] != null) {
          remaining = rightHolder[0];
          newWhere = whereHolder[0];
        } else {
          remaining = null;
          newWhere = whereHolder[0];
        }
      }
    }
    else if ((predicate instanceof ComparisonCondition)) {
      ComparisonCondition comparison = (ComparisonCondition)predicate;

      // A comparison that is not join-only moves whole, ANDed after the predicates gathered so
      // far. Any other kind of condition, such as a non-AND CompositeCondition, stays in the join
      // unchanged.
      if (!ConditionAnalyzer.isJoinOnly(comparison)) {
        remaining = null;

        if (newWhere != null) {
          newWhere = new CompositeCondition(where, LogicalOperator.And, comparison);
        }
        else
          newWhere = comparison;
      }
    }
    predicateHolder[0] = remaining;
    whereHolder[0] = newWhere;
  }
}
