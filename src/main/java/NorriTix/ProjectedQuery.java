/*
 * Query node that computes one column by calling a function expression for each row. buildQuery
 * describes the result type once: item expressions with an evaluated key parameter are bound by
 * value and the rest by column info. A ParameterizedContext then exposes those bindings to
 * expression.describe. Row evaluation evaluates each item, wraps Date values, creates a request
 * from the expression and evaluates it in a WrappedContext. It returns the value together with the
 * data type saved by buildQuery.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

class ProjectedQuery extends BaseQuery {

	private ResourceProvider expression;
	private int limit = Integer.MAX_VALUE;
	private String name;
	/**
	 * Holds the data type of the column built by buildQuery; it is -99 until then and is passed
	 * with every row result.
	 */
	private int cachedCount = -99;

	private RequestContext context;
	private EvalContext contextWrapper;

	public ProjectedQuery(FunctionCall functionCall, ResourceProvider expression, String alias,
		                  QueryExpression referencedExpression, RequestContext context) {
		super(functionCall, alias, referencedExpression);
		this.name = functionCall.getName();
		// An unnamed function call takes the alias as its column name.
		if (StringUtils.isEmpty(name)) {
			this.name = alias;
		}
		this.context = context;
		contextWrapper = new WrappedContext(context);
		this.expression = expression;
	}

	@Override
	protected ColumnInfo buildQuery(QueryBuilder builder) throws Exception {
		List<ColumnValuePair> parameters = new ArrayList<ColumnValuePair>();
		int counter = 0;

		for(QueryItem item: getItems()) {
			item.prepare(builder);
			// index restarts for each item, so it is the expression's position inside its own
			// item.
			int index = 0;
			for(QueryExpression expr: item.getExpressions()) {
				ColumnInfo info = null;
				AlgorithmParams value = null;
				if (expr instanceof KeyedExpression) {
					AbstractKeyParameter parameter = ((KeyedExpression)expr).getKeyParameter();
					// A key parameter supplies a value only when evaluate() returns true.
					// Otherwise the expression is described by its column info, so a binding never
					// carries both.
					if (parameter != null && parameter.evaluate()) {
						value = parameter.evaluateValue();
					}
				}
				if (value == null) {
					info = expr.getColumnInfo(-1, index);
				}
				index++;
				parameters.add(new ColumnValueBinding(info, value));
				counter++;
			}
		}

		ParameterizedContext context2 = new ParameterizedContext(context,
				parameters.toArray(new ColumnValuePair[parameters.size()]));

		ResponseInfo info = expression.describe(context2);
		// Type, size, precision and scale come from the expression's description; the name is the
		// function name or the alias.
		ColumnInfo result  = new ColumnFilter(-1, "", "", "", "", getAlias(), name,
				info.dataType, 0, info.columnSize, info.precision,
				info.scale, false/*isLob*/, false/*isBinary*/, false/*isFixed*/,
				true/*isReadOnly*/, true/*isWritable*/, false/*isCaseSensitive*/, false/*isSigned*/,
				/*isIncremented*/null, null, null);

		cachedCount = result.getDataType() ;
		return result;
	}

	@Override
	public void setLimit(int value) {
		// The limit can change only until a result has been built; later calls are ignored.
		if (getResult() == null) {
			limit = value;
		}

	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	protected QueryValue evaluateRows(RowContext context) throws Exception {
		List<Object> arguments = new ArrayList<Object>();
		for(QueryItem item: getItems()) {
			QueryValue candidate = item.evaluate(context);
			Object value = candidate.getValue();
			// Dates are wrapped in a DateConverter tagged with the item's time zone before being
			// passed on.
			if (value != null && value instanceof Date) {
				value = new DateConverter((Date)value);
				((DateConverter)value).setKind(candidate.getTimeZone());
			}
			arguments.add(value);
		}
		// A new request is created from the expression for every row.
		BaseFunction request = expression.createRequest(this.context);

		return new QueryResult(request.evaluate(contextWrapper, arguments.toArray()), cachedCount);
	}
	@Override
	protected QueryValue evaluateRowsSafe(RowContext context) throws Exception {
		List<Object> arguments = new ArrayList<Object>();
		for(QueryItem item: getItems()) {
			QueryValue candidate = item.evaluateSafe(context);
			// A null result from evaluateSafe becomes a null argument, so later arguments keep
			// their positions.
			if (candidate != null) {
				Object value = candidate.getValue();
				if (value != null && value instanceof Date) {
					value = new DateConverter((Date)value);
					((DateConverter)value).setKind(candidate.getTimeZone());
				}
				arguments.add(value);
			} else {
				arguments.add(null);
			}
		}
		BaseFunction request = expression.createRequest(this.context);

		return new QueryResult(request.evaluate(contextWrapper, arguments.toArray()), cachedCount);
	}

	/**
	 * RequestContext that forwards to the parent but first answers column lookups from the
	 * bindings made in buildQuery.
	 */
	class ParameterizedContext extends RequestContext {
		private RequestContext parentContext;
		private ColumnValuePair[] parameterValues;

		public ParameterizedContext(RequestContext parent, ColumnValuePair[] parameterValues) {
			this.parentContext = parent;
			this.parameterValues = parameterValues;
		}

		@Override
		public ProviderConnection getConnection() {
			return parentContext.getConnection();
		}

		@Override
		public ValueConverter getInputTypes() {
			return parentContext.getInputTypes();
		}
		@Override
		public ValueConverter getOutputTypes() {
			return parentContext.getOutputTypes();
		}
		@Override
		public ValueMatcher getValueMatcher() {
			return parentContext.getValueMatcher();
		}
		
		@Override
		public ColumnInfo getColumn(BaseNamedItem item) throws Exception {
			for(ColumnValuePair parameter: parameterValues) {
				ColumnInfo info = parameter.getColumn();
				// Matching is by alias, ignoring case. Bindings with a key value have no column
				// info and are skipped, and the first match wins.
				if (info != null && StringUtils.equalsIgnoreCase(info.getAlias(), item.getAlias())) {
					return info;
				}
			}
			return parentContext.getColumn(item);
		}
		
		@Override
		public BaseFunction resolveFunction(FunctionCall functionCall) throws Exception {
			return parentContext.resolveFunction(functionCall);
		}
		@Override
		public boolean isEnabled() {
			// Returns this context's own inherited enabled flag, not the parent's.
			return enabled;
		}
		@Override
		public Hashtable<String, Object> getProperties() {
			return parentContext.getProperties();
		}
	}

	/**
	 * EvalContext that exposes the request context's connection, matcher and type converters to
	 * row evaluation.
	 */
	class WrappedContext extends EvalContext {
		private RequestContext wrapped;
		public WrappedContext(RequestContext context) {
			this.wrapped = context;
		}
		@Override
		public ProviderConnection getConnection() {
			return wrapped.getConnection();
		}
		@Override
		public ValueMatcher getValueMatcher() {
			return wrapped.getValueMatcher();
		}
		@Override
		public ValueConverter getInputTypes() {
			return wrapped.getInputTypes();
		}
		@Override
		public ValueConverter getOutputTypes() {
			return wrapped.getOutputTypes();
		}
	}
}
