package NorriTix;

/**
 * The memory of a PPMd allocator: a byte block whose addresses start at START_OFFSET (0 stands for
 * no address), followed by the head block of the list fillTable merges free blocks into. Values
 * are little-endian.
 */
class MemoryBuffer {
  static final int START_OFFSET = 1;
  final byte[] data;
  private final int head;

  MemoryBuffer(int size) {
    data = new byte[START_OFFSET + size + 12];
    head = START_OFFSET + size;
  }

  long readUInt32(int offset) {
    return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
  }

  void writeUInt32(int offset, long value) {
    for (int i = 0; i < 4; i++) {
      data[offset + i] = (byte) (value >>> (8 * i));
    }
  }

  int readUInt16(int offset) {
    return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
  }

  void writeUInt16(int offset, int value) {
    data[offset] = (byte) value;
    data[offset + 1] = (byte) (value >>> 8);
  }

  MemoryBlock getHead() {
    return new MemoryBlock(this, head);
  }
}
