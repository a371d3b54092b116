package NorriTix;

import java.sql.Types;
import java.util.List;

/**
 * The node of a call to an aggregate function (SUM, ...): its value is the one the engine computed
 * for the call over the rows of the group, its type that of its argument (INTEGER for a call
 * without one, as COUNT(*)). A subclass gives the type its function makes of that.
 */
public class AggregateFunction implements ResourceProvider {
  private final FunctionCall call;
  private final List<ResourceProvider> args;

  /**
   * The call and the nodes of its arguments; the name is the function's, as the call gives it.
   */
  public AggregateFunction(FunctionCall call, String name, List<ResourceProvider> args) {
    this.call = call;
    this.args = args;
  }

  @Override
  public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
    return req.evaluate(call, row);
  }

  @Override
  public ResponseInfo describe(RequestContext context) throws Exception {
    if (args.isEmpty()) {
      int[] sizes = ScriptProvider.sizes(Types.INTEGER, 0);
      return new ResponseInfo(Types.INTEGER, sizes[0], sizes[1], sizes[2]);
    }
    return args.get(0).describe(context);
  }

  /**
   * An aggregate calls no SQL function.
   */
  @Override
  public BaseFunction createRequest(RequestContext req) throws Exception {
    return null;
  }

  /**
   * An aggregate is known only once the rows of its group are read.
   */
  @Override
  public boolean isReady() throws Exception {
    return false;
  }
}
