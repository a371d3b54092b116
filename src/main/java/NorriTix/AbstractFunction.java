package NorriTix;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * The node of a call to a SQL function: evaluates the nodes of the call's arguments on the row,
 * dates as DateConverter, hands their values to the SQL function (BaseFunction) of its name, and
 * gives a date it returns as a Timestamp. A function whose values need more (ISNULL) extends it.
 */
public class AbstractFunction implements ResourceProvider {
    private final FunctionCall call;
    private final String name;
    private final List<ResourceProvider> args;
    private BaseFunction function;

    public AbstractFunction(FunctionCall call, String name, List<ResourceProvider> args) {
        this.call = call;
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    protected int getArgCount() {
        return args.size();
    }

    protected ResourceProvider getArg(int i) {
        return args.get(i);
    }

    /**
     * The SQL function of the name, made once.
     */
    private BaseFunction function() throws Exception {
        if (function == null) {
            Class c = FormatterScanner.findFunction(name);
            if (c == null) {
                throw ExceptionFactory.create("Formula", "The function '{0}' is not supported.", name);
            }
            function = (BaseFunction) ClassInstantiator.create(c);
        }
        return function;
    }

    @Override
    public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = args.get(i).execute(req, row);
            values[i] = v instanceof java.util.Date ? new DateConverter((java.util.Date) v) : v;
        }
        Object value = function().evaluate(new EvalContext(req), values);
        return value instanceof DateConverter ? new Timestamp(((DateConverter) value).getTime()) : value;
    }

    /**
     * The type the function infers from its arguments' types, else the type it gives (-99: that
     * of its first argument).
     */
    @Override
    public ResponseInfo describe(RequestContext context) throws Exception {
        ColumnValuePair[] operands = new ColumnValuePair[args.size()];
        for (int i = 0; i < operands.length; i++) {
            operands[i] = new ColumnValueBinding(new ColumnFilter(i, "", "", "", "", "", "", args.get(i).describe(context).dataType, 0, 0, 0, 0,
                    false, false, false, true, true, false, false, null, null, null), null);
        }
        ColumnValuePair inferred = function().inferType(operands);
        int type = inferred != null ? inferred.getColumn().getDataType() : function().getSqlType();
        if (type == -99) {
            type = operands.length > 0 ? operands[0].getColumn().getDataType() : Types.VARCHAR;
        }
        int[] sizes = ScriptProvider.sizes(type, 0);
        return new ResponseInfo(type, sizes[0], sizes[1], sizes[2]);
    }

    @Override
    public BaseFunction createRequest(RequestContext req) throws Exception {
        return function();
    }

    /**
     * Known before the query runs when every argument is and the function gives the same value
     * for the same arguments.
     */
    @Override
    public boolean isReady() throws Exception {
        for (ResourceProvider arg : args) {
            if (!arg.isReady()) {
                return false;
            }
        }
        return function().isDeterministic();
    }
}
