package NorriTix;

/**
 * No endpoint of a selector's set can be used: each is closed or suspended until its retry time.
 */
public class NoEndpointException extends Exception {
  public NoEndpointException(String message) {
    super(message == null ? "No usable endpoint is available." : message);
  }
}
