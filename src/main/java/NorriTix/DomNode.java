package NorriTix;

import java.util.Vector;

/**
 * An element of a DomTree: its parent, name, attributes (DomAttribute), the namespace bindings
 * (NamespaceBinding) in force, its text and its children.
 */
class DomNode {
  final DomNode parent;
  final ElementName name;
  final Vector attributes;
  final Vector namespaces;
  final int line;
  final int column;
  final DomTree tree;
  final int index;
  final StringBuilder text = new StringBuilder();
  final Vector<DomNode> children = new Vector<DomNode>();

  /**
   * line and column say where the element was read (0 when not from text); index is its place
   * among its parent's children (-1 until it is added).
   */
  DomNode(DomNode parent, ElementName name, Vector attributes, Vector namespaces, int line, int column, DomTree tree, int index) {
    this.parent = parent;
    this.name = name;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.line = line;
    this.column = column;
    this.tree = tree;
    this.index = index;
  }

  void addChild(DomNode child) {
    children.add(child);
  }
}
