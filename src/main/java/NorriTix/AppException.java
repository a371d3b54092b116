package NorriTix;

/**
 * An error of the program, with an optional message.
 */
public class AppException extends Exception {
  public AppException() {
  }

  public AppException(String message) {
    super(message);
  }
}
