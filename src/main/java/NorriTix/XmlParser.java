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
}
