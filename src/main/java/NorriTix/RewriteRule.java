package NorriTix;

/**
 * A rule that rewrites the query of a request into another query that gives the same rows. The
 * rule answers the query it makes, or null when it does not apply; the request is left unchanged.
 */
abstract class RewriteRule {
  protected final QueryRequest statement;
  protected final SchemaProvider context;

  protected RewriteRule(QueryRequest statement, SchemaProvider context) {
    this.statement = statement;
    this.context = context;
  }

  /**
   * The rewritten query, or null when the rule does not apply to the request's query.
   */
  protected abstract KeyMaterial rewrite(QueryRequest statement) throws Exception;

  /**
   * The function the expression calls, or null when it is no function call.
   */
  protected FunctionCall lookupFunction(AbstractKeyParameter expression) {
    return expression instanceof FunctionCall ? (FunctionCall) expression : null;
  }

  /**
   * A call gives the same value over the rewritten query only when it runs over every row: not
   * over DISTINCT values and with no FILTER.
   */
  protected boolean isRewritable(FunctionCall function) {
    return !function.isDistinct() && function.getFilter() == null;
  }
}
