package NorriTix;

/**
 * A required argument was null.
 */
public class NullArgumentException extends IllegalArgumentException {
  public NullArgumentException(String name) {
    super("The argument " + name + " must not be null.");
  }
}
