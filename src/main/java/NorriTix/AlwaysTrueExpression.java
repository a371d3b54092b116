/*
 * Expression whose evaluate returns YES for any context; apply does nothing, and clone returns
 * this same instance.
 */
package NorriTix;

final class AlwaysTrueExpression extends BaseExpression
{
  public AlwaysTrueExpression(String fn)
  {
    super(fn);
  }

  @Override
  public Truth evaluate(MySqlPrivilege context)
  {
    return Truth.YES;
  }

  @Override
  public void apply(MySqlPrivilege context, Truth bounds)
  {
  }

  @Override
  public Object clone() {
    return this;
  }
}
