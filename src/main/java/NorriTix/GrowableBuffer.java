package NorriTix;

/**
 * A ByteAccumulator read by position: a byte, the bytes from a position, and the array it grows
 * in (whose first size() bytes are the content).
 */
class GrowableBuffer extends ByteAccumulator {
  GrowableBuffer() {
  }

  GrowableBuffer(int capacity) {
    buf = new byte[capacity];
  }

  public byte[] toArray() {
    return toByteArray();
  }

  public byte[] toArrayFrom(int offset) {
    return copyRange(offset, size() - offset);
  }

  public byte byteAt(int index) {
    return copyRange(index, 1)[0];
  }

  public void clear() {
    reset();
  }

  public byte[] getData() {
    return buf;
  }
}
