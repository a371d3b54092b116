package NorriTix;

/**
 * Rows that may hold values of several depth levels (DepthItem), read one level at a time.
 */
public interface DepthAware {
  boolean hasDepthItems();

  /**
   * The rows at the next level (from the first with reset), or null when no level is left.
   */
  RowSource nextDepth(boolean reset);

  /**
   * Marks for collection the rows of the tree that are done with.
   */
  void collectRows(RowTree rows);
}
