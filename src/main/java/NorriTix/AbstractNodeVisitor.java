package NorriTix;

/**
 * Base class for visitors that rewrite or walk the parsed query tree.
 */
abstract class AbstractNodeVisitor {

  /**
   * Visitors can be chained; root and name set on one visitor propagate to every ancestor.
   */
  protected final AbstractNodeVisitor parent;

  protected MetaLogger root;

  protected String label;

  protected AbstractNodeVisitor(AbstractNodeVisitor parent) {
    this.parent = parent;
  }

  /**
   * Walk the tree visitor with a given query request, potentially modifying the query.
   * The returned query request may not be the query request passed in,
   * it could very well be a new statement instance.
   *
   * @param query The query to walk.
   *
   * @return The walker result, which may or may not be the same instance as the input.
   */
  public abstract QueryRequest rewrite(final QueryRequest query);

  /**
   * Standard navigation method for recursively descending into a tree.
   *
   * @param node The node to visit.
   *
   * @throws Exception If something goes wrong visiting.
   */
  protected void visitNode(final KeyMaterial node)
      throws Exception {
    // Unions are walked depth-first, left before right. SelectListSource nodes reach visitLeaf,
    // and any other node type is ignored.
    if (node instanceof UnionQuery2) {
      final UnionQuery2 union = (UnionQuery2)node;
      visitNode(union.getLeft());
      visitNode(union.getRight());
    } else if (node instanceof SelectListSource) {
      visitLeaf(((SelectListSource) node));
    }
  }

  /**
   * Method called after each leaf node is visited.
   *
   * @param leaf Leaf node.
   *
   * @throws Exception If something goes wrong visiting.
   */
  protected void visitLeaf(final SelectListSource leaf)
      throws Exception  {
    // Nothing
  }

  /**
   * Propagates up the parent chain, so every ancestor shares this root.
   */
  public void setRoot(final MetaLogger root) {
    this.root = root;
    if (this.parent != null) {
      this.parent.setRoot(root);
    }
  }

  /**
   * Propagates up the parent chain, like setRoot.
   */
  public void setName(final String name) {
    this.label = name;
    if (this.parent != null) {
      this.parent.setName(name);
    }
  }
}
