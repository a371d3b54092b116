package NorriTix;

import java.io.OutputStream;

/**
 * A decoder that works through its states, reading bits from input and writing bytes to output.
 */
abstract class DecoderBase {
  protected int state;
  protected BitReader input;
  protected OutputStream output;

  /**
   * Decodes what the input holds; true when the data ended as it should.
   */
  protected abstract boolean decodeNext();

  public abstract void requestFlush();

  /**
   * Decodes the given bytes to output; true when they ended as they should.
   */
  boolean decode(byte[] data, OutputStream output) {
    this.input = new BitReader();
    this.input.setInput(data, 0, data.length);
    this.output = output;
    return decodeNext();
  }
}
