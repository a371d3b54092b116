package NorriTix;

/**
 * A document opened for DOMGet and DOMSearch, read through a cursor: the source it was read from,
 * the path of the cursor (the path the paths of the operations called inside a search are read
 * from), and the element, attributes and text where it stands. Paths start with / at the root;
 * their steps are names, a name with a position (b[2], the second b), a position alone ([2], the
 * second child), and ..; a path that does not start with / goes on from the cursor.
 */
public interface XPathContext2 {
  /**
   * True when the document was read from the uri or text given; a cursor read from no source is
   * of none.
   */
  default boolean isSourceOf(String source) {
    return false;
  }

  /**
   * The path the cursor was last moved to.
   */
  String currentPath();

  /**
   * Moves the cursor to the path.
   */
  void setPath(String path);

  boolean hasPath(String path);

  /**
   * The value of the attribute of the element at the cursor, or null.
   */
  String getAttribute(String name);

  String getText();

  String getElementName();

  /**
   * True when the element at the cursor has the attribute.
   */
  boolean isDefined(String name);
}
