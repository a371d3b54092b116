package NorriTix;

/**
 * An encoder fed in pieces: bytes are queued in inputBuffer and process encodes them (state: 0
 * before the first call, 3 encoding, 1 asked to finish, 2 finished); outputLength counts the bytes
 * put out.
 */
abstract class StreamCodec {
  protected int state;
  protected ByteAccumulator inputBuffer = new ByteAccumulator();
  protected long outputLength;
  private byte[] taken = new byte[0];
  private int at;

  public abstract int process(byte[] buffer, int offset, int length) throws ArchiveException;

  /**
   * Whether the encoding is finished.
   */
  public boolean isClosed() {
    return state == 2;
  }

  /**
   * The next byte queued, taken off the queue; -1 when none is.
   */
  protected int nextByte() {
    if (at == taken.length) {
      taken = inputBuffer.take();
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
    inputBuffer.reset();
    taken = new byte[0];
    at = 0;
    outputLength = 0;
  }
}
