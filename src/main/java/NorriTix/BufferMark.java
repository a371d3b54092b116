package NorriTix;

/**
 * A position in a CharBuffer (absolute, as its accessors take them).
 */
class BufferMark {
  protected final CharBuffer buffer;
  protected int position;

  BufferMark(CharBuffer buffer, int position) {
    this.buffer = buffer;
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
