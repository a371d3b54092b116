package NorriTix;

/**
 * A Huffman tree node. Leaves hold a symbol in code. Inner nodes use code -1 and hold the sum of
 * their children's weights.
 */
class HuffmanNode {
  public int weight;
  public int code;
  public HuffmanNode left;
  public HuffmanNode right;

  public HuffmanNode(int w, int c) {
    weight = w;
    code = c;
    left = right = null;
  }

  public HuffmanNode(HuffmanNode left, HuffmanNode right) {
    this.left = left;
    this.right = right;
    weight = left.weight + right.weight;
    code = -1;
  }

  /** Write the depth of each leaf of this subtree into the huffman code size array. */
  public void writeCode(byte[] huffsizes, int n) {
    // A node with no left child counts as a leaf. Each level down adds one to n.
    if (left == null)
      huffsizes[code] = (byte) n;
    else {
      left.writeCode(huffsizes, n + 1);
      right.writeCode(huffsizes, n + 1);
    }
  }
}
