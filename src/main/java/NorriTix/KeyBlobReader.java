package NorriTix;

/**
 * Reads the fields of an SSH key blob in turn: each a 32-bit big-endian length and that many
 * bytes (a name, or an mpint's two's-complement bytes).
 */
class KeyBlobReader {
  private final byte[] blob;
  private int pos;

  KeyBlobReader(byte[] blob) {
    this.blob = blob;
  }

  /**
   * The next field's bytes; ArchiveException when the blob ends within it.
   */
  byte[] readBytes() {
    if (pos + 4 > blob.length) {
      throw new ArchiveException("The key blob ends within a field.");
    }
    int length = ByteUtils.readInt(blob, pos, 4);
    pos += 4;
    if (length < 0 || length > blob.length - pos) {
      throw new ArchiveException("The key blob ends within a field.");
    }
    pos += length;
    return java.util.Arrays.copyOfRange(blob, pos - length, pos);
  }

  byte[] readField() {
    return readBytes();
  }
}
