package NorriTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Maps an XML answer to items: each element at the repeat path is pushed as an item whose
 * outputs are the paths mapped to names ("/a/row@name" is the row's attribute, "/a/row/b" the
 * text of its element b); a mapped path outside the repeat element gives its value to every item.
 * Path steps match element names without their prefix. With getAll each child element of the
 * repeat element is an output too, under its name without prefix (and each attribute of the
 * repeat element when attributes are included). The callers name it LogSink, which the fragment
 * holds as another (listener) interface.
 */
public class XPathMapper {
  private final RSBContext context;
  private boolean enabled = true;
  private Hashtable paths = new Hashtable();
  private String repeat = "";
  private boolean getAll;
  private boolean includeRoot;
  private boolean includeAttributes = true;
  private final ArrayList<String> texts = new ArrayList<String>();

  public XPathMapper(RSBContext context) {
    this.context = context;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void mapXPaths(Hashtable paths, String repeatPath, boolean getAll) {
    this.paths = paths;
    this.repeat = repeatPath;
    this.getAll = getAll;
  }

  /**
   * Whether getAll names the outputs with the repeat element's name first ("Credentials.Token").
   */
  public void setIncludeRoot(boolean includeRoot) {
    this.includeRoot = includeRoot;
  }

  /**
   * Whether getAll outputs the repeat element's attributes.
   */
  public void setIncludeAttributes(boolean includeAttributes) {
    this.includeAttributes = includeAttributes;
  }

  public void parse(String text) {
    texts.add(text);
  }

  /**
   * Reads what parse received and pushes the items.
   */
  public void finish() throws RSBException {
    if (!enabled) {
      return;
    }
    for (String text : texts) {
      Element root;
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
      } catch (Exception ex) {
        throw new RSBException("500", "The answer is not XML: " + StringUtils.describe(ex), ex);
      }
      ArrayList<Element> rows = new ArrayList<Element>();
      find(root, steps(repeat), 0, rows);
      for (Element row : rows) {
        if (getAll) {
          String prefix = includeRoot ? local(row.getNodeName()) + "." : "";
          for (int i = 0; includeAttributes && i < row.getAttributes().getLength(); i++) {
            Node a = row.getAttributes().item(i);
            context.setOutput(prefix + local(a.getNodeName()), a.getNodeValue());
          }
          for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
              context.setOutput(prefix + local(child.getNodeName()), child.getTextContent());
            }
          }
        }
        Enumeration keys = paths.keys();
        while (keys.hasMoreElements()) {
          String path = (String) keys.nextElement();
          boolean inRow = path.startsWith(repeat + "@") || path.startsWith(repeat + "/");
          ArrayList<Element> at = new ArrayList<Element>();
          String[] steps = steps(inRow ? path.substring(repeat.length()) : path);
          if (inRow) {
            find(row, steps, 0, at, true);
          } else {
            find(root, steps, 0, at);
          }
          String attr = path.lastIndexOf('@') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('@') + 1) : null;
          if (!at.isEmpty() && (attr == null || at.get(0).hasAttribute(attr))) {
            context.setOutput((String) paths.get(path), attr == null ? at.get(0).getTextContent() : at.get(0).getAttribute(attr));
          }
        }
        context.pushItem();
      }
    }
    texts.clear();
  }

  private static String[] steps(String path) {
    int at = path.lastIndexOf('@');
    if (at > path.lastIndexOf('/')) {
      path = path.substring(0, at);
    }
    return StringUtils.split(path, true, "/");
  }

  private static void find(Element node, String[] steps, int depth, ArrayList<Element> found) {
    if (!local(node.getNodeName()).equals(steps.length > 0 ? steps[0] : "")) {
      return;
    }
    find(node, steps, 1, found, true);
  }

  private static void find(Element node, String[] steps, int depth, ArrayList<Element> found, boolean matched) {
    if (depth >= steps.length) {
      found.add(node);
      return;
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && local(child.getNodeName()).equals(steps[depth])) {
        find((Element) child, steps, depth + 1, found, true);
      }
    }
  }

  private static String local(String name) {
    return name.substring(name.indexOf(':') + 1);
  }
}
