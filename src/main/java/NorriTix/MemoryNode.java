package NorriTix;

/**
 * A node of a free list in a MemoryBuffer: its value (32 bits; a free block's stamp and size) and
 * the next node (a 32-bit address, 0 for none). Made on its own, it is the head of a list, whose
 * value counts the blocks in it.
 */
class MemoryNode {
  MemoryBuffer memory;
  int offset;
  /** A head's own value and next node. */
  private long headValue;
  private int headNext;
  private final boolean head;

  MemoryNode() {
    head = true;
  }

  MemoryNode(MemoryBuffer memory, int offset) {
    this.memory = memory;
    this.offset = offset;
    head = false;
  }

  long getValue() {
    return head ? headValue : memory.readUInt32(offset);
  }

  void setValue(long value) {
    if (head) {
      headValue = value;
    } else {
      memory.writeUInt32(offset, value);
    }
  }

  private int next() {
    return head ? headNext : (int) memory.readUInt32(offset + 4);
  }

  private void setNext(int address) {
    if (head) {
      headNext = address;
    } else {
      memory.writeUInt32(offset + 4, address);
    }
  }

  MemoryNode getNext() {
    return new MemoryNode(memory, next());
  }

  boolean hasItems() {
    return next() != 0;
  }

  /**
   * Puts the free block of so many units at the front of the list.
   */
  void insert(MemoryPointer block, int units) {
    memory = block.memory;
    memory.writeUInt16(block.offset, 0xFFFF);
    memory.writeUInt16(block.offset + 2, units);
    memory.writeUInt32(block.offset + 4, next());
    setNext(block.offset);
    setValue(getValue() + 1);
  }

  /**
   * Takes the first block off the list.
   */
  MemoryPointer remove() {
    int n = next();
    unlink();
    setValue(getValue() - 1);
    return new MemoryPointer(memory, n);
  }

  /**
   * Drops the node after this one from the list.
   */
  void unlink() {
    setNext((int) memory.readUInt32(next() + 4));
  }

  static MemoryPointer toPointer(MemoryNode node) {
    return new MemoryPointer(node.memory, node.offset);
  }
}
