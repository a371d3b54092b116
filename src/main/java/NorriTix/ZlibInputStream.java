package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a zlib stream (header, deflated data, Adler-32 trailer) through java.util.zip's Inflater.
 * A streaming source may grow after it has run dry: a read then returns 0 (nothing yet) rather
 * than -1. A tolerant stream may end without the end of the deflated data.
 */
class ZlibInputStream extends InputStream {
  private final InputStream in;
  private final Inflater inflater = new Inflater();
  private final byte[] input = new byte[4096];
  private boolean streaming;
  private boolean tolerant;

  /** Takes in what the source holds already. */
  ZlibInputStream(InputStream in) throws IOException {
    this.in = in;
    int got = in.read(input, 0, input.length);
    if (got > 0) {
      inflater.setInput(input, 0, got);
    }
  }

  void setStreaming(boolean streaming) {
    this.streaming = streaming;
  }

  void setTolerant(boolean tolerant) {
    this.tolerant = tolerant;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      while (true) {
        if (inflater.finished()) {
          return -1;
        }
        int n = inflater.inflate(b, off, len);
        if (n > 0 || len == 0) {
          return n;
        }
        if (inflater.needsDictionary()) {
          throw new ArchiveException(101, "The zlib stream needs a preset dictionary.");
        }
        if (inflater.needsInput()) {
          int got = in.read(input, 0, input.length);
          if (got <= 0) {
            if (streaming) {
              return 0;
            }
            if (!tolerant) {
              throw new java.io.EOFException("Unexpected end of the zlib stream.");
            }
            return -1;
          }
          inflater.setInput(input, 0, got);
        }
      }
    } catch (DataFormatException e) {
      throw new ArchiveException(104, "Error decoding compressed data: " + e.getMessage());
    }
  }

  @Override
  public void close() throws IOException {
    inflater.end();
    in.close();
  }
}
