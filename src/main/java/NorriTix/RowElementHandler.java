package NorriTix;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Told by a SAX parser of an XML document's elements: the elements below the document element
 * are its rows, and while one is read inRow is set. Each element's start and end reach
 * onStartElement and onEndElement, with the element's attributes (in document order) and the text
 * read directly inside it so far.
 */
public class RowElementHandler extends DefaultHandler {
  /** True while an element below the document element is read. */
  protected boolean inRow;
  /** The attributes of the element last started. */
  protected final AttributeList attributes = new AttributeList();
  /** The text directly inside the element being read. */
  protected StringBuilder text;
  private final Stack<StringBuilder> outer = new Stack<StringBuilder>();
  private int depth;

  public void onStartElement(String namespaceURI, String localName, String qName, boolean isSelfClosing) {
  }

  public void onEndElement(String namespaceURI, String localName, String qName, boolean isSelfClosing) {
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs) {
    depth++;
    inRow = depth > 1;
    attributes.clear();
    for (int i = 0; i < attrs.getLength(); i++) {
      attributes.add(attrs.getQName(i), attrs.getValue(i));
    }
    outer.push(text);
    text = new StringBuilder();
    onStartElement(uri, localName, qName, false);
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    if (text != null) {
      text.append(ch, start, length);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    onEndElement(uri, localName, qName, false);
    text = outer.pop();
    depth--;
    inRow = depth > 1;
  }

  /**
   * Attribute names and values by position.
   */
  public static class AttributeList {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> values = new ArrayList<String>();

    void clear() {
      names.clear();
      values.clear();
    }

    void add(String name, String value) {
      names.add(name);
      values.add(value);
    }

    public int size() {
      return names.size();
    }

    public String getName(int i) {
      return names.get(i);
    }

    public String getValue(int i) {
      return values.get(i);
    }
  }
}
