package NorriTix;

/**
 * Bytes a coder wrote, read back without a copy.
 */
class DataBuffer extends java.io.ByteArrayOutputStream {
  byte[] bytes() {
    return buf;
  }
}
