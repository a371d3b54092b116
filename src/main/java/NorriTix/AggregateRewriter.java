/*
 * Turns a single-table SELECT into two nested queries when its items are all COUNT(1) or SUM(1)
 * and its HAVING compares such a call with a number. The inner query selects COUNT(*) from the
 * original source, and the outer one selects from the inner query and filters with WHERE. A null
 * from rewrite leaves the statement unchanged, and collectAggregateCall both tests calls and fills
 * candidates.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

class AggregateRewriter extends RewriteRule {
  private static String sumCountCallFactory = "SUM";
  private static String countName = "COUNT";
  private List<FunctionCall> candidates = new ArrayList();

  public AggregateRewriter(QueryRequest statement, SchemaProvider context) {
    super(statement, context);
  }

  /**
   * Each call builds a new COUNT(*) node, so the inner columns, the aliases and the rewritten
   * condition never share a node.
   */
  private FunctionCall newCountCall() {
    ColumnDefList args = new ColumnDefList();
    args.add(new StarColumn());
    return new FunctionCall(countName, countName, args);
  }

  private FunctionCall countCall() {
    return newCountCall();
  }

  /**
   * True only when params exist and are a number; with checkFlag set, the number must also be
   * the whole number 1.
   */
  private boolean isOneArgument(AbstractKeyParameter expression, boolean checkFlag)
      throws Exception {
    AlgorithmParams params = expression.getType();
    if ((params != null)
        && (params.getType() == DataType.NUMBER)
        && ((!checkFlag) || (StringUtils.toInt(params.getString(null), -1000) == 1))) {
      return true;
    }
    return false;
  }

  /**
   * Accepts COUNT or SUM, in any case, with exactly one argument that is the number 1, such as
   * COUNT(1); SUM(x) returns false. A match returns true even when isRewritable refuses it, but
   * only rewritable calls are added to candidates.
   */
  private boolean collectAggregateCall(AbstractKeyParameter expression) throws Exception {
    FunctionCall info = lookupFunction(expression);
    if (info == null) return false;
    if ((StringUtils.equalsIgnoreCase(info.getName(), countName))
        || (StringUtils.equalsIgnoreCase(info.getName(), sumCountCallFactory))) {
      ColumnDefList args = ((FunctionCall) expression).getArguments();
      if ((args == null)
          || (args.size() != 1)
          || (!isOneArgument((AbstractKeyParameter) args.get(0), true)))
        return false;
      if (isRewritable(info)) candidates.add((FunctionCall) expression);
      return true;
    }
    return false;
  }

  /**
   * The aggregate may sit on either side, and the left side is tried first; the other side must be
   * a number of any value. The aggregate side becomes a reference to the COUNT column and the
   * operator from getState is kept, so COUNT(1) > 5 becomes COUNT > 5. A null or non-comparison
   * HAVING yields null.
   */
  private ComparisonCondition rewriteCondition(Condition condition) throws Exception {
    if (!(condition instanceof ComparisonCondition)) return null;
    ComparisonCondition cmp = (ComparisonCondition) condition;
    if ((collectAggregateCall(cmp.getLeft())) && (isOneArgument(cmp.getRight(), false)))
      return new ComparisonCondition(
          new AliasedExpr(countCall().getName()), cmp.getState(), cmp.getRight());
    if ((collectAggregateCall(cmp.getRight())) && (isOneArgument(cmp.getLeft(), false)))
      return new ComparisonCondition(
          cmp.getLeft(), cmp.getState(), new AliasedExpr(countCall().getName()));
    return null;
  }

  @Override
  protected KeyMaterial rewrite(QueryRequest statement) throws Exception {
    if (!(statement.getQuery() instanceof SelectListSource)) return null;
    SelectListSource command = (SelectListSource) statement.getQuery();

    if ((command.getGroupBy() != null) && (command.getGroupBy().size() > 0)) {
      return null;
    }

    if ((command.getOrderBy() != null) && (command.getOrderBy().size() > 0)) {
      return null;
    }

    TableRef ref = command.getFrom();
    if ((ref.hasJoin() || command.getTables().size() > 1)
        || (ref.isSubquery())
        || (ref.isNested())
        || (ref.getFunction() != null)) return null;

    // A single item that is not an accepted aggregate cancels the rewrite.
    for (BaseNamedItem item : command.getItems()) {
      if (!collectAggregateCall(item)) return null;
    }

    ComparisonCondition cmp = rewriteCondition(
        command.getHaving());
    if (cmp == null) return null;

    // All items may be accepted while isRewritable refuses every one of them; in that case nothing
    // is rewritten.
    if (candidates.size() == 0) return null;

    // Inner query: the original statement reduced to a single COUNT(*) column.
    SelectListSource select1 = (SelectListSource) command.clone();
    // The inner query becomes the outer FROM source under the original alias, and each outer
    // column reads the inner COUNT column under the original item's name.
    TableRef ref2 = new TableRef(
        select1, command.getFrom().getAlias());
    ColumnDefList aliases = new ColumnDefList();
    for (BaseNamedItem item : command.getItems()) {
      aliases.add(new AliasedExpr(ref2, countCall().getName(), item.getName()));
    }

    // Outer query: selects from the inner one and filters on the count.
    SelectListSource select2 = (SelectListSource) command.clone();
    // Both copies lose HAVING: the outer query filters in WHERE with the rewritten condition, and
    // the inner one keeps only COUNT(*).
    select2.setHaving(null);
    ColumnDefList groups = new ColumnDefList();
    groups.add(countCall());
    select1.setHaving(null);
    select1.setColumns(groups);
    select2.setFrom(ref2);
    select2.setWhere(cmp);
    select2.setColumns(aliases);

    return select2;
  }
}
