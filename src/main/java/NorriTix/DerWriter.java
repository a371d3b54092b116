package NorriTix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * DER being written: elements are appended (write and the other names of it), and wrap (and the
 * other names of it) makes all written so far the content of one element of the tag.
 * startSequence and endSequence do the same for what is written between them.
 */
public class DerWriter {
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final java.util.ArrayDeque<ByteArrayOutputStream> open = new java.util.ArrayDeque<>();

  /**
   * Appends the bytes as they are.
   */
  public void write(byte[] data) {
    out.write(data, 0, data.length);
  }

  public void writeRaw(byte[] data) {
    write(data);
  }

  public void writeBytes(byte[] data) {
    write(data);
  }

  public void writeObject(byte[] data) {
    write(data);
  }

  /**
   * Appends an element of the tag with the content.
   */
  public void writePrimitive(byte[] content, int tag) {
    write(element(tag, content));
  }

  public void writeBytes(byte[] content, int tag) {
    writePrimitive(content, tag);
  }

  /**
   * Appends a UTF8String.
   */
  public void writeString(String value) {
    writePrimitive(value.getBytes(StandardCharsets.UTF_8), 12);
  }

  /**
   * Makes what is written so far the content of one element of the tag.
   */
  public void wrap(int tag) {
    byte[] content = out.toByteArray();
    out.reset();
    write(element(tag, content));
  }

  public void wrapWithTag(int tag) {
    wrap(tag);
  }

  public void writeTag(int tag) {
    wrap(tag);
  }

  public void writeHeader(int tag) {
    wrap(tag);
  }

  public void tagAs(int tag) {
    wrap(tag);
  }

  /**
   * Makes what is written so far a SEQUENCE.
   */
  public void finish() {
    wrap(0x30);
  }

  public void startSequence() {
    open.push(out);
    out = new ByteArrayOutputStream();
  }

  public void endSequence() {
    byte[] content = out.toByteArray();
    out = open.pop();
    write(element(0x30, content));
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  public byte[] toBytes() {
    return toByteArray();
  }

  /**
   * The element of the tag (one byte) with the content, its length in the shortest DER form.
   */
  static byte[] element(int tag, byte[] content) {
    int n = content.length;
    int size = n < 0x80 ? 1 : n < 0x100 ? 2 : n < 0x10000 ? 3 : n < 0x1000000 ? 4 : 5;
    byte[] e = new byte[1 + size + n];
    e[0] = (byte) tag;
    if (size == 1) {
      e[1] = (byte) n;
    } else {
      e[1] = (byte) (0x80 | (size - 1));
      for (int i = 0; i < size - 1; i++) {
        e[size - i] = (byte) (n >>> (8 * i));
      }
    }
    System.arraycopy(content, 0, e, 1 + size, n);
    return e;
  }
}
