package NorriTix;

/**
 * Collects bytes appended in parts.
 */
class ByteAccumulator {
  private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

  void append(byte[] b, int off, int len) {
    bytes.write(b, off, len);
  }

  byte[] toByteArray() {
    return bytes.toByteArray();
  }
}
