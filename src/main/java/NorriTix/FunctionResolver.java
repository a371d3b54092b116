/*
 * Rewrites expressions under an aliased select item into references on a given table's alias.
 * accepts picks nodes whose parent is an AliasedExpr and turns away COUNT calls under a CastExpr.
 * resolve then builds the replacement, but leaves the parent as is when that table's query has a
 * GROUP BY.
 */
package NorriTix;

final class FunctionResolver implements ExpressionRewriter {

  private final TableRef colDel;
  /**
   * Created on first need and reused for later function items.
   */
  private ColumnRewriter rew;

  public FunctionResolver(TableRef colDel) {
    this.colDel = colDel;
  }

  @Override
  public boolean accepts(AbstractKeyParameter parent, AbstractKeyParameter node) {
    if (parent instanceof CastExpr &&
      node instanceof FunctionCall &&
      StringUtils.equalsIgnoreCase("COUNT", ((FunctionCall)node).getName())) {
      return false;
    }
    return parent instanceof AliasedExpr;
  }

  @Override
  public AbstractKeyParameter resolve(AbstractKeyParameter parent, AbstractKeyParameter node) {
    if (colDel.getQuery().getGroupBy().size() > 0) {
      return parent;
    }
    AliasedExpr as = (AliasedExpr)parent;
    if (node != null) {
      return new ColumnRefBuilder().from(parent).within(new TableRef(colDel.getAlias())).build();
    }
    // With no node, the alias is matched case-insensitively against the query's items. A function
    // item is rewritten through the ColumnRewriter, any other item becomes a column on the alias,
    // and no match falls back to the parent.
    for (BaseNamedItem col : colDel.getQuery().getItems()) {
      if (StringUtils.equalsIgnoreCase(as.getAlias(), col.getName())) {
        if (col instanceof FunctionCall) {
          if (rew == null) {
            rew = new ColumnRewriter(colDel);
          }
          return ExpressionTransformer.transform(parent, node, rew);
        } else {
          return new ColumnRefBuilder().from(col).within(new TableRef(colDel.getAlias())).build();
        }
      }
    }
    return new ColumnRefBuilder().from(parent).within(new TableRef(colDel.getAlias())).build();
  }
}
