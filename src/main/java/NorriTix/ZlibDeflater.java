package NorriTix;

import java.util.zip.Deflater;

/**
 * Raw deflate through java.util.zip's Deflater (the zlib header and trailer are the stream's).
 * With sync flush set, finish makes a sync flush instead of ending the stream, so that the stream
 * goes on across finishes, one per packet.
 */
class ZlibDeflater implements Compressor {
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
  private boolean syncFlush;
  /** NO_FLUSH, or SYNC_FLUSH until a flush's output is drained. */
  private int flushMode = Deflater.NO_FLUSH;
  private boolean drained = true;

  void setLevel(int level) {
    deflater.setLevel(level);
  }

  void setSyncFlush(boolean syncFlush) {
    this.syncFlush = syncFlush;
  }

  @Override
  public void setInput(byte[] b, int off, int len) {
    deflater.setInput(b, off, len);
  }

  @Override
  public boolean needsInput() {
    return deflater.needsInput();
  }

  @Override
  public int readOutput(byte[] b, int off, int len) {
    int n = deflater.deflate(b, off, len, flushMode);
    if (n == 0 && !deflater.needsInput() && !deflater.finished()) {
      // A new level takes effect on a call of its own, which may take no input.
      n = deflater.deflate(b, off, len, flushMode);
    }
    if (n < len) {
      drained = true;
      flushMode = Deflater.NO_FLUSH;
    }
    return n;
  }

  @Override
  public int drainOutput(byte[] b, int off, int len) {
    return readOutput(b, off, len);
  }

  @Override
  public void flush() {
    flushMode = Deflater.SYNC_FLUSH;
    drained = false;
  }

  @Override
  public boolean isFlushed() {
    return drained;
  }

  @Override
  public void finish() {
    if (syncFlush) {
      flush();
    } else {
      deflater.finish();
    }
  }

  @Override
  public boolean isFinished() {
    return syncFlush ? drained : deflater.finished();
  }
}
