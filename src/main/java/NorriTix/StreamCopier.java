package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream: the prefix first, then size bytes of the input.
 */
class StreamCopier {
  private byte[] prefix = new byte[0];

  void writePrefix(byte[] prefix) {
    this.prefix = prefix;
  }

  void copy(InputStream in, OutputStream out, long size) throws IOException {
    out.write(prefix);
    byte[] buf = new byte[8192];
    int n;
    while (size > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, size))) > 0) {
      out.write(buf, 0, n);
      size -= n;
    }
  }
}
