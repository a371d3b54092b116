package NorriTix;

/**
 * A node of a binary code tree: its parent, the nodes a 0 bit and a 1 bit lead to, and the symbol
 * a leaf stands for.
 */
class TreeNode {
  TreeNode parent;
  TreeNode zero;
  TreeNode one;
  char symbol;

  TreeNode(TreeNode parent, TreeNode zero, TreeNode one) {
    this.parent = parent;
    this.zero = zero;
    this.one = one;
  }
}
