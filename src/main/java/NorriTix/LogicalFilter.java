/*
 * AND/OR node in an expression tree that becomes a constant during prepare when the operand
 * constants decide its value. It also holds an optional subquery source and an invert flag that
 * adds to the negation reported by the parent class.
 */
package NorriTix;

public class LogicalFilter extends BinaryOperatorNode {
	private LogicalOperator operator;
	private boolean invert;
	private SelectListSource expression;
	
	public LogicalFilter(CompositeCondition cond, ExpressionNode parent, SelectListSource filter, boolean invert) {
		super("LOGICAL", parent, cond);
		
		this.operator = cond.getOperator();
		this.expression = filter;
		this.invert = invert;
	}

	@Override
	public SelectListSource getSubquery() {
		return expression;
	}
	
	public LogicalOperator getOperator() {
		return operator;
	}
	
	@Override
	public void prepare(RequestContext context) throws Exception {
		super.prepare(context);
		
		LogicalValue d1 = getLeft().getConstant();
		LogicalValue d2 = getRight().getConstant();
		
		// Both operands known means combine them. With one known, FALSE under And or TRUE under Or
		// settles the result: x AND FALSE gives FALSE. Otherwise no constant is set.
		if (d1!= null || d2!= null) {
			if(d1 != null && d2 != null) {
				setConstant(combine(d1, d2));
				return;
			}
			
			// a single known operand decides the result only when it short-circuits the operator
			LogicalValue pvt = d1 == null ? d2 : d1;
			if ((getOperator() == LogicalOperator.And && pvt.equals(LogicalValues.FALSE)) ||
				(getOperator() == LogicalOperator.Or && pvt.equals(LogicalValues.TRUE))) {
				setConstant(pvt);
				return;
			}
		}
	}

	@Override
	protected LogicalValue combine(LogicalValue left, LogicalValue right) {
		if (getOperator() == LogicalOperator.And) {
			return LogicalValues.and(left, right);
		}
		else if (getOperator() == LogicalOperator.Or) {
			return LogicalValues.or(left, right);
		}
    	else {
    		// Any operator other than And or Or fails the debug check and yields UNKNOWN.
    		DebugAssert.check(false, "Not expected logical operator " + operator);
    		return LogicalValues.UNKNOWN;
    	}
	}
	
	@Override
	protected LogicalValue combineConstants(LogicalValue left, LogicalValue right) {
		return combine(left, right);

	}

	@Override
	public boolean isNegated() {
		// Negated when the base node is negated or the invert flag is set.
		return super.isNegated() || invert;
	}
	
	@Override
	public boolean isLogical() {
		return true;
	}
	
	@Override
	public boolean hasSubquery() {
		return expression != null || super.hasSubquery();
	}

	@Override
	public String getSubqueryName() {
		// Name of the subquery's FROM table, or null when there is no subquery or it has no FROM.
		return expression == null ? null : (expression.getFrom() == null ? null : expression.getFrom().getTableName());
	}
}
