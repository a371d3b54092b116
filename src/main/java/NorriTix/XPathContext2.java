package NorriTix;

/**
 * A document opened for DOMSearch: the source it was read from and the focus, the path the
 * search paths of the operations called inside it are read from.
 */
public interface XPathContext2 {
  /**
   * True when the document was read from the uri or text given.
   */
  boolean isSourceOf(String source);

  String getFocus();

  /**
   * Sets the focus and moves to it.
   */
  void setFocus(String path);
}
