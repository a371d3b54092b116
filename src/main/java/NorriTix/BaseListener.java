package NorriTix;

/**
 * Base of the listeners that read an XML document: holds the document's text.
 */
abstract class BaseListener {
  private String input = "";

  public void setInput(String xml) {
    input = xml == null ? "" : xml;
  }

  public String getInput() {
    return input;
  }
}
