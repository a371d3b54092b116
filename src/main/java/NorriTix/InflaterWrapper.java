/*
 * Wraps a java.util.Inflater and converts its failures into archive errors.
 */
package NorriTix;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class InflaterWrapper {
  private Inflater inflater            = null;
  private int      lastInflated  = 0;

  public InflaterWrapper() {
    // true selects raw deflate data with no zlib header or checksum.
    inflater = new Inflater(true);
  }

  public void setInput(byte[] b, int off, int len) {
    inflater.setInput(b, off, len);
  }

  public int inflate(byte [] b, int off, int len) {
    int inflated = 0;

    try {
      lastInflated = 0;
      // Any exception other than DataFormatException is swallowed, and the call then returns 0.
      inflated = inflater.inflate(b, off, len);
      lastInflated = inflated;
    }
    catch (DataFormatException ex) { throw new ArchiveException(104, "Error decoding compressed data: " + ex.getMessage()); }
    catch (Exception ex) {}

    return inflated;
  }

  public int getRemaining() {
    // Reports no leftover input once the stream has finished or when the last inflate produced
    // nothing.
    return ((inflater.finished() || lastInflated == 0) ? 0 : inflater.getRemaining());
  }
}
