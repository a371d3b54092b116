package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * The range decoder of LZMA: bits decoded with 11-bit probabilities that adapt by 1/32 of the
 * difference, and bits read directly.
 */
class RangeDecoder {
  private static final int TOP_MASK = ~((1 << 24) - 1);
  private int range;
  private int code;
  private InputStream input;

  void init(InputStream input) throws IOException {
    this.input = input;
    code = 0;
    range = -1;
    for (int i = 0; i < 5; i++) {
      code = (code << 8) | next();
    }
  }

  private int next() throws IOException {
    int b = input.read();
    if (b < 0) {
      throw new ArchiveException(101, "The compressed data ends too early.");
    }
    return b;
  }

  private void normalize() throws IOException {
    if ((range & TOP_MASK) == 0) {
      code = (code << 8) | next();
      range <<= 8;
    }
  }

  static void initProbs(short[] probs) {
    java.util.Arrays.fill(probs, (short) 1024);
  }

  int decodeBit(short[] probs, int index) throws IOException {
    int prob = probs[index];
    int bound = (range >>> 11) * prob;
    if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
      range = bound;
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
      normalize();
      return 0;
    }
    range -= bound;
    code -= bound;
    probs[index] = (short) (prob - (prob >>> 5));
    normalize();
    return 1;
  }

  int decodeDirectBits(int count) throws IOException {
    int result = 0;
    for (int i = count; i != 0; i--) {
      range >>>= 1;
      int t = (code - range) >>> 31;
      code -= range & (t - 1);
      result = (result << 1) | (1 - t);
      normalize();
    }
    return result;
  }
}
