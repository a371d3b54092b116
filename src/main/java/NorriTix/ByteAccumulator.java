package NorriTix;

/**
 * Bytes written in pieces, read back as one array.
 */
public class ByteAccumulator extends java.io.ByteArrayOutputStream {
  /** Adds the bytes at the end. */
  void append(byte[] b, int off, int len) {
    write(b, off, len);
  }
}
