/*
 * Exposes the window from offset to offset+size of a seekable source as an InputStream. It seeks
 * to its own position before every read, so it does not rely on where the source was last left.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream extends InputStream {
  SeekableSource fd;

  long pos, limit;

  public RangeInputStream(SeekableSource fd, long offset, long size) {
    this.fd = fd;
    this.pos = offset;
    this.limit = offset + size;
  }

  @Override
  public int available() {
    return (int) (limit - pos);
  }

  @Override
  public int read() throws IOException {
    if (pos == limit) return -1;
    fd.seek(pos++);
    return fd.readByte() & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // The request is clipped to the bytes left, and a read at the end returns -1; a zero-length
    // request while bytes remain still goes to the source.
    if (len > limit - pos) {
      len = (int) (limit - pos);
      if (len == 0) return -1;
    }

    fd.seek(pos);

    int count = fd.read(b, off, len);
    // the position advances by the number of bytes actually read
    if (count > 0) pos += count;
    return count;
  }

  @Override
  public long skip(long n) {
    if (n < 0) return 0;
    if (n > limit - pos) n = limit - pos;
    pos += n;
    return n;
  }
}
