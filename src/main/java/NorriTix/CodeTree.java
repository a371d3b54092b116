/*
 * Builds a binary trie from CodeTable's codes, where a byte of 1 steps to the one child and any
 * other value to the zero child. decode then walks one complete code down to its symbol.
 */
package NorriTix;

class CodeTree
{
  private TreeNode root = new TreeNode(null, null, null);

  CodeTree()
  {
    buildTree();
  }

  private void buildTree() {
    int i = 0;
    while (i < CodeTable.count())
    {
      insert(CodeTable.codeAt(i), CodeTable.symbolAt(i));
      i++;
    }
  }

  private void insert(byte[] element, char d) { TreeNode e = this.root;
    for (int i = 0; i < element.length; i++) {
      if (element[i] == 1) {
        if (e.one != null) e = e.one; else
          e = e.one = new TreeNode(e, null, null);
      }
      else {
        if (e.zero != null) e = e.zero; else {
          e = e.zero = new TreeNode(e, null, null);
        }

      }

    }

    e.symbol = d;
  }

  /**
   * Appends the symbol and returns true only when the bits end on a node with no children; bits
   * that stop at an inner node return false and append nothing.
   */
  public boolean decode(byte[] data, StringBuffer content)
  {
    TreeNode e = this.root;

    for (int i = 0; i < data.length; i++) {
      e = data[i] == 1 ? e.one : e.zero;
    }

    // Only a leaf completes a code.
    if ((e.zero == null) && (e.one == null)) {
      content.append(e.symbol);
      return true;
    }

    return false;
  }
}
