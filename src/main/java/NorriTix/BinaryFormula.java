package NorriTix;

import java.math.BigDecimal;

/**
 * Arithmetic or concatenation node over two operands; a null on either side makes the whole result
 * null.
 */
final class BinaryFormula extends Expression
{
  public BinaryFormula(ResourceProvider leftOperand, Operator operator, ResourceProvider rightOperand)
  {
    this.leftOperand = leftOperand;
    this.operator = operator;
    this.rightOperand = rightOperand;
  }
  
  @Override
  public Object evaluate(RequestContext context, ExecutionOptions options) throws Exception
  {
    Object left = this.leftOperand.execute(context, options);
    // The right operand is not evaluated at all when the left one is null.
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
    // CONCAT always yields a string, whatever the operand types.
    if (Operator.CONCAT == this.operator) {
      return converter.convert(left, "") + converter.convert(right, "");
    }
    // The result type is the left operand's type, switched to the right operand's when TypeRules
    // says the right one is wider.
    ResponseInfo info = getResultType(context);
    // result type codes as in java.sql.Types (12 is VARCHAR)
    if ((Operator.PLUS == this.operator) && (12 == info.sqlType)) {
      return converter.convert(left, "") + converter.convert(right, "");
    }
    // Integer types are computed in long and then narrowed, so overflow wraps: TINYINT 100 + 100
    // gives 200, returned as byte -56. Any other type code throws.
    switch (info.sqlType)
    {
    case -6: 
      return (byte)(int)calcLong(context, left, right, this.operator);
    case -5: 
      return Long.valueOf(calcLong(context, left, right, this.operator));
    case 4: 
      return Integer.valueOf((int)calcLong(context, left, right, this.operator));
    case 5: 
      return (short)(int)calcLong(context, left, right, this.operator);
    // NUMERIC and DECIMAL share the BigDecimal path.
    case 2: 
    case 3: 
      return calcDecimal(context, left, right, this.operator);
    case 6: 
      return Float.valueOf((float)calcDouble(context, left, right, this.operator));
    case 8: 
      return Double.valueOf(calcDouble(context, left, right, this.operator));
    }
    throw ErrorFactory.newException("Formula", "Unable to evaluate the expression.", new Object[0]);
  }
  
  @Override
  public ResponseInfo getResultType(RequestContext context)
    throws Exception
  {
    // Computed once on first use and reused for every later evaluation.
    if (this.resultType == null)
    {
      this.resultType = this.leftOperand.describe(context);
      ResponseInfo rightInfo = this.rightOperand.describe(context);
      if (TypeRules.needsWidening(this.resultType.sqlType, rightInfo.sqlType)) {
        this.resultType = rightInfo;
      }
    }
    return this.resultType;
  }
  
  @Override
  public boolean isConstant()
    throws Exception
  {
    return (this.leftOperand.isReady()) && (this.rightOperand.isReady());
  }
  
  /**
   * DIVIDE or MODULUS by zero throws ArithmeticException; PLUS, MINUS and MULTIPLY wrap silently
   * on overflow.
   */
  private long calcLong(RequestContext context, Object left, Object right, Operator operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    long leftValue = converter.convert(left, 0L);
    long rightValue = converter.convert(right, 0L);
    if (Operator.PLUS == operator) {
      return leftValue + rightValue;
    }
    if (Operator.MINUS == operator) {
      return leftValue - rightValue;
    }
    if (Operator.MODULUS == operator) {
      return leftValue % rightValue;
    }
    if (Operator.MULTIPLY == operator) {
      return leftValue * rightValue;
    }
    if (Operator.DIVIDE == operator) {
      return leftValue / rightValue;
    }
    throw ErrorFactory.newException("Formula", "Unable to evaluate the expression.", new Object[0]);
  }
  
  /**
   * Division by zero does not throw here: it yields Infinity or NaN.
   */
  private double calcDouble(RequestContext context, Object left, Object right, Operator operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    double leftValue = converter.convert(left, 0.0D);
    double rightValue = converter.convert(right, 0.0D);
    if (Operator.PLUS == operator) {
      return leftValue + rightValue;
    }
    if (Operator.MINUS == operator) {
      return leftValue - rightValue;
    }
    if (Operator.MODULUS == operator) {
      return leftValue % rightValue;
    }
    if (Operator.MULTIPLY == operator) {
      return leftValue * rightValue;
    }
    if (Operator.DIVIDE == operator) {
      return leftValue / rightValue;
    }
    throw ErrorFactory.newException("Formula", "Unable to evaluate the expression.", new Object[0]);
  }
  
  /**
   * MODULUS is not handled on this path and reaches the exception. divide() throws
   * ArithmeticException when the quotient does not terminate, e.g. 1 / 3.
   */
  private BigDecimal calcDecimal(RequestContext context, Object left, Object right, Operator operator)
    throws Exception
  {
    ValueConverter converter = context.getConverter();
    BigDecimal leftValue = converter.convert(left, (BigDecimal)null);
    BigDecimal rightValue = converter.convert(right, (BigDecimal)null);
    if (Operator.PLUS == operator) {
      return leftValue.add(rightValue);
    }
    if (Operator.MINUS == operator) {
      return leftValue.subtract(rightValue);
    }
    if (Operator.MULTIPLY == operator) {
      return leftValue.multiply(rightValue);
    }
    if (Operator.DIVIDE == operator) {
      return leftValue.divide(rightValue);
    }
    throw ErrorFactory.newException("Formula", "Unable to evaluate the expression.", new Object[0]);
  }
  
  private final ResourceProvider leftOperand;
  private final ResourceProvider rightOperand;
  private final Operator operator;
  private ResponseInfo resultType = null;
}
