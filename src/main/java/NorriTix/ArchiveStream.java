package NorriTix;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * The bytes of bzip2 data (one stream or several in a row), expanded. open reads the first
 * stream's header; the handler hears the percentage of the compressed bytes read so far.
 */
class ArchiveStream extends InputStream {
  private final CountingStream source;
  private final long length;
  private InputStream expanded;
  private ProgressListener handler;
  private int percent = -1;

  ArchiveStream(InputStream compressed, int bufferSize) throws IOException {
    source = new CountingStream(new java.io.BufferedInputStream(compressed, bufferSize > 0 ? bufferSize : 8192));
    length = compressed.available();
  }

  void setHandler(ProgressListener handler) {
    this.handler = handler;
  }

  /** The length of the compressed bytes, as far as the source knows it. */
  long getLength() {
    return length;
  }

  void open() throws IOException {
    if (expanded == null) {
      try {
        expanded = new BZip2CompressorInputStream(source, true);
      } catch (IOException e) {
        throw new ArchiveException(101, "The data is not bzip2 data: " + StringUtils.describe(e));
      }
    }
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    open();
    int n = expanded.read(b, off, len);
    if (handler != null && length > 0) {
      int p = (int) Math.min(100, 100 * source.count / length);
      if (p != percent) {
        percent = p;
        handler.reportCode(p);
      }
    }
    return n;
  }

  @Override
  public void close() throws IOException {
    source.close();
  }

  /** Counts the compressed bytes read. */
  private static class CountingStream extends java.io.FilterInputStream {
    long count;

    CountingStream(InputStream in) {
      super(in);
    }

    @Override
    public int read() throws IOException {
      int b = in.read();
      count += b < 0 ? 0 : 1;
      return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int n = in.read(b, off, len);
      count += Math.max(n, 0);
      return n;
    }
  }
}
