package NorriTix;

/**
 * A component's setting or operation that cannot be carried out.
 */
public class ComponentException extends Exception {
  public ComponentException(String message) {
    super(message);
  }
}
