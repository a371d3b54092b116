package NorriTix;

/**
 * An expression over the privileges of a MySQL statement (its context): evaluate gives whether it
 * holds, apply narrows the context by the bounds given.
 */
abstract class BaseExpression implements Cloneable {
  /** The name of the function or privilege the expression stands for. */
  protected final String name;

  protected BaseExpression(String name) {
    this.name = name;
  }

  public abstract Truth evaluate(MySqlPrivilege context);

  public abstract void apply(MySqlPrivilege context, Truth bounds);

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
