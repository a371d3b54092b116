package NorriTix;

/**
 * Follows the elements of a document as it is read: the path of each (/json/error/code), and at
 * its end its text, or null for an element with children.
 */
public interface ElementListener {
  void startElement(StringBuilder path);

  void endElement(StringBuilder path, String text);
}
