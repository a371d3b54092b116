/*
 * Handler for the ConstantColumn rule. For each statement it accepts, it runs an
 * AggregateRewriter2 over the statement, passing along the caller's shared errors list.
 */
package NorriTix;

import java.util.List;

final class ExceptionCollectorColumn extends ExpressionHandler
{
  private List<Exception> errors;

  public ExceptionCollectorColumn(SchemaProvider tp, List<Exception> errors)
  {
    super(NormalizationRule.ConstantColumn, tp);
    this.errors = errors;
  }

  @Override
  protected void apply(BaseStatement qry)
  {
    // The cast requires the statement to be a KeyMaterial.
    new AggregateRewriter2(null, errors).visitSafely((KeyMaterial)qry, this.source);
  }

  @Override
  protected boolean accepts(BaseStatement qry)
  {
    return isValidNode(qry);
  }
}
