package NorriTix;

import java.io.ByteArrayOutputStream;

/**
 * Receives the canonical bytes the signature's references digest, in the order they are made.
 */
class DocumentOutput {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  public void write(byte[] data) {
    bytes.write(data, 0, data.length);
  }

  public byte[] toByteArray() {
    return bytes.toByteArray();
  }
}
