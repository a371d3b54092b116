package NorriTix;

import org.w3c.dom.Element;

/**
 * An element of the document an XPathContext walks.
 */
class XmlNode {
  private final Element element;

  XmlNode(Element element) {
    this.element = element;
  }

  /**
   * The qualified name, prefix included ("ds:Reference").
   */
  public String getName() {
    return element.getTagName();
  }

  Element getElement() {
    return element;
  }
}
