package NorriTix;

/**
 * A document as a tree of DomNode elements from its root; whether it is being loaded.
 */
class DomTree {
  DomNode root;
  private boolean loading;

  /**
   * Empties the tree.
   */
  void reset() {
    root = null;
    loading = false;
  }

  void setLoading(boolean loading) {
    this.loading = loading;
  }

  ElementName createName(String qualifiedName, String prefix, String localName, String namespaceUri) {
    return new ElementName(qualifiedName, prefix, localName, namespaceUri);
  }
}
