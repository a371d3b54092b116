package NorriTix;

import java.io.InputStream;

/**
 * Opens connection property values that are streams.
 */
public class StreamFactory {
  /**
   * A DataStream over the value when it is an InputStream, else null.
   */
  public static DataStream open(Object value, boolean ownsSource, int bufferSize) {
    if (value instanceof InputStream) {
      return new DataStream((InputStream)value, ownsSource, bufferSize);
    }
    return null;
  }
}
