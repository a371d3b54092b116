package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The output of a coder, kept in memory so that the next coder of the folder can read it.
 */
class OutputTarget {
  private final DataBuffer buffer = new DataBuffer();

  OutputStream getOutputStream() {
    return buffer;
  }

  void write(byte[] b, int off, int len) {
    buffer.write(b, off, len);
  }

  /**
   * The bytes written, at most limit of them, as the input of the next coder.
   */
  Seekable toInput(long limit) {
    return new Bytes(buffer.bytes(), (int) Math.min(limit, buffer.size()));
  }

  /** Bytes in memory read as a coder's input. */
  static class Bytes extends ByteArrayInputStream implements Seekable {
    Bytes(byte[] data, int length) {
      super(data, 0, length);
    }

    @Override
    public long getPosition() {
      return pos;
    }

    @Override
    public long getLength() {
      return count;
    }

    @Override
    public InputStream getInputStream() {
      return this;
    }
  }
}
