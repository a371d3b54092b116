package NorriTix;

/**
 * The position a CharBuffer's head is at (see BufferMark).
 */
class BufferCursor extends BufferMark {
  BufferCursor(CharBuffer buffer, int position) {
    super(buffer, position);
  }
}
