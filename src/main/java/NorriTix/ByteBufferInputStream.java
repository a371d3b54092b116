/*
 * Serves appended bytes as an InputStream; position is the index of the last byte read, -1 before
 * any. Reaching the end empties the buffer and resets position. discardConsumed trims the bytes
 * already read.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

class ByteBufferInputStream extends InputStream {
  private ByteAccumulator buffer = new ByteAccumulator();
  private int position = -1;

  public ByteBufferInputStream() {}

  public void appendBytes(byte[] source) {
    this.buffer.append(source);
  }

  public void appendBytesRange(byte[] source, int offset, int count) {
    this.buffer.append(source, offset, count);
  }

  public void discardConsumed() {
    if (this.position >= 0 && this.buffer.size() > 0) {
      this.buffer.removeRange(0, this.position + 1);
      this.position = -1;
    }
  }

  @Override
  public int read() throws IOException {
    this.position++;

    if (this.position < 0 || this.position >= this.buffer.size()) {
      this.position = -1;
      this.buffer.reset();
      return -1;
    }

    // The mask maps a byte such as -1 to 255, so only end of stream returns -1.
    return this.buffer.copyRange(this.position, 1)[0] & 0xFF;
  }

  @Override
  public int available() throws IOException {
    if (this.position < 0) {
      return this.buffer.size();
    }
    // With position 2 and size 5, bytes 3 and 4 remain, giving 2.
    return this.buffer.size() - this.position - 1;
  }

  @Override
  public void close() throws IOException {
    this.buffer.reset();
    this.position = -1;
  }
}
