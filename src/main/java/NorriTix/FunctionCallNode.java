package NorriTix;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * The ResourceProvider of a call to a SQL function (BaseFunction): evaluates the call's arguments
 * on the row, dates as DateConverter, hands their values to the function, and gives a date it
 * returns as a Timestamp.
 */
public class FunctionCallNode implements ResourceProvider {
    private final FunctionCall call;
    private final BaseFunction function;

    public FunctionCallNode(FunctionCall call, BaseFunction function) {
        this.call = call;
        this.function = function;
    }

    @Override
    public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
        ColumnDefList args = call.getArguments();
        Object[] values = new Object[args == null ? 0 : args.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = req.evaluate((AbstractKeyParameter) args.get(i), row);
            values[i] = v instanceof java.util.Date ? new DateConverter((java.util.Date) v) : v;
        }
        Object value = function.evaluate(new EvalContext(req), values);
        return value instanceof DateConverter ? new Timestamp(((DateConverter) value).getTime()) : value;
    }

    /**
     * The type the function infers from its arguments' types, else the type it gives (-99: that
     * of its first argument).
     */
    @Override
    public ResponseInfo describe(RequestContext context) throws Exception {
        ColumnDefList args = call.getArguments();
        ColumnValuePair[] operands = new ColumnValuePair[args == null ? 0 : args.size()];
        for (int i = 0; i < operands.length; i++) {
            int type = context.typeOf((AbstractKeyParameter) args.get(i), null);
            operands[i] = new ColumnValueBinding(new ColumnFilter(i, "", "", "", "", "", "", type, 0, 0, 0, 0, false, false, false, true,
                    true, false, false, null, null, null), null);
        }
        ColumnValuePair inferred = function.inferType(operands);
        int type = inferred != null ? inferred.getColumn().getDataType() : function.getSqlType();
        if (type == -99) {
            type = operands.length > 0 ? operands[0].getColumn().getDataType() : Types.VARCHAR;
        }
        int[] sizes = ScriptProvider.sizes(type, 0);
        return new ResponseInfo(type, sizes[0], sizes[1], sizes[2]);
    }

    @Override
    public ExecutionOptions createRequest(RequestContext req) throws Exception {
        return null;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
