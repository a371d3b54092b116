package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQL function of the engine's MySQL side, which reads what the engine (QueryEngine) knows.
 * Its calls run through Call, registered in RequestContext.FUNCTIONS under the function's name.
 */
public abstract class SqlFunction extends BaseFunction {
  protected final QueryEngine engine;

  protected SqlFunction(QueryEngine engine, String name, int sqlType, int minArgs, int maxArgs) {
    super(name, sqlType, minArgs, maxArgs);
    this.engine = engine;
  }

  /**
   * The node of a call: evaluates the call's arguments and hands them to the function.
   */
  public static class Call implements ResourceProvider {
    private final SqlFunction function;
    private final List<ResourceProvider> args = new ArrayList<ResourceProvider>();

    public Call(FunctionCall call) {
      this.function = new MySqlSystemVariableFunction(QueryEngine.getInstance());
      for (Object a : call.getArguments()) {
        args.add(new AccessorFactory.ExpressionValue((AbstractKeyParameter) a));
      }
    }

    @Override
    public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
      Object[] values = new Object[args.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = args.get(i).execute(req, row);
      }
      function.checkArguments(values);
      return function.evaluate(new EvalContext(req), values);
    }

    @Override
    public ResponseInfo describe(RequestContext context) throws Exception {
      int[] sizes = ScriptProvider.sizes(Types.VARCHAR, 0);
      return new ResponseInfo(function.getSqlType(), sizes[0], sizes[1], sizes[2]);
    }

    @Override
    public BaseFunction createRequest(RequestContext req) throws Exception {
      return function;
    }

    @Override
    public boolean isReady() throws Exception {
      for (ResourceProvider arg : args) {
        if (!arg.isReady()) {
          return false;
        }
      }
      return function.isDeterministic();
    }
  }
}
