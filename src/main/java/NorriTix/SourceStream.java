package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that an element is read from whole.
 */
class SourceStream {
  private final InputStream in;

  SourceStream(InputStream in) {
    this.in = in;
  }

  byte[] readAll() {
    try {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }
}
