package NorriTix;

/**
 * A required argument that was null.
 */
public class ArgumentNullException extends IllegalArgumentException {
  public ArgumentNullException(String name) {
    super("Value cannot be null. Parameter name: " + name);
  }
}
