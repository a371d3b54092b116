package NorriTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;

/**
 * An XML document (such as an OData feed) whose elements are found by a plain path, /a/b/c, each
 * step a name: a name with a prefix (m:properties) matches that name, one without a prefix
 * (properties) matches the name under any prefix. Each search parses its path and reads the
 * document anew; getParseCount tells how many parses were made, the rows read from the elements
 * found counted one each.
 */
public class XmlQueryDocument {
  private final String xml;
  private int parseCount;

  /**
   * The document of the text, else that of the file the uri names.
   */
  public XmlQueryDocument(String uri, String text) throws RSBException {
    try {
      this.xml = text != null ? text : new String(Files.readAllBytes(Paths.get(uri)), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new RSBException("XMLParse", "Could not read " + uri + ": " + StringUtils.describe(ex), ex);
    }
  }

  public int getParseCount() {
    return parseCount;
  }

  /**
   * The elements of the path, each as a row: the name of each child element to the texts of the
   * children of that name, in document order.
   */
  public Vector selectTables(String path) throws RSBException {
    Vector<Hashtable<String, Vector<String>>> rows = new Vector<Hashtable<String, Vector<String>>>();
    for (DocumentNode found : select(path)) {
      parseCount++;
      Hashtable<String, Vector<String>> row = new Hashtable<String, Vector<String>>();
      for (DocumentNode child : found.getChildren()) {
        Vector<String> texts = row.get(child.getName());
        if (texts == null) {
          row.put(child.getName(), texts = new Vector<String>());
        }
        texts.add(child.getChildren().isEmpty() && child.text != null ? child.text : child.getText());
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * The indexed paths (/a/b[1]/c[2]) of the children of the path's elements, of the name given
   * (matched as a path step is) or, for an empty name, of any name.
   */
  public Vector selectPaths(String path, String name) throws RSBException {
    Vector<String> paths = new Vector<String>();
    for (DocumentNode found : select(path)) {
      for (DocumentNode child : found.getChildren()) {
        if (StringUtils.isNullOrEmpty(name) || matches(name, child.getName())) {
          paths.add(indexedPath(child));
        }
      }
    }
    return paths;
  }

  private List<DocumentNode> select(String path) throws RSBException {
    parseCount++;
    List<String> steps = new ArrayList<String>();
    for (String step : path.split("/")) {
      if (step.length() > 0) {
        steps.add(step);
      }
    }
    parseCount++;
    DocumentNode root = DocumentNode.parseXml(xml);
    List<DocumentNode> found = new ArrayList<DocumentNode>();
    if (!steps.isEmpty() && matches(steps.get(0), root.getName())) {
      collect(root, steps, 1, found);
    }
    return found;
  }

  private static void collect(DocumentNode node, List<String> steps, int step, List<DocumentNode> found) {
    if (step == steps.size()) {
      found.add(node);
      return;
    }
    for (DocumentNode child : node.getChildren()) {
      if (matches(steps.get(step), child.getName())) {
        collect(child, steps, step + 1, found);
      }
    }
  }

  private static boolean matches(String step, String name) {
    return step.indexOf(':') >= 0 ? step.equals(name) : step.equals(name.substring(name.indexOf(':') + 1));
  }

  private static String indexedPath(DocumentNode node) {
    DocumentNode parent = node.getParent();
    if (parent == null) {
      return "/" + node.getName();
    }
    int index = 0;
    for (DocumentNode sibling : parent.getChildren()) {
      if (sibling.getName().equals(node.getName())) {
        index++;
      }
      if (sibling == node) {
        break;
      }
    }
    return indexedPath(parent) + "/" + node.getName() + "[" + index + "]";
  }
}
