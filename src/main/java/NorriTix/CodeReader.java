package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the codes of LZW (.Z) data: codes of a given width, least significant bit first. The
 * codes of one width come in groups of eight (width bytes); when the width changes or the table
 * is cleared, the rest of the group is skipped.
 */
class CodeReader {
  private long buffer;
  private int count;
  /** The bits read since the last clear, skipped ones included. */
  private long consumed;
  /** Bits still to skip from the input that is not yet read. */
  private long pendingSkip;

  int availableBits() {
    return count;
  }

  /** Whether fewer than width bits are buffered, so more input is wanted. */
  boolean hasFreeBits(int width) {
    return count < width;
  }

  /** Reads input while the buffer has room for a byte; returns the bytes read, 0 at the end. */
  int readBytes(InputStream in) throws IOException {
    int n = 0;
    while (count <= 48) {
      int b = in.read();
      if (b < 0) {
        break;
      }
      n++;
      if (pendingSkip >= 8) {
        pendingSkip -= 8;
        continue;
      }
      buffer |= (long) (b >>> pendingSkip) << count;
      count += 8 - (int) pendingSkip;
      pendingSkip = 0;
    }
    return n;
  }

  int readCode(int width) {
    int code = (int) (buffer & ((1L << width) - 1));
    buffer >>>= width;
    count -= width;
    consumed += width;
    return code;
  }

  /** Skips to the end of the current group of eight codes of this width. */
  void skipToByte(int width) {
    long group = width * 8L;
    long skip = consumed % group == 0 ? 0 : group - consumed % group;
    consumed += skip;
    int now = (int) Math.min(skip, count);
    buffer >>>= now;
    count -= now;
    pendingSkip += skip - now;
  }

  /** Starts a new group count from here. */
  void clear() {
    consumed = 0;
  }
}
