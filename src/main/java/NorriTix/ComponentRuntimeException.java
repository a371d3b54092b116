package NorriTix;

/**
 * A ComponentException thrown on from a method that declares none; the message is its message.
 */
public class ComponentRuntimeException extends RuntimeException {
  public ComponentRuntimeException(ComponentException cause) {
    super(cause.getMessage(), cause);
  }
}
