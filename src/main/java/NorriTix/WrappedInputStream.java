package NorriTix;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An entry's stream inside the stream of its archive: closing it leaves the archive's stream
 * open, so the entries after it can still be read.
 */
class WrappedInputStream extends FilterInputStream {
  WrappedInputStream(InputStream in) {
    super(in);
  }

  @Override
  public void close() {
  }
}
