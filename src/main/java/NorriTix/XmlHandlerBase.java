package NorriTix;

import rssbus.RSBException;

/**
 * Reads an XML document and hands its elements, in document order, to startElement and
 * endElement; while an element is marked (markPath), the handler is a cursor standing on it, so
 * the operations called for it read inside it. The document is read whole, so an element's
 * subtree is at hand when its end is reported whether or not it is collected.
 */
public abstract class XmlHandlerBase extends XmlXPathReader {
  private String markedFrom;
  protected boolean collecting = true;

  public XmlHandlerBase(String source, boolean preserveWhitespace) {
    super(source, preserveWhitespace);
  }

  public abstract void startElement(String uri, String localName, String qName, boolean empty);

  public abstract void endElement(String uri, String localName, String qName, boolean synthetic);

  /**
   * Reads the document of the file (a path or a file:// URI) and reports its elements.
   */
  protected void parseStreaming(String uri) throws RSBException {
    setSource(uri);
    open();
    walk(root.children.get(0));
  }

  /**
   * Reads the document of the text and reports its elements.
   */
  protected void parseWhole(String text) throws RSBException {
    setContent(text);
    load(text);
    walk(root.children.get(0));
  }

  private void walk(DocumentNode node) {
    String qName = node.getName();
    String localName = qName.substring(qName.indexOf(':') + 1);
    startElement(null, localName, qName, node.children.isEmpty() && StringUtils.isNullOrEmpty(node.text));
    for (DocumentNode child : node.children) {
      walk(child);
    }
    endElement(null, localName, qName, false);
  }

  /**
   * The end of the document: the cursor goes back to the root.
   */
  protected void finish() {
    setPath("/");
  }

  /**
   * The first call puts the cursor on the element of the path, the next one puts it back.
   */
  protected void markPath(String path) {
    if (markedFrom == null) {
      markedFrom = currentPath();
      setPath(path);
    } else {
      setPath(markedFrom);
      markedFrom = null;
    }
  }

  /**
   * Whether the subtree of the element being read is kept for the item pushed at its end.
   */
  protected void setCollecting(boolean collecting) {
    this.collecting = collecting;
  }
}
