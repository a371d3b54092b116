package NorriTix;

/**
 * An address in a MemoryBuffer, read as a block or a free-list node at need.
 */
class MemoryPointer {
  final MemoryBuffer memory;
  int offset;

  MemoryPointer(MemoryBuffer memory, int offset) {
    this.memory = memory;
    this.offset = offset;
  }

  int getAddress() {
    return offset;
  }

  void setAddress(int address) {
    offset = address;
  }

  MemoryPointer copy() {
    return new MemoryPointer(memory, offset);
  }

  /**
   * Moves by so many bytes (down when negative).
   */
  void move(int bytes) {
    offset += bytes;
  }

  /**
   * Writes the byte at the address.
   */
  void setMarker(char value) {
    memory.data[offset] = (byte) value;
  }

  static MemoryBlock toBlock(MemoryPointer p) {
    return new MemoryBlock(p.memory, p.offset);
  }

  static MemoryNode toNode(MemoryPointer p) {
    return new MemoryNode(p.memory, p.offset);
  }
}
