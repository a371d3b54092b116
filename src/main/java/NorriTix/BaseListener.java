package NorriTix;

/**
 * Base of the listeners that read an XML document: holds the document's text.
 */
abstract class BaseListener {
  private String input = "";
  private Object outliner;
  private Object locator;

  BaseListener() {
  }

  /**
   * A listener for the outliner that it reports to, with the locator of the places read.
   */
  BaseListener(Object outliner, Object locator) {
    this.outliner = outliner;
    this.locator = locator;
  }

  public void setInput(String xml) {
    input = xml == null ? "" : xml;
  }

  public String getInput() {
    return input;
  }
}
