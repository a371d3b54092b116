package NorriTix;

/**
 * A node of an expression the engine evaluates, in the names its subclasses give the
 * ResourceProvider steps: evaluate (execute), getResultType (describe), isConstant (isReady) and
 * resolveFunction (createRequest, null for a node that calls no function).
 */
public abstract class ExpressionNode implements ResourceProvider {
  public abstract Object evaluate(RequestContext context, ExecutionOptions options) throws Exception;

  public abstract ResponseInfo getResultType(RequestContext context) throws Exception;

  public abstract boolean isConstant() throws Exception;

  public BaseFunction resolveFunction(RequestContext context) throws Exception {
    return null;
  }

  @Override
  public Object execute(RequestContext req, ExecutionOptions options) throws Exception {
    return evaluate(req, options);
  }

  @Override
  public ResponseInfo describe(RequestContext context) throws Exception {
    return getResultType(context);
  }

  @Override
  public BaseFunction createRequest(RequestContext req) throws Exception {
    return resolveFunction(req);
  }

  @Override
  public boolean isReady() throws Exception {
    return isConstant();
  }
}
