package NorriTix;

import java.util.Vector;

/**
 * A node of the JSON tree XPathBuilder builds from xpaths: a name, a value and children, of a
 * type that says how appendTo writes its value. A node with children is an object of them (each
 * under its name) unless it is an array, whose children are written in order without names; a
 * node without children is its value: a string in quotes, an object as the JSON text it holds
 * ({} when it holds none), an array of the value when there is one.
 */
public class XPathNode {
  public static final int TYPE_STRING = 0;
  public static final int TYPE_OBJECT = 1;
  public static final int TYPE_ARRAY = 2;
  /** TEXT and DEFAULT_KIND: a string value, as TYPE_STRING. */
  public static final int TEXT = TYPE_STRING;
  public static final int DEFAULT_KIND = TYPE_STRING;

  private String name;
  private String value;
  private int type;
  private final Vector children;

  public XPathNode(String name, String value) {
    this(name, value, TYPE_STRING);
  }

  public XPathNode(String name, String value, int type) {
    this.name = name;
    this.value = value;
    this.type = type;
    this.children = new Vector();
  }

  public XPathNode(String name, int type, Vector children) {
    this.name = name;
    this.value = "";
    this.type = type;
    this.children = children;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public Vector getChildren() {
    return children;
  }

  public XPathNode getChild(int i) {
    return (XPathNode) children.get(i);
  }

  public void clearChildren() {
    children.clear();
  }

  public void addChild(XPathNode child) {
    children.add(child);
  }

  /**
   * Writes the node's value as JSON; unless compact, each child goes on a line of its own,
   * indented two spaces more than the indent given.
   */
  public void appendTo(String indent, StringBuilder buf, boolean compact) {
    String inner = indent + "  ";
    if (type == TYPE_ARRAY || !children.isEmpty()) {
      boolean array = type == TYPE_ARRAY;
      buf.append(array ? '[' : '{');
      if (array && children.isEmpty() && !StringUtils.isNullOrEmpty(value)) {
        buf.append('"').append(value).append('"');
      }
      for (int i = 0; i < children.size(); i++) {
        XPathNode child = (XPathNode) children.get(i);
        buf.append(i > 0 ? "," : "");
        if (!compact) {
          buf.append('\n').append(inner);
        }
        if (!array) {
          buf.append('"').append(child.getName()).append(compact ? "\":" : "\": ");
        }
        child.appendTo(inner, buf, compact);
      }
      if (!compact && !children.isEmpty()) {
        buf.append('\n').append(indent);
      }
      buf.append(array ? ']' : '}');
    } else if (type == TYPE_OBJECT) {
      buf.append(StringUtils.isNullOrEmpty(value) ? "{}" : value);
    } else {
      buf.append('"').append(value == null ? "" : value).append('"');
    }
  }
}
