package NorriTix;

/**
 * A value of a formula that could not be worked out, with its position in the formula.
 */
class EvaluationException extends Exception {
  private final int position;

  EvaluationException(int position, String message, Throwable cause) {
    super(message, cause);
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
