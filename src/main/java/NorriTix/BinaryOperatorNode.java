package NorriTix;

import java.sql.Types;

/**
 * A node of a condition over two operand nodes (such as AND and OR), evaluated in SQL's
 * three-valued logic: a condition's value is a Boolean, or null when it is unknown. Its operands
 * are set as the tree of the condition is built; prepare readies them, and a value known before
 * the rows are read is kept as the node's constant, which evaluate then gives.
 */
public abstract class BinaryOperatorNode extends ExpressionNode {
  private final String kind;
  private final ExpressionNode parent;
  private final Condition condition;
  private BinaryOperatorNode left;
  private BinaryOperatorNode right;
  private LogicalValue constant;

  protected BinaryOperatorNode(String kind, ExpressionNode parent, Condition condition) {
    this.kind = kind;
    this.parent = parent;
    this.condition = condition;
  }

  public String getKind() {
    return kind;
  }

  public ExpressionNode getParent() {
    return parent;
  }

  public Condition getCondition() {
    return condition;
  }

  public void setOperands(BinaryOperatorNode left, BinaryOperatorNode right) {
    this.left = left;
    this.right = right;
  }

  public BinaryOperatorNode getLeft() {
    return left;
  }

  public BinaryOperatorNode getRight() {
    return right;
  }

  /**
   * The value known before the rows are read, or null.
   */
  public LogicalValue getConstant() {
    return constant;
  }

  protected void setConstant(LogicalValue constant) {
    this.constant = constant;
  }

  /**
   * Readies the operands for the statement's context; when both have constants, the node's
   * constant is theirs combined.
   */
  public void prepare(RequestContext context) throws Exception {
    if (left != null) {
      left.prepare(context);
    }
    if (right != null) {
      right.prepare(context);
    }
    if (left != null && right != null && left.getConstant() != null && right.getConstant() != null) {
      constant = combineConstants(left.getConstant(), right.getConstant());
    }
  }

  /**
   * The value of the node for the values of its operands.
   */
  protected abstract LogicalValue combine(LogicalValue left, LogicalValue right);

  /**
   * The value of the node for the constants of its operands.
   */
  protected abstract LogicalValue combineConstants(LogicalValue left, LogicalValue right);

  /**
   * The subquery of the node, or null.
   */
  public SelectListSource getSubquery() {
    return null;
  }

  public boolean isNegated() {
    return false;
  }

  public boolean isLogical() {
    return false;
  }

  public boolean hasSubquery() {
    return (left != null && left.hasSubquery()) || (right != null && right.hasSubquery());
  }

  public String getSubqueryName() {
    return null;
  }

  @Override
  public Object evaluate(RequestContext context, ExecutionOptions options) throws Exception {
    LogicalValue value = constant;
    if (value == null) {
      value = combine(LogicalValues.of(left.evaluate(context, options)), LogicalValues.of(right.evaluate(context, options)));
    }
    return LogicalValues.toBoolean(isNegated() ? LogicalValues.not(value) : value);
  }

  @Override
  public ResponseInfo getResultType(RequestContext context) throws Exception {
    return new ResponseInfo(Types.BOOLEAN, 1, 1, 0);
  }

  @Override
  public boolean isConstant() throws Exception {
    return constant != null;
  }
}
