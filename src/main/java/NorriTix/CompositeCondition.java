/*
 * Joins two operands with a logical operator and folds the pair to a constant only when its value
 * can be known. evaluate reports whether that folding is possible, and evaluateValue then yields
 * BOOLEAN TRUE or FALSE, or an empty value. Both read their operands through isFalseResult and
 * isTrueResult, which treat exceptions and non-BOOLEAN values as unknown. prepare, accept and
 * clone recurse into operands that are themselves conditions.
 */
package NorriTix;

public final class CompositeCondition extends Condition {
	
	private final LogicalOperator operator;    
	private final AbstractKeyParameter left;
	private final AbstractKeyParameter right;
	
	public CompositeCondition( AbstractKeyParameter left, LogicalOperator operator, AbstractKeyParameter right ) {
		
		this.left = left;
		this.operator = operator;
		this.right = right;
		
	}
	
	// Evaluable when both sides are, or when one evaluable side alone decides the result.
	@Override
	public boolean evaluate() {

		// With either operand null the pair is never evaluable.
		if (this.left != null && this.right != null) {

			if (this.right.evaluate() && this.left.evaluate()) {
				return true;
			}

			// Only one side is evaluable here. AND is decided by a FALSE on that side and OR by a
			// TRUE; otherwise the result stays unknown. Example: x AND FALSE is evaluable, but x
			// AND TRUE is not.
			if (this.right.evaluate()) {

				if (LogicalOperator.And == this.getOperator()) {
					return isFalseResult(this.right);
				}

				if (LogicalOperator.Or == this.getOperator()) {
					return isTrueResult(this.right);
				}
			} else if (this.left.evaluate()) {

				if (LogicalOperator.And == this.getOperator()) {
					return isFalseResult(this.left);
				}

				if (LogicalOperator.Or == this.getOperator()) {
					return isTrueResult(this.left);
				}
			}
		} 

		return false;
	}

	@Override
	public AlgorithmParams evaluateValue() {

		if (evaluate()) {

			AlgorithmParams trueValue 	= new AlgorithmParams(DataType.BOOLEAN, "TRUE");
			AlgorithmParams falseValue 	= new AlgorithmParams(DataType.BOOLEAN, "FALSE");

			if (this.operator == LogicalOperator.And) {

				// For AND, FALSE on any evaluable side gives FALSE and TRUE on both gives TRUE;
				// any other mix falls through to the empty value.
				if ((left.evaluate() && isFalseResult(left))
						|| (right.evaluate() && isFalseResult(right))) {
					return falseValue;
				} else if ((left.evaluate() && isTrueResult(left)) && (right.evaluate() && isTrueResult(right))) {
					return trueValue;
				}
			} else if (this.operator == LogicalOperator.Or) {

				if ((left.evaluate() && isTrueResult(left)) 
						|| (right.evaluate() && isTrueResult(right))) {
					return trueValue;
				} else {
					return falseValue;
				}
			} else {
				// Operators other than And and Or fold to FALSE.
				return falseValue;
			}
		}

		return AlgorithmParams.empty();
	}

	@Override
	public boolean isConstant() {
		return false;
	} 
	
	@Override
	public void prepare() throws Exception {
		if (this.left instanceof Condition) {
			Condition left = (Condition) this.left;
			left.prepare();
		}  
		if (this.right instanceof Condition) {
			Condition right = (Condition) this.right;
			right.prepare();
		}  
	}
	
	public AbstractKeyParameter getLeft() {
		return left;
	}

	public AbstractKeyParameter getRight() {
		return right;
	}

	public LogicalOperator getOperator() {
	    return operator;
	}
	
	@Override
	public void accept(QueryNodeVisitor visitor) throws Exception {
		
		AbstractKeyParameter left 	= this.getLeft();
		AbstractKeyParameter right 	= this.getRight();
		
		// Composite operands are walked recursively rather than visited, so the visitor sees only
		// leaf conditions.
		if (left instanceof CompositeCondition) {
			CompositeCondition cmpCondition = (CompositeCondition) left;
			cmpCondition.accept(visitor);
		} else if (left instanceof Condition) {
			Condition condition = (Condition) left;
			visitor.visit(condition);
		}	
		
		if (right instanceof CompositeCondition) {
			CompositeCondition cmpCondition = (CompositeCondition) right;
			cmpCondition.accept(visitor);
		} else if (right instanceof Condition) {
			Condition condition = (Condition) right;
			visitor.visit(condition);
		}		
	}

	@Override
	public Object clone() {

		AbstractKeyParameter left 	= this.getLeft();
		AbstractKeyParameter right 	= this.getRight(); 
		
		// Only Condition operands are cloned; other operands are shared with the copy.
		if(left instanceof Condition) {
			left = (AbstractKeyParameter)((Condition)left).clone();
		}
		
		if(right instanceof Condition) {
			right = (AbstractKeyParameter)((Condition)right).clone();
		}
		
		return new CompositeCondition( left, this.getOperator(), right);
		
	}
	
	private static boolean isFalseResult(AbstractKeyParameter side) {

		// res stays false on an exception, a null or a non-BOOLEAN value, so an unreadable side
		// never decides the result; isTrueResult behaves the same way.
		boolean res = false;

		try {
			AlgorithmParams value = side.evaluateValue();
			if(value != null && DataType.BOOLEAN == value.getType()) {
				res = false == value.asBoolean(true);
			}
		} catch (Exception e) {
			// ignore
		} 

		return res;
	}

	private static boolean isTrueResult(AbstractKeyParameter side) {

		boolean res = false;

		try {
			AlgorithmParams value = side.evaluateValue();
			if(value != null && DataType.BOOLEAN == value.getType()) {
				res = true == value.asBoolean(false);
			}
		} catch (Exception e) {
			// ignore
		} 

		return res;
	}
	
}
