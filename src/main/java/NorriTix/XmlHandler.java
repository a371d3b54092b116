package NorriTix;

/**
 * The events XmlParser reports while it reads a document.
 */
public interface XmlHandler {
  void entityText(String name, String text);

  void startElement(String name, String element, String prefix, boolean selfClosing);

  void characters(String text);

  void ignorableWhitespace(String text);

  void endElement(String name, String prefix, String uri, boolean selfClosing);

  void comment(String text);

  void parseError(int code, String message);

  void attributeList(String element, String[] attrs);

  void cdata(String text);

  void docType(String text);

  void xmlDeclaration(String text);

  void attribute(String element, String value);
}
