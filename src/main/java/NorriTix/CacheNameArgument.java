package NorriTix;

/**
 * The first argument of a cached function call: the name its cache session is kept under, and
 * the query the session runs, which is the argument's value.
 */
public class CacheNameArgument extends ExpressionNode {
  private final String name;
  private final ResourceProvider query;

  public CacheNameArgument(String name, ResourceProvider query) {
    this.name = name;
    this.query = query;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object evaluate(RequestContext context, ExecutionOptions options) throws Exception {
    return query.execute(context, options);
  }

  @Override
  public ResponseInfo getResultType(RequestContext context) throws Exception {
    return query.describe(context);
  }

  @Override
  public boolean isConstant() throws Exception {
    return query.isReady();
  }
}
