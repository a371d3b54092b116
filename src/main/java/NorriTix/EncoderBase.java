package NorriTix;

/**
 * An encoder fed in pieces (as StreamCodec): bytes are queued in buffer and encode encodes them
 * (state: 0 before the first call, 3 encoding, 1 asked to finish, 2 finished); totalOut counts the
 * bytes put out.
 */
abstract class EncoderBase {
  protected int state;
  protected ByteAccumulator buffer = new ByteAccumulator();
  protected long totalOut;
  private byte[] taken = new byte[0];
  private int at;

  public abstract int encode(byte[] data, int offset, int available) throws ArchiveException;

  /**
   * Whether the encoding is finished.
   */
  protected boolean isDone() {
    return state == 2;
  }

  /**
   * The next byte queued, taken off the queue; -1 when none is.
   */
  protected int readByte() {
    if (at == taken.length) {
      taken = buffer.take();
      at = 0;
      if (taken.length == 0) {
        return -1;
      }
    }
    return taken[at++] & 0xFF;
  }

  /**
   * Starts afresh: nothing queued or put out.
   */
  public void reset() {
    buffer.reset();
    taken = new byte[0];
    at = 0;
    totalOut = 0;
  }
}
