package NorriTix;

import java.io.IOException;

/**
 * Where the raw bytes of a response go when they are not decoded as text.
 */
public interface ByteSink {
  void write(byte[] data, int offset, int length) throws IOException;

  /**
   * Ends the bytes; a sink that holds nothing open has nothing to do.
   */
  default void close() throws IOException {
  }
}
