package NorriTix;

/**
 * A block of 12-byte units in a MemoryBuffer, as a free-list node sees it (its value is the stamp
 * and the size): its stamp (0xFFFF when free; 16 bits) and size in units (16 bits), and the next and
 * previous blocks of the list it is in (32-bit addresses, 0 for none). It also reads and writes bytes and 32-bit values at addresses of its memory.
 */
class MemoryBlock extends MemoryNode {
  MemoryBlock(MemoryBuffer memory, int offset) {
    super(memory, offset);
  }

  long getStamp() {
    return memory.readUInt16(offset);
  }

  void setStamp(long stamp) {
    memory.writeUInt16(offset, (int) stamp);
  }

  long getSize() {
    return memory.readUInt16(offset + 2);
  }

  void setSize(long units) {
    memory.writeUInt16(offset + 2, (int) units);
  }

  private int next() {
    return (int) memory.readUInt32(offset + 4);
  }

  void setNextNode(MemoryNode node) {
    memory.writeUInt32(offset + 4, node == null ? 0 : node.offset);
  }

  boolean hasNext() {
    return next() != 0;
  }

  /**
   * Puts the block in the list after this one.
   */
  void linkNext(MemoryBlock block) {
    int n = next();
    memory.writeUInt32(block.offset + 4, n);
    memory.writeUInt32(block.offset + 8, offset);
    if (n != 0) {
      memory.writeUInt32(n + 8, block.offset);
    }
    memory.writeUInt32(offset + 4, block.offset);
  }

  /**
   * Takes the block after this one out of the list.
   */
  MemoryPointer removeNext() {
    int n = next();
    int after = (int) memory.readUInt32(n + 4);
    memory.writeUInt32(offset + 4, after);
    if (after != 0) {
      memory.writeUInt32(after + 8, offset);
    }
    return new MemoryPointer(memory, n);
  }

  /**
   * Moves the block on by so many units; returns its new address.
   */
  int advance(int units) {
    offset += units * 12;
    return offset;
  }

  char getChar(int address) {
    return (char) (memory.data[address] & 0xFF);
  }

  void putChar(int address, char value) {
    memory.data[address] = (byte) value;
  }

  long getLong(int address) {
    return memory.readUInt32(address);
  }

  void putLong(int address, long value) {
    memory.writeUInt32(address, value);
  }

  static MemoryPointer toPointer(MemoryBlock block) {
    return new MemoryPointer(block.memory, block.offset);
  }
}
