package NorriTix;

/**
 * An expression node that stands for a function call of a query over the table it reads: it is
 * evaluated as the engine evaluates the call (the node RequestContext.lookupFunction gives for
 * it), and written back as SQL by appendTo; duplicate gives a copy of the node for another use.
 */
public abstract class AbstractExpression extends ExpressionNode {
  private final FunctionCall call;
  private final QueryContext context;
  private final TableRef table;
  private ResourceProvider node;

  protected AbstractExpression(FunctionCall call, QueryContext context, TableRef table) {
    this.call = call;
    this.context = context;
    this.table = table;
  }

  protected AbstractExpression(AbstractExpression expression) throws Exception {
    this(expression.call, expression.context, expression.table);
  }

  public AbstractKeyParameter getCall() {
    return call;
  }

  protected abstract ExpressionNode duplicate() throws Exception;

  public abstract StringBuilder appendTo(StringBuilder builder) throws Exception;

  /**
   * True when the node is written into the SQL as it stands rather than evaluated.
   */
  public boolean isLiteral() {
    return false;
  }

  private ResourceProvider node() throws Exception {
    if (node == null) {
      node = RequestContext.lookupFunction(call);
      if (node == null) {
        throw ExceptionFactory.create("Formula", "The function '{0}' is not supported.", call.getName());
      }
    }
    return node;
  }

  @Override
  public Object evaluate(RequestContext context, ExecutionOptions options) throws Exception {
    return node().execute(context, options);
  }

  @Override
  public ResponseInfo getResultType(RequestContext context) throws Exception {
    return node().describe(context);
  }

  @Override
  public boolean isConstant() throws Exception {
    return call.isConstant();
  }
}
