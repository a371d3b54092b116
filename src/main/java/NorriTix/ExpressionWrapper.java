/*
 * Wraps a function call as an expression node that prints itself as SQL by formatting the call as
 * the only entry of a column list, and reports itself as a literal; duplicate copies it through
 * the protected copy constructor.
 */
package NorriTix;

public class ExpressionWrapper extends AbstractExpression implements ExpressionMarker {

	public ExpressionWrapper(final FunctionCall call, final QueryContext context, final TableRef table) {
		super(call, context, table);
	}

	protected ExpressionWrapper(final ExpressionWrapper expression) throws Exception {
		super(expression);
	}

	@Override
	protected ExpressionNode duplicate() throws Exception {
		return new ExpressionWrapper(this);
	}

	@Override
	public StringBuilder appendTo(final StringBuilder builder) throws Exception {
		final SqlBuilder sb = SqlBuilder.create();
		final ColumnDefList<FunctionCall> columns = new ColumnDefList<FunctionCall>();
		columns.add((FunctionCall) getCall());
		return builder.append(sb.formatColumns(columns));
	}

	@Override
	public boolean isLiteral() {
		// Every instance counts as a literal, whatever call it wraps.
		return true;
	}
}
