package NorriTix;

import java.sql.Types;
import java.util.List;

/**
 * Node for a function call or column reference. The resolved function and result type are cached
 * on first use.
 */
class FunctionNode extends ExpressionNode {

	/**
	 * Reused on every evaluation, so concurrent evaluate calls share this array.
	 */
	protected final Object[] argValues;

	protected final FunctionCall function;

	private final String name;

	private final List<ResourceProvider> argNodes;

	private BaseFunction resolved;

	private ResponseInfo resultRange;

	private EvalContext evalContext;

	public FunctionNode(FunctionCall function, String name,
			List<ResourceProvider> argNodes) {
		this.function = function;
		this.name = name;
		this.argNodes = argNodes;
		resolved = null;

		// Pre-allocate the arg array.
		argValues = new Object[(this.argNodes == null) ? 0 : this.argNodes.size()];
		evalContext = null;
	}

	@Override
	public Object evaluate(RequestContext qc, ExecutionOptions options) throws Exception {
		BaseFunction fun = resolveFunction(qc);

		// Special processing for column references
		if (fun.isColumnRef()) {
			ColumnInfo column = qc.findColumn(function);

			if (column == null) {
				throw ExceptionFactory.create("Formula",
						"Unable to find the '{0}' column in the ResultSet.",
						new Object[] { function.getName() });
			}

			return options.getObject(column.getOrdinal());
		}

		// Evaluate all of the args, and attempt to convert them into the types
		// needed by the function.
		int[] funcArgs = fun instanceof BaseFunction ? fun.getArgTypes() : null;
		for (int i = 0; i < argValues.length; i++) {
			ResourceProvider op = argNodes.get(i);
			Object arg = (op == null) ? null : op.execute(qc, options);

			// Process any coercions before handing it to the function.
			if (funcArgs != null && i < funcArgs.length && 
					qc.coercesStringDates() && op.describe(qc).dataType == Types.VARCHAR && funcArgs[i] == Types.TIMESTAMP) {
				if (arg instanceof String) {
					arg = qc.getConverter().toDate(arg, null);
				}
			}

			argValues[i] = arg instanceof java.util.Date ? new DateConverter((java.util.Date) arg) : arg;
		}

		// Make the function call
		Object value = fun.evaluate(getEvalContext(qc), argValues);
		return value instanceof DateConverter ? new java.sql.Timestamp(((DateConverter) value).getTime()) : value;
	}

	@Override
	public ResponseInfo getResultType(RequestContext qc) throws Exception {
		if (resultRange == null) {
			ProviderConnection props = qc.getConnection();
			BaseFunction fun = resolveFunction(qc);

			int sqlType = fun.getSqlType();

			// Try to get a type from the arguments
			if (-99 == sqlType) {
				if (fun.isColumnRef()) {
					// This is a column. asking the column for type
					ColumnInfo info = qc.findColumn(function);
					if (info != null) {
						resultRange = new ResponseInfo(
								info.getDataType(), info.getDecimalDigits(),
								info.getNumPrecRadix(), info.getNullable());
					}
				}

				// the type the function infers from its arguments' types
				if (resultRange == null && argNodes != null) {
					ColumnValuePair[] operands = new ColumnValuePair[argNodes.size()];
					for (int i = 0; i < operands.length; i++) {
						operands[i] = new ColumnValueBinding(new ColumnFilter(i, "", "", "", "", "", "", argNodes.get(i).describe(qc).dataType,
								0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
					}
					ColumnValuePair inferred = fun.inferType(operands);
					if (inferred != null) {
						sqlType = inferred.getColumn().getDataType();
					}
				}

				// try to get type from the arguments
				if (resultRange == null && -99 == sqlType
						&& argNodes != null) {
					// the function takes its type from the first typed argument
					for (int i = 0; i < argNodes.size(); i++) {
						ResponseInfo range = argNodes.get(i).describe(qc);
						if (-99 != range.dataType) {
							resultRange = range;
							break;
						}
					}
				}
			}

			// try to just get the type given by the descriptor
			if (resultRange == null) {
				int[] parts = ScriptProvider.sizes(sqlType, 0);

				resultRange = new ResponseInfo(
						sqlType, parts[0], parts[1], parts[2]);
			}
		}

		return resultRange;
	}

	@Override
	public boolean isConstant() throws Exception {
		// The function is found by its name, so constancy is judged with it resolved: a function
		// that gives other values for the same arguments (RAND) is never constant.
		if (resolved == null) {
			resolveFunction(null);
		}

		if (!resolved.isDeterministic()) {
			// The function itself has stated that it is never const.
			return false;
		} 

		return isConstantTree(this.function); 
	}

	public String getName() {
		return name;
	}

	protected int getArgCount() {
		// Gets the number of arguments.
		return (argNodes != null) ? argNodes.size() : 0;
	}

	protected ResourceProvider getArg(int idx) {
		// Get a query node for the idx'th argument.
		return argNodes.get(idx);
	}

	protected EvalContext getEvalContext(RequestContext qc) {
		if (evalContext == null) {
			evalContext = new EvalContext(qc);
		}

		return evalContext;
	}

	/**
	 * A null call is not constant. Null parameters are skipped as if literal.
	 */
	private static boolean isConstantTree(FunctionCall func) {
		if (func != null) {

			ColumnDefList params = func.getArguments();
			for (int i = 0; i < params.size(); i++) {
				AbstractKeyParameter param = (AbstractKeyParameter) params.get(i);

				// Function Node
				if (param instanceof FunctionCall) {
					if (!isConstantTree((FunctionCall) param)) {
						return false;
					}
				} else if (param != null && !param.isLiteral()) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	@Override
	public BaseFunction resolveFunction(RequestContext qc)
			throws Exception {
		// Resolved once and reused. A null lookup becomes a "not supported" error naming the
		// function.
		if (resolved == null) {
			try {
				Class c = FormatterScanner.findFunction(name);
				resolved = c == null ? null : (BaseFunction) ClassInstantiator.create(c);
			} catch (Exception ex) {
				throw ex;
			}

			if (resolved == null) {
				throw ExceptionFactory.create("Formula",
						"The function '{0}' is not supported.",
						new Object[] { name });
			}
		}

		return resolved;
	}
}
