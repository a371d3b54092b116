package NorriTix;

/**
 * A value of a formula over the parameters @p1, @p2, ...: evaluate gives it for the parameters'
 * values. In text mode (any mode but 0) values are taken as text, else as numbers.
 */
abstract class ValueExpression {
  private final int mode;

  protected ValueExpression(int mode) {
    this.mode = mode;
  }

  protected boolean isTextMode() {
    return mode != 0;
  }

  protected abstract Object evaluate(String[] params) throws EvaluationException;

  /**
   * The position of the value in the formula.
   */
  public abstract int getPosition();
}
