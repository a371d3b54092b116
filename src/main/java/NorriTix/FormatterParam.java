package NorriTix;

import rssbus.RSBException;

/**
 * A parameter of a formatter in [name | formatter(params)]: a quoted text or a bare value,
 * either of which may hold [...] references.
 */
public class FormatterParam {
  private final ScriptExpression value;

  public FormatterParam(ScriptExpression value) {
    this.value = value;
  }

  public String evaluate(ConnectionContext ctx) throws RSBException {
    return value.evaluate(ctx);
  }

  /**
   * Checks the formatters the parameter names without evaluating it.
   */
  public void validate(ConnectionContext ctx) throws RSBException {
    value.validate(ctx);
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
