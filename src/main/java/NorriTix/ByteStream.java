package NorriTix;

import java.io.ByteArrayOutputStream;

/**
 * Bytes written in order (integers big-endian: shorts in 2 bytes, ints in 4, longs in 8; a string
 * as its UTF-8 length in 4 bytes and its bytes), or read in order from the bytes given.
 */
class ByteStream {
  private final byte[] data;
  private int pos = 0;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public ByteStream() {
    this(new byte[0]);
  }

  public ByteStream(byte[] data) {
    this.data = data;
  }

  public void writeByte(int value) {
    out.write(value);
  }

  public void writeInt(int value) {
    for (int shift = 24; shift >= 0; shift -= 8) {
      out.write(value >>> shift);
    }
  }

  public void writeLong(long value) {
    writeInt((int) (value >>> 32));
    writeInt((int) value);
  }

  public void writeString(String text) {
    byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    writeInt(bytes.length);
    write(bytes);
  }

  public void write(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  public byte readByte() {
    if (pos >= data.length) {
      throw new ArchiveException("The data ends before its last field.");
    }
    return data[pos++];
  }

  public int readInt() {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      value = (value << 8) | (readByte() & 0xFF);
    }
    return value;
  }

  public short readShort() {
    return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
  }

  public long readLong() {
    return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
  }

  public String readString() {
    return new String(readBytes(readInt()), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The bytes read so far.
   */
  public int position() {
    return pos;
  }

  public byte[] readBytes(int count) {
    if (count < 0 || count > data.length - pos) {
      throw new ArchiveException("The data ends before its last field.");
    }
    byte[] bytes = java.util.Arrays.copyOfRange(data, pos, pos + count);
    pos += count;
    return bytes;
  }
}
