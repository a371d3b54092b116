package NorriTix;

/******************************************************************************
 * Resolves a column reference against the columns of a table.
 *
 *****************************************************************************/
final class ColumnRewriter implements ExpressionRewriter {

  private TableRef table;

  /**
   * A rewriter for the table setTable gives.
   */
  public ColumnRewriter() {
  }

  public ColumnRewriter(TableRef table) {
    this.table = table;
  }

  public void setTable(TableRef table) {
    this.table = table;
  }

  /**
   * Accepts only an AliasedExpr whose column exists in this table and whose table qualifier, if
   * any, names this table.
   */
  @Override
  public boolean accepts(AbstractKeyParameter node, AbstractKeyParameter parent) {
    if (!(node instanceof AliasedExpr)) {
      return false;
    }
    AliasedExpr expr = (AliasedExpr) node;
    // match the table
    if (null != expr.getParent() && !StringUtils.equalsIgnoreCase(expr.getParent().getTableName(), table.getTableName())) {
      return false;
    }
    // match the column
    if (table.getQuery() == null) {
      // a table that is not a query has no columns known here
      return false;
    }
    for (BaseNamedItem column : table.getQuery().getItems()) {
      if (StringUtils.equalsIgnoreCase(expr.getColumnName(), column.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces a matching column reference with the column definition after function resolution.
   * Anything it cannot match comes back unchanged.
   */
  @Override
  public AbstractKeyParameter resolve(AbstractKeyParameter node, AbstractKeyParameter parent) {
    if (!(node instanceof AliasedExpr)) {
      return node;
    }
    AliasedExpr expr = (AliasedExpr) node;
    // find the column
    BaseNamedItem column = null;
    for (BaseNamedItem c : table.getQuery().getItems()) {
      if (StringUtils.equalsIgnoreCase(expr.getColumnName(), c.getName())) {
        column = c;
        break;
      }
    }
    if (null == column) {
      return node;
    }
    // found the column
    BaseNamedItem resolved = (BaseNamedItem) ExpressionTransformer.transform(column, null, new FunctionResolver(
        table));
    // With joins, the column's own table is used, so the reference points at the joined table that
    // owns it. Otherwise the original qualifier, possibly null, is kept.
    TableRef tbl = table.getQuery().getJoins().size() > 0
        ? column.getParent()
        : expr.getParent();
    // The alias survives only when parent is null.
    String alias = null != parent
        ? null
        : expr.getAlias();
    return new AliasedExprBuilder().column(resolved)
        .table(tbl)
        .alias(alias)
        .build();
  }

}
