package NorriTix;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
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
  private Document document;
  private Element selected;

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
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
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

  /**
   * Loads a document for the XPath reads below (hasXPath, setXPath and the members on the
   * selected element).
   */
  public void load(String text) throws rssbus.RSBException {
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
      selected = document.getDocumentElement();
    } catch (Exception ex) {
      throw new rssbus.RSBException("500", "The XML document could not be read: " + StringUtils.describe(ex), ex);
    }
  }

  public boolean hasXPath(String xpath) {
    return find(xpath) != null;
  }

  /**
   * Selects the element of the path: steps are element names (a step without a prefix matches
   * any prefix) or [n], the n-th child element (from 1).
   */
  public void setXPath(String xpath) throws rssbus.RSBException {
    Element found = find(xpath);
    if (found == null) {
      throw new rssbus.RSBException("500", "The XPath is not found: " + xpath + ".");
    }
    selected = found;
  }

  public int getChildCount() {
    return children(selected).length;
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

  public String getText() {
    return selected.getTextContent();
  }

  private Element find(String xpath) {
    if (document == null) {
      return null;
    }
    Element current = null;
    for (String step : xpath.split("/")) {
      if (step.isEmpty()) {
        continue;
      }
      Element[] candidates = current == null ? new Element[] { document.getDocumentElement() } : children(current);
      current = null;
      if (step.startsWith("[") && step.endsWith("]")) {
        int n = StringUtils.toInt(step.substring(1, step.length() - 1), 0);
        current = n >= 1 && n <= candidates.length ? candidates[n - 1] : null;
      } else {
        for (Element e : candidates) {
          String name = e.getNodeName();
          if (name.equals(step) || (step.indexOf(':') < 0 && name.substring(name.indexOf(':') + 1).equals(step))) {
            current = e;
            break;
          }
        }
      }
      if (current == null) {
        return null;
      }
    }
    return current == null ? document.getDocumentElement() : current;
  }

  private static Element[] children(Element parent) {
    java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list.toArray(new Element[0]);
  }
}
