package NorriTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rssbus.RSBException;

/**
 * A node of a parsed JSON or XML document: a JSON value, object or array, or an XML element with
 * its attributes. Children keep document order; the entries of a JSON array are named "[1]",
 * "[2]" and so on. A JSON document's root is named "json".
 */
public class DocumentNode {
  public static final int VALUE = 0;
  public static final int ARRAY = 1;
  public static final int OBJECT = 2;
  public static final int ELEMENT = 3;

  String name;
  int type;
  /** The text of a value or of an element's own text; null for a JSON null. */
  String text;
  /** True for a JSON string. */
  boolean quoted;
  DocumentNode parent;
  final ArrayList<DocumentNode> children = new ArrayList<DocumentNode>();
  final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

  DocumentNode(String name, int type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public DocumentNode getParent() {
    return parent;
  }

  public ArrayList<DocumentNode> getChildren() {
    return children;
  }

  void add(DocumentNode child) {
    child.parent = this;
    children.add(child);
  }

  /**
   * True for a JSON value, and for an XML element without child elements, whether or not it has
   * attributes.
   */
  public boolean isLeaf() {
    return type == VALUE || (type == ELEMENT && children.isEmpty());
  }

  /**
   * The path from the root, such as /json/people; array entries add no step of their own.
   */
  public String getPath() {
    if (parent == null) {
      return "/" + name;
    }
    return parent.type == ARRAY ? parent.getPath() : parent.getPath() + "/" + name;
  }

  /**
   * The text of a leaf, or the document text of anything else.
   */
  public String getText() {
    if (type == VALUE) {
      return text;
    }
    if (type == ELEMENT && children.isEmpty()) {
      return text == null ? "" : text;
    }
    StringBuilder sb = new StringBuilder();
    if (type == ELEMENT) {
      writeXml(sb);
    } else {
      writeJson(sb);
    }
    return sb.toString();
  }

  void writeJson(StringBuilder sb) {
    if (type == VALUE) {
      sb.append(text == null ? "null" : quoted ? JsonReader.quote(text) : text);
    } else if (type == ARRAY) {
      sb.append('[');
      for (int i = 0; i < children.size(); i++) {
        sb.append(i > 0 ? "," : "");
        children.get(i).writeJson(sb);
      }
      sb.append(']');
    } else {
      sb.append('{');
      for (int i = 0; i < children.size(); i++) {
        sb.append(i > 0 ? "," : "").append(JsonReader.quote(children.get(i).name)).append(':');
        children.get(i).writeJson(sb);
      }
      sb.append('}');
    }
  }

  void writeXml(StringBuilder sb) {
    sb.append('<').append(name);
    for (Map.Entry<String, String> a : attributes.entrySet()) {
      sb.append(' ').append(a.getKey()).append("=\"").append(escapeXml(a.getValue())).append('"');
    }
    sb.append('>');
    if (text != null) {
      sb.append(escapeXml(text));
    }
    for (DocumentNode c : children) {
      c.writeXml(sb);
    }
    sb.append("</").append(name).append('>');
  }

  static String escapeXml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Reads an XML document: elements keep their qualified names, and an element's text is the
   * trimmed text directly inside it (null when there is none).
   */
  public static DocumentNode parseXml(String xml) throws RSBException {
    return parseXml(xml, false);
  }

  /**
   * Reads an XML document; with preserveWhitespace the elements' text keeps its spaces.
   */
  public static DocumentNode parseXml(String xml, boolean preserveWhitespace) throws RSBException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
      builder.setErrorHandler(null);
      Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
      return fromElement(root, preserveWhitespace);
    } catch (Exception ex) {
      throw new RSBException("XMLParse", "The document is not valid XML: " + StringUtils.describe(ex));
    }
  }

  private static DocumentNode fromElement(Element e, boolean preserveWhitespace) {
    DocumentNode n = new DocumentNode(e.getTagName(), ELEMENT);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      if (!a.getNodeName().startsWith("xmlns")) {
        n.attributes.put(a.getNodeName(), a.getNodeValue());
      }
    }
    StringBuilder text = new StringBuilder();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        n.add(fromElement((Element) c, preserveWhitespace));
      } else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(c.getNodeValue());
      }
    }
    String t = preserveWhitespace ? text.toString() : text.toString().trim();
    n.text = t.length() > 0 || n.children.isEmpty() ? t : null;
    return n;
  }
}
