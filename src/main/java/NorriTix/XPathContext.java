package NorriTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A cursor over an XML document addressed by simple paths from the root: "/Signature/SignedInfo"
 * names child elements step by step, "[n]" the n-th child element (from 1), as in
 * "/Signature/SignedInfo/[3]/DigestMethod". With prefixes ignored, names match local names.
 */
class XPathContext {
  private Document document;
  private Element current;
  private boolean ignorePrefixes;

  /**
   * The arguments (owner and state of the parser framework) are not used.
   */
  public XPathContext(Object owner, Object state) {
  }

  public void setIgnorePrefixes(boolean ignore) {
    ignorePrefixes = ignore;
  }

  /**
   * Parses the XML (namespace aware) and puts the cursor on its root.
   */
  public void load(String xml) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      current = document.getDocumentElement();
    } catch (Exception ex) {
      throw new ArchiveException(603, "The XML could not be parsed: " + StringUtils.describe(ex));
    }
  }

  public Document getDocument() {
    return document;
  }

  public boolean exists(String path) {
    return find(path) != null;
  }

  /**
   * Puts the cursor on the element at the path; it stays where it is when there is none.
   */
  public void moveTo(String path) {
    Element e = find(path);
    if (e != null) {
      current = e;
    }
  }

  public int childCount() {
    return children(current).size();
  }

  /**
   * The child elements of the element under the cursor.
   */
  public List<XmlNode> getChildren() {
    List<XmlNode> nodes = new ArrayList<>();
    for (Element e : children(current)) {
      nodes.add(new XmlNode(e));
    }
    return nodes;
  }

  /**
   * The attribute of the element at the path, its name in any case; null when either is missing.
   */
  public String getAttribute(String path, String name) {
    Element e = find(path);
    if (e == null) {
      return null;
    }
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String n = ignorePrefixes && a.getLocalName() != null ? a.getLocalName() : a.getName();
      if (n.equalsIgnoreCase(name)) {
        return a.getValue();
      }
    }
    return null;
  }

  /**
   * The text of the element at the path; null when there is none.
   */
  public String getText(String path) {
    Element e = find(path);
    return e == null ? null : e.getTextContent();
  }

  /**
   * The element at the path, or null.
   */
  public Element find(String path) {
    if (document == null) {
      return null;
    }
    Element e = null;
    for (String step : path.split("/")) {
      if (step.isEmpty()) {
        continue;
      }
      if (e == null) {
        e = matches(document.getDocumentElement(), step) ? document.getDocumentElement() : null;
      } else if (step.startsWith("[")) {
        int n = Integer.parseInt(step.substring(1, step.length() - 1));
        List<Element> list = children(e);
        e = n >= 1 && n <= list.size() ? list.get(n - 1) : null;
      } else {
        Element next = null;
        for (Element c : children(e)) {
          if (matches(c, step)) {
            next = c;
            break;
          }
        }
        e = next;
      }
      if (e == null) {
        return null;
      }
    }
    return e == null ? document.getDocumentElement() : e;
  }

  private boolean matches(Element e, String name) {
    String n = ignorePrefixes && e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    return n.equals(name);
  }

  private static List<Element> children(Element e) {
    List<Element> list = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list;
  }
}
