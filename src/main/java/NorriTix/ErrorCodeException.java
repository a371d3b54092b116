package NorriTix;

import rssbus.RSBException;

/**
 * An error with its own code (such as the SQL state 07007) and the category it belongs to.
 */
public class ErrorCodeException extends RSBException {
  private final String category;

  public ErrorCodeException(String code, String category, String message) {
    super(code, message);
    this.category = category;
  }

  public String getCategory() {
    return category;
  }
}
