package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a compressing stream's bytes to an OutputStream, and hands them to a writer as well when
 * one is given (either may be null).
 */
class OutputWrapper extends OutputWrapperBase {
  private final OutputStream out;
  private final ByteWriter copy;

  OutputWrapper(OutputStream out, ByteWriter copy) {
    this.out = out;
    this.copy = copy;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (out != null) {
      out.write(b, off, len);
    }
    if (copy != null) {
      copy.writeBytes(b, off, len);
    }
  }

  @Override
  public void writeByte(byte b) throws IOException {
    write(new byte[] { b }, 0, 1);
  }

  @Override
  public void flush() throws IOException {
    if (out != null) {
      out.flush();
    }
  }

  @Override
  public void close() throws IOException {
    if (out != null) {
      out.close();
    }
  }
}
