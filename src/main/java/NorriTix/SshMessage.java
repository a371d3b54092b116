package NorriTix;

import java.io.ByteArrayOutputStream;

/**
 * An SSH message: the bytes written (integers big-endian in 4 bytes), which flip makes its
 * content.
 */
class SshMessage {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private byte[] content = new byte[0];

  public void clear() {
    out.reset();
    content = new byte[0];
  }

  public void write(byte[] data) {
    out.write(data, 0, data.length);
  }

  public void writeInt(int value) {
    write(ByteUtils.toBytes(value, 4));
  }

  /**
   * Ends the writing: the bytes written are the message's content.
   */
  public void flip() {
    content = out.toByteArray();
  }
}
