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

  /**
   * The bytes written so far, which are then dropped.
   */
  public byte[] take() {
    byte[] data = toByteArray();
    reset();
    return data;
  }
}
