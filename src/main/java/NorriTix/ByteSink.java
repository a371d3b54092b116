package NorriTix;

import java.io.IOException;

/**
 * Where the raw bytes of a response go when they are not decoded as text.
 */
public interface ByteSink {
  void write(byte[] data, int offset, int length) throws IOException;

  void close() throws IOException;
}
