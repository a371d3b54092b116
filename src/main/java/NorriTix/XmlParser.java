package NorriTix;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and reports its elements, attributes and text to an XmlHandler. Not
 * strict, a document that breaks off is reported up to where it breaks, then as a parse error;
 * strict, that error is also thrown.
 */
public class XmlParser {
  private final XmlHandler handler;
  private boolean strict = true;

  public XmlParser() {
    this(null);
  }

  public XmlParser(XmlHandler handler) {
    this.handler = handler;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void parse(String text) {
    if (handler == null) {
      keep(text);
      return;
    }
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
          int colon = qName.indexOf(':');
          String[] list = new String[attrs.getLength() * 2];
          for (int i = 0; i < attrs.getLength(); i++) {
            list[2 * i] = attrs.getQName(i);
            list[2 * i + 1] = attrs.getValue(i);
            handler.attribute(attrs.getQName(i), attrs.getValue(i));
          }
          handler.startElement(qName, colon < 0 ? qName : qName.substring(colon + 1), colon < 0 ? "" : qName.substring(0, colon), false);
          handler.attributeList(qName, list);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          int colon = qName.indexOf(':');
          handler.endElement(qName, colon < 0 ? "" : qName.substring(0, colon), uri, false);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          handler.characters(new String(ch, start, length));
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
          handler.ignorableWhitespace(new String(ch, start, length));
        }
      });
    } catch (SAXParseException ex) {
      handler.parseError(ex.getLineNumber(), ex.getMessage());
      if (strict) {
        throw new IllegalStateException(ex.getMessage(), ex);
      }
    } catch (Exception ex) {
      handler.parseError(0, StringUtils.describe(ex));
      if (strict) {
        throw new IllegalStateException(StringUtils.describe(ex), ex);
      }
    }
  }

  // Without a handler, parse (or load) keeps the document, which is then read by paths of local
  // names from the root ("/Envelope/Body/Fault", "[n]" the n-th child element; a step's prefix
  // is dropped): exists or
  // hasXPath, select or setXPath, and the selected element's text (getValue, getText), XML,
  // attributes and child count. AuthUtils reads it under the first names, AwsCredentials and the
  // SAML sources under the second.

  private XPathContext document;
  private org.w3c.dom.Element selected;

  public void reset() {
    document = null;
    selected = null;
  }

  public boolean exists(String path) {
    return document != null && document.exists(localNames(path));
  }

  public void select(String path) {
    selected = document == null ? null : document.find(localNames(path));
    if (selected == null) {
      throw new IllegalStateException("No element at " + path + ".");
    }
  }

  public String getValue() {
    return selected == null ? "" : selected.getTextContent();
  }

  public String getXml() {
    try {
      javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
      java.io.StringWriter out = new java.io.StringWriter();
      t.transform(new javax.xml.transform.dom.DOMSource(selected), new javax.xml.transform.stream.StreamResult(out));
      return out.toString();
    } catch (javax.xml.transform.TransformerException ex) {
      throw new IllegalStateException(StringUtils.describe(ex), ex);
    }
  }

  /**
   * Keeps the document for the path reads; the root is selected.
   */
  public void load(String text) throws rssbus.RSBException {
    try {
      keep(text);
    } catch (ArchiveException ex) {
      throw new rssbus.RSBException("500", "The XML document could not be read: " + ex.getMessage(), ex);
    }
  }

  /**
   * The path with the prefixes of its steps dropped ("/samlp:Response" reads "/Response"), as the
   * document's element names are matched by their local names.
   */
  private static String localNames(String path) {
    return path.replaceAll("(^|/)[^/\\[]+:", "$1");
  }

  private void keep(String text) {
    document = new XPathContext(null, null);
    document.setIgnorePrefixes(true);
    document.load(text);
    selected = document.getDocument().getDocumentElement();
  }

  public boolean hasXPath(String path) {
    return exists(path);
  }

  public void setXPath(String path) throws rssbus.RSBException {
    if (!exists(path)) {
      throw new rssbus.RSBException("500", "The XPath is not found: " + path + ".");
    }
    select(path);
  }

  public String getText() {
    return getValue();
  }

  public int getChildCount() {
    int n = 0;
    for (org.w3c.dom.Node c = selected.getFirstChild(); c != null; c = c.getNextSibling()) {
      n += c instanceof org.w3c.dom.Element ? 1 : 0;
    }
    return n;
  }

  public int getAttributeCount() {
    return selected.getAttributes().getLength();
  }

  public String getAttributeName(int index) {
    return selected.getAttributes().item(index).getNodeName();
  }

  public String getAttributeValue(int index) {
    return selected.getAttributes().item(index).getNodeValue();
  }
}
