package NorriTix;

import java.nio.charset.StandardCharsets;

/**
 * Bytes written in pieces, read back as one array.
 */
public class ByteAccumulator extends java.io.ByteArrayOutputStream {
  public ByteAccumulator() {
  }

  /**
   * Starts with the text's UTF-8 bytes.
   */
  public ByteAccumulator(String text) {
    appendString(text);
  }

  /** Adds the bytes at the end. */
  void append(byte[] b, int off, int len) {
    write(b, off, len);
  }

  public void append(byte[] data) {
    append(data, 0, data.length);
  }

  public void appendString(String text) {
    append(text.getBytes(StandardCharsets.UTF_8));
  }

  /** The count of bytes held. */
  public int bytesAvailable() {
    return count;
  }

  /** A copy of len bytes from off. */
  public byte[] copyRange(int off, int len) {
    if (off < 0 || len < 0 || off + len > count) {
      throw new IndexOutOfBoundsException();
    }
    return java.util.Arrays.copyOfRange(buf, off, off + len);
  }

  /** Drops len bytes from off; the bytes after them move up. Returns this. */
  public ByteAccumulator removeRange(int off, int len) {
    if (off < 0 || len < 0 || off + len > count) {
      throw new IndexOutOfBoundsException();
    }
    System.arraycopy(buf, off + len, buf, off, count - off - len);
    count -= len;
    return this;
  }

  /**
   * The bytes written so far, which are then dropped.
   */
  public byte[] take() {
    byte[] data = toByteArray();
    reset();
    return data;
  }

  /**
   * The text of the bytes so far (UTF-8), which are then dropped; the bytes of a character not
   * yet complete stay for the next call.
   */
  public String readAvailable() {
    byte[] data = take();
    int end = data.length;
    int back = 0;
    while (back < 3 && back < end && (data[end - 1 - back] & 0xC0) == 0x80) {
      back++;
    }
    if (back < end) {
      int lead = data[end - 1 - back] & 0xFF;
      int size = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
      if (size > back + 1) {
        end = end - 1 - back;
      }
    }
    write(data, end, data.length - end);
    return new String(data, 0, end, StandardCharsets.UTF_8);
  }
}
