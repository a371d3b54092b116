package NorriTix;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An element of a parsed script: its name, attributes, children and text, and the statement
 * StatementFactory made for it.
 */
public class ScriptNode {
  /**
   * The statement that runs this element; set once by StatementFactory.
   */
  public EntrySink statement;
  /**
   * The attributes (ScriptAttribute) in the order written.
   */
  public Vector attributes;
  /**
   * The text of the element (of rsb:print nodes, and the content setc reads).
   */
  public StringBuffer text = new StringBuffer();
  public SourcePosition position;
  /**
   * The scanner that read the element: the script's file name and base directory.
   */
  public ScriptScanner options;

  private final ScriptNode parent;
  private final String namespace;
  private final String name;
  private final String prefix;
  private final String localName;
  private final Vector children;
  private final int start;
  private final int end;

  /**
   * start and end are the offsets of the start tag in the scanned text, or -1 for an element
   * made by the builder.
   */
  public ScriptNode(ScriptNode parent, String namespace, String name, String prefix, String localName,
      Vector attributes, Vector children, int start, int end, ScriptScanner scanner, int line) {
    this.parent = parent;
    this.namespace = namespace;
    this.name = name;
    this.prefix = prefix;
    this.localName = localName;
    this.attributes = attributes;
    this.children = children;
    this.start = start;
    this.end = end;
    this.options = scanner;
    this.position = new SourcePosition(scanner == null ? null : scanner.fileName, line);
  }

  public String getName() {
    return name;
  }

  /**
   * The name keyword sets are matched against: lowercased when the scanner ignores case.
   */
  public String getKeyword() {
    return options != null && options.isIgnoreCase() ? name.toLowerCase() : name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getLocalName() {
    return localName;
  }

  public ScriptNode getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  public void addChild(ScriptNode child) {
    children.addElement(child);
  }

  /**
   * The text of the element and of its children, in order.
   */
  public String getText() {
    StringBuilder sb = new StringBuilder(text);
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      sb.append(((ScriptNode) e.nextElement()).getText());
    }
    return sb.toString();
  }

  /**
   * The value of the attribute with this name in any case, or null.
   */
  public String getAttribute(String attrName) {
    for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute a = (ScriptAttribute) e.nextElement();
      if (a.getName().equalsIgnoreCase(attrName)) {
        return a.getValue();
      }
    }
    return null;
  }

  /**
   * The start tag as written, or the name in brackets for an element the builder made.
   */
  public String getSource() {
    if (start < 0 || options == null) {
      return "<" + name + ">";
    }
    return options.getSource(start, end);
  }
}
