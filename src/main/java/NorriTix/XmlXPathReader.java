package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * An XML document read whole from a file (setSource) or from text (setContent), and a cursor over
 * its elements for DOMSearch and XPathHelper. The path "/" is above the document element, which is
 * "/[1]/" or "/name/"; see XPathContext2 for the steps. Text is read trimmed; with
 * preserveWhitespace an element's text keeps its spaces.
 */
public class XmlXPathReader implements XPathContext2 {
  protected String source;
  protected String content;
  protected final boolean preserveWhitespace;
  /** Above the document element, which is its only child. */
  protected DocumentNode root;
  protected DocumentNode current;
  protected String path = "/";

  public XmlXPathReader(String source, boolean preserveWhitespace) {
    this.source = source;
    this.preserveWhitespace = preserveWhitespace;
  }

  /**
   * The file (a path or a file:// URI) to read the document from.
   */
  public void setSource(String uri) {
    source = uri;
    content = null;
  }

  /**
   * The text of the document.
   */
  public void setContent(String text) {
    content = text;
    source = text;
  }

  /**
   * Reads the document and puts the cursor at the root.
   */
  public void open() throws RSBException {
    String text = content;
    if (text == null) {
      byte[] data = StringUtils.readFileBytes(null, StringUtils.toLocalPath(source));
      text = StringUtils.decodeBytes(data, 0, data.length, "UTF-8");
    }
    load(text);
  }

  /**
   * Reads the document of the text and puts the cursor at the root.
   */
  protected void load(String text) throws RSBException {
    root = new DocumentNode("", DocumentNode.ELEMENT);
    root.add(DocumentNode.parseXml(text.trim().startsWith("\uFEFF") ? text.trim().substring(1) : text, preserveWhitespace));
    current = root;
    path = "/";
  }

  @Override
  public boolean isSourceOf(String source) {
    return source != null && source.equals(this.source);
  }

  @Override
  public String currentPath() {
    return path;
  }

  /**
   * Moves the cursor to the element of the path; it stays where it is when there is none.
   */
  @Override
  public void setPath(String path) {
    DocumentNode node = resolve(path);
    if (node != null) {
      current = node;
      this.path = join(path);
    }
  }

  @Override
  public boolean hasPath(String path) {
    return resolve(path) != null;
  }

  @Override
  public String getAttribute(String name) {
    return current.attributes.get(name);
  }

  @Override
  public boolean isDefined(String name) {
    return current.attributes.containsKey(name);
  }

  /**
   * The text of an element without children, or the XML of one with them.
   */
  @Override
  public String getText() {
    return current.children.isEmpty() ? (current.text == null ? "" : current.text) : current.getText();
  }

  @Override
  public String getElementName() {
    return current.getName();
  }

  /**
   * The element of the path, or null.
   */
  protected DocumentNode resolve(String path) {
    if (root == null || path == null) {
      return null;
    }
    DocumentNode node = path.startsWith("/") ? root : current;
    for (String step : path.split("/")) {
      if (step.length() == 0 || step.equals(".")) {
        continue;
      }
      if (step.equals("..")) {
        node = node.parent;
      } else {
        int bracket = step.indexOf('[');
        String name = bracket < 0 ? step : step.substring(0, bracket);
        int position = bracket < 0 ? 1 : StringUtils.toInt(step.substring(bracket + 1, step.length() - 1), 0);
        node = child(node, name, position);
      }
      if (node == null) {
        return null;
      }
    }
    return node;
  }

  /**
   * The position-th child (counting from 1) of the name, or of any name when it is empty or *.
   */
  private static DocumentNode child(DocumentNode node, String name, int position) {
    ArrayList<DocumentNode> children = node.children;
    for (DocumentNode c : children) {
      if ((name.length() == 0 || name.equals("*") || name.equals(c.name)) && --position == 0) {
        return c;
      }
    }
    return null;
  }

  /**
   * The path, absolute and ending with /: one that does not start with / goes on from the
   * cursor's, and .. takes a step off.
   */
  private String join(String path) {
    String full = path.startsWith("/") ? path : this.path + path;
    ArrayList<String> steps = new ArrayList<String>();
    for (String step : full.split("/")) {
      if (step.equals("..")) {
        if (!steps.isEmpty()) {
          steps.remove(steps.size() - 1);
        }
      } else if (step.length() > 0 && !step.equals(".")) {
        steps.add(step);
      }
    }
    StringBuilder sb = new StringBuilder("/");
    for (String step : steps) {
      sb.append(step).append('/');
    }
    return sb.toString();
  }
}
