package NorriTix;

import java.io.InputStream;

/**
 * The bytes queued for a decoder, read and taken off the queue. When the queue is empty it ends if
 * all input has come (DecoderOptions.endOfInput), else it fails with ArchiveException 130, which
 * the decoder takes as "call again when there is more".
 */
class QueueInputStream extends InputStream {
  private final ByteAccumulator queue;
  private final DecoderOptions options;

  QueueInputStream(ByteAccumulator queue, DecoderOptions options) {
    this.queue = queue;
    this.options = options;
  }

  @Override
  public int read() {
    byte[] b = new byte[1];
    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) {
    int n = Math.min(len, queue.size());
    if (n == 0 && len > 0) {
      if (options != null && options.endOfInput) {
        return -1;
      }
      throw new ArchiveException(130, "More input is needed.");
    }
    System.arraycopy(queue.copyRange(0, n), 0, b, off, n);
    queue.removeRange(0, n);
    return n;
  }
}
