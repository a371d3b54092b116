package NorriTix;

/**
 * A decoder fed in pieces: bytes are queued in input, decode turns what it can into output while
 * output has room (true once the data's end is decoded), and finish tells it no more comes. state
 * is the subclass's step (0 before the first).
 */
abstract class StreamDecoder {
  protected int state;
  protected final ByteAccumulator input = new ByteAccumulator();
  protected OutputQueue output = new OutputQueue(65536);

  protected abstract boolean decode();

  public abstract void finish();
}
