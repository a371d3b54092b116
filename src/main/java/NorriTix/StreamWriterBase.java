package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A writer to an output that counts the bytes it writes; writeInt writes an integer as four bytes,
 * most significant first.
 */
abstract class StreamWriterBase {
  protected final OutputStream out;
  protected long position;

  protected StreamWriterBase(OutputStream out) {
    this.out = out;
  }

  void writeInt(int n) {
    try {
      out.write(ByteUtils.toBytes(n, 4));
      position += 4;
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
