/*
 * Evaluates a binary expression over two operand providers. The left operand runs first and the
 * right runs only when the left is non-null, and a null from either side makes the result null.
 * CONCAT, and PLUS when the result type is VARCHAR, join the two string forms. Every other case
 * takes its result type from getResultType, which is cached: the left operand's type, or the
 * right's when TypeRules.needsWidening says so. That type picks integer, decimal or floating-point
 * arithmetic, and any other type throws RSBException.
 */
package NorriTix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;

import rssbus.RSBException;

final class BinaryFormula extends ExpressionNode
{
  public BinaryFormula(ResourceProvider leftOperand, OperatorType operator, ResourceProvider rightOperand)
  {
    this.leftOperand = leftOperand;
    this.operator = operator;
    this.rightOperand = rightOperand;
  }
  
  @Override
  public Object evaluate(RequestContext context, ExecutionOptions options) throws Exception
  {
    Object left = this.leftOperand.execute(context, options);
    // The right operand is not executed when the left is null, so any side effects of the right
    // are skipped.
    if (left == null)
    {
      return null;
    }
    Object right = this.rightOperand.execute(context, options);
    if (right == null)
    {
      return null;
    }
    ValueConverter converter = context.getConverter();
    if (OperatorType.CONCAT == this.operator) {
      return ValueConverter.asString(left, "") + ValueConverter.asString(right, "");
    }
    // Computed only after the string cases, so CONCAT never needs type information.
    ResponseInfo info = getResultType(context);
    // result type codes as in java.sql.Types (12 is VARCHAR)
    if ((OperatorType.PLUS == this.operator) && (Types.VARCHAR == info.dataType)) {
      return ValueConverter.asString(left, "") + ValueConverter.asString(right, "");
    }
    switch (info.dataType)
    {
    case Types.TINYINT: 
      // Narrowing is a plain cast of the long result, so it wraps without an error: 100 + 100
      // gives 200, which becomes (byte) -56.
      return (byte)(int)calcLong(context, left, right, this.operator);
    case Types.BIGINT: 
      return Long.valueOf(calcLong(context, left, right, this.operator));
    case Types.INTEGER: 
      return Integer.valueOf((int)calcLong(context, left, right, this.operator));
    case Types.SMALLINT: 
      return (short)(int)calcLong(context, left, right, this.operator);
    case Types.NUMERIC: 
    case Types.DECIMAL: 
      return calcDecimal(context, left, right, this.operator);
    case Types.FLOAT: 
      return Float.valueOf((float)calcDouble(context, left, right, this.operator));
    case Types.DOUBLE: 
      return Double.valueOf(calcDouble(context, left, right, this.operator));
    }
    throw new RSBException("Formula", "Unable to evaluate the expression.");
  }
  
  @Override
  public ResponseInfo getResultType(RequestContext context)
    throws Exception
  {
    // Computed on the first call and reused afterwards, so a later call with a different context
    // still gets the first result.
    if (this.resultType == null)
    {
      this.resultType = this.leftOperand.describe(context);
      ResponseInfo rightInfo = this.rightOperand.describe(context);
      if (TypeRules.needsWidening(this.resultType.dataType, rightInfo.dataType)) {
        this.resultType = rightInfo;
      }
    }
    return this.resultType;
  }
  
  @Override
  public boolean isConstant()
    throws Exception
  {
    // The node counts as constant only when both operands report ready.
    return (this.leftOperand.isReady()) && (this.rightOperand.isReady());
  }
  
  private long calcLong(RequestContext context, Object left, Object right, OperatorType operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    long leftValue = ValueConverter.toLong(left, 0L);
    long rightValue = ValueConverter.toLong(right, 0L);
    if (OperatorType.PLUS == operator) {
      return leftValue + rightValue;
    }
    if (OperatorType.MINUS == operator) {
      return leftValue - rightValue;
    }
    if (OperatorType.MODULUS == operator) {
      // Long remainder and division by zero throw ArithmeticException. Division truncates toward
      // zero, e.g. 7 / 2 is 3 and -7 % 2 is -1.
      return leftValue % rightValue;
    }
    if (OperatorType.MULTIPLY == operator) {
      return leftValue * rightValue;
    }
    if (OperatorType.DIVIDE == operator) {
      return leftValue / rightValue;
    }
    throw new RSBException("Formula", "Unable to evaluate the expression.");
  }
  
  private double calcDouble(RequestContext context, Object left, Object right, OperatorType operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    double leftValue = ValueConverter.toDouble(left, 0.0D);
    double rightValue = ValueConverter.toDouble(right, 0.0D);
    if (OperatorType.PLUS == operator) {
      return leftValue + rightValue;
    }
    if (OperatorType.MINUS == operator) {
      return leftValue - rightValue;
    }
    if (OperatorType.MODULUS == operator) {
      // Floating-point division or remainder by zero gives Infinity or NaN rather than an
      // exception.
      return leftValue % rightValue;
    }
    if (OperatorType.MULTIPLY == operator) {
      return leftValue * rightValue;
    }
    if (OperatorType.DIVIDE == operator) {
      return leftValue / rightValue;
    }
    throw new RSBException("Formula", "Unable to evaluate the expression.");
  }
  
  /**
   * MODULUS is not handled on this path and reaches the exception. divide() rounds a quotient
   * that does not terminate, e.g. 1 / 3, to DECIMAL128 precision.
   */
  private BigDecimal calcDecimal(RequestContext context, Object left, Object right, OperatorType operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    // Both operands are parsed from their string form, so a numeric value reaches BigDecimal
    // through its text.
    BigDecimal leftValue = StringUtils.toDecimal(ValueConverter.asString(left, null), null);
    BigDecimal rightValue = StringUtils.toDecimal(ValueConverter.asString(right, null), null);
    if (OperatorType.PLUS == operator) {
      return leftValue.add(rightValue);
    }
    if (OperatorType.MINUS == operator) {
      return leftValue.subtract(rightValue);
    }
    if (OperatorType.MULTIPLY == operator) {
      return leftValue.multiply(rightValue);
    }
    if (OperatorType.DIVIDE == operator) {
      // A zero divisor makes BigDecimal.divide throw ArithmeticException.
      return leftValue.divide(rightValue, MathContext.DECIMAL128);
    }
    throw new RSBException("Formula", "Unable to evaluate the expression.");
  }
  
  private final ResourceProvider leftOperand;
  private final ResourceProvider rightOperand;
  private final OperatorType operator;
  /**
   * Filled lazily by getResultType.
   */
  private ResponseInfo resultType = null;
}
