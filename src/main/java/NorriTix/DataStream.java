package NorriTix;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A document handed to the driver as a stream instead of a URI. Closing it closes the caller's
 * stream only when the DataStream was opened to own it.
 */
public class DataStream extends BufferedInputStream {
  private final boolean ownsSource;

  public DataStream(InputStream source, boolean ownsSource, int bufferSize) {
    super(source, bufferSize);
    this.ownsSource = ownsSource;
  }

  @Override
  public void close() throws IOException {
    if (ownsSource) {
      super.close();
    }
  }
}
