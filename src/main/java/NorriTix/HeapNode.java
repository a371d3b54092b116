package NorriTix;

/**
 * A node of the Huffman tree being built in a MinHeap: a symbol of its weight, or two subtrees.
 */
class HeapNode extends HuffmanNode {
  HeapNode(int weight, int code) {
    super(weight, code);
  }

  HeapNode(HuffmanNode left, HuffmanNode right) {
    super(left, right);
  }
}
