package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An inflater of deflate data (RFC 1951), its length and distance tables from initTables (those
 * of deflate unless a subclass gives others, as Deflate64's). It decodes what input there is and
 * takes up again where it stopped once more comes: input goes to bitReader (setInput), decode runs
 * until the input is used up or the end, and the bytes decoded are in window's output. state is
 * where it stands: 0 a block's header, 1 a stored block's length, 11 its check, 2 its bytes, 3 the
 * counts of a dynamic block's tables, 4 the code length code, 5 the code lengths, 6 a block's
 * symbols, 7 a length's extra bits, 8 a distance code, 9 its extra bits, 10 the end.
 */
class DeflateDecoderBase {
  protected final int[] lengthBase = new int[29];
  protected final int[] lengthExtraBits = new int[29];
  protected final int[] distanceBase = new int[32];
  protected final int[] distanceExtraBits = new int[32];
  /** Bits held for the step under way. */
  protected int bitBuffer;
  protected int bitCount;
  protected BitReader bitReader;
  protected SlidingWindow window;
  protected int state;
  protected final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
  private boolean lastBlock;
  private int storedLeft;
  private int literalCount;
  private int distanceCount;
  private int lengthCodeCount;
  private int index;
  private final int[] lengths = new int[320];
  private final int[] lengthCodeLengths = new int[19];
  private Huffman literals;
  private Huffman distances;
  private Huffman lengthCodes;
  private int matchLength;
  private int distanceSymbol;
  private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

  /**
   * Deflate's tables: lengths 3 to 258, distances 1 to 32768.
   */
  protected void initTables() {
    for (int i = 0; i < 28; i++) {
      lengthExtraBits[i] = i < 8 ? 0 : (i - 4) / 4;
      lengthBase[i] = i == 0 ? 3 : lengthBase[i - 1] + (1 << lengthExtraBits[i - 1]);
    }
    lengthBase[28] = 258;
    lengthExtraBits[28] = 0;
    for (int i = 0; i < 30; i++) {
      distanceExtraBits[i] = i < 4 ? 0 : (i - 2) / 2;
      distanceBase[i] = i == 0 ? 1 : distanceBase[i - 1] + (1 << distanceExtraBits[i - 1]);
    }
  }

  /**
   * Readies a decoder of deflate's tables and window (a subclass's constructor readies its own).
   */
  protected void prepare() throws IOException {
    if (window == null) {
      initTables();
      bitReader = new BitReader();
      window = new SlidingWindow(32768);
    }
    window.setOutput(decoded);
  }

  /**
   * Whether the end of the data is decoded.
   */
  boolean isFinished() {
    return state == 10;
  }

  /**
   * Decodes as far as the input goes; returns false when it needs more.
   */
  boolean decode() throws IOException {
    while (state != 10) {
      if (!step()) {
        window.flush();
        return false;
      }
    }
    window.flush();
    return true;
  }

  private boolean step() throws IOException {
    switch (state) {
      case 0: {
        int h = bitReader.readBits(3);
        if (h < 0) {
          return false;
        }
        lastBlock = (h & 1) != 0;
        int type = h >> 1;
        if (type == 0) {
          bitReader.alignToByte();
          state = 1;
        } else if (type == 1) {
          fixedTables();
          state = 6;
        } else if (type == 2) {
          state = 3;
        } else {
          throw new ArchiveException(104, "Invalid deflate block type.");
        }
        return true;
      }
      case 1: {
        // each step takes 16 bits at most, so the bits held stay few when input is added
        int len = bitReader.readBits(16);
        if (len < 0) {
          return false;
        }
        storedLeft = len;
        state = 11;
        return true;
      }
      case 11: {
        int nlen = bitReader.readBits(16);
        if (nlen < 0) {
          return false;
        }
        if ((storedLeft ^ 0xFFFF) != nlen) {
          throw new ArchiveException(104, "Invalid stored block length.");
        }
        state = storedLeft == 0 ? endBlock() : 2;
        return true;
      }
      case 2: {
        int b = bitReader.readBits(8);
        if (b < 0) {
          return false;
        }
        window.putByte((byte) b);
        state = --storedLeft == 0 ? endBlock() : 2;
        return true;
      }
      case 3: {
        int counts = bitReader.readBits(14);
        if (counts < 0) {
          return false;
        }
        literalCount = (counts & 0x1F) + 257;
        distanceCount = ((counts >> 5) & 0x1F) + 1;
        lengthCodeCount = (counts >> 10) + 4;
        java.util.Arrays.fill(lengthCodeLengths, 0);
        index = 0;
        state = 4;
        return true;
      }
      case 4: {
        int len = bitReader.readBits(3);
        if (len < 0) {
          return false;
        }
        lengthCodeLengths[ORDER[index++]] = len;
        if (index == lengthCodeCount) {
          lengthCodes = new Huffman(lengthCodeLengths, 0, 19);
          index = 0;
          state = 5;
        }
        return true;
      }
      case 5: {
        int sym = lengthCodes.peek(bitReader);
        if (sym < 0) {
          return false;
        }
        int extra = sym == 16 ? 2 : sym == 17 ? 3 : sym == 18 ? 7 : 0;
        int bits = bitReader.peekBits(lengthCodes.lastLength + extra);
        if (bits < 0) {
          return false;
        }
        bitReader.skipBits(lengthCodes.lastLength + extra);
        bits >>>= lengthCodes.lastLength;
        if (sym < 16) {
          lengths[index++] = sym;
        } else {
          int repeat = sym == 16 ? 3 + bits : sym == 17 ? 3 + bits : 11 + bits;
          if (sym == 16 && index == 0 || index + repeat > literalCount + distanceCount) {
            throw new ArchiveException(104, "Invalid deflate code lengths.");
          }
          int value = sym == 16 ? lengths[index - 1] : 0;
          for (int i = 0; i < repeat; i++) {
            lengths[index++] = value;
          }
        }
        if (index == literalCount + distanceCount) {
          literals = new Huffman(lengths, 0, literalCount);
          distances = new Huffman(lengths, literalCount, distanceCount);
          state = 6;
        }
        return true;
      }
      case 6: {
        int sym = literals.peek(bitReader);
        if (sym < 0) {
          return false;
        }
        bitReader.skipBits(literals.lastLength);
        if (sym < 256) {
          window.putByte((byte) sym);
        } else if (sym == 256) {
          state = endBlock();
        } else if (sym - 257 < 29) {
          matchLength = sym - 257;
          state = 7;
        } else {
          throw new ArchiveException(104, "Invalid deflate length code.");
        }
        return true;
      }
      case 7: {
        int bits = bitReader.readBits(lengthExtraBits[matchLength]);
        if (bits < 0) {
          return false;
        }
        matchLength = lengthBase[matchLength] + bits;
        state = 8;
        return true;
      }
      case 8: {
        int sym = distances.peek(bitReader);
        if (sym < 0) {
          return false;
        }
        bitReader.skipBits(distances.lastLength);
        distanceSymbol = sym;
        state = 9;
        return true;
      }
      case 9: {
        int bits = bitReader.readBits(distanceExtraBits[distanceSymbol]);
        if (bits < 0) {
          return false;
        }
        window.copyMatch(distanceBase[distanceSymbol] + bits - 1, matchLength);
        state = 6;
        return true;
      }
      default:
        return false;
    }
  }

  private int endBlock() {
    return lastBlock ? 10 : 0;
  }

  private void fixedTables() {
    int[] fixed = new int[320];
    for (int i = 0; i < 288; i++) {
      fixed[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
    }
    for (int i = 288; i < 320; i++) {
      fixed[i] = 5;
    }
    literals = new Huffman(fixed, 0, 288);
    distances = new Huffman(fixed, 288, 32);
  }

  /**
   * A canonical Huffman code of code lengths: peek gives the symbol of the bits ahead without
   * taking them (-1 while the input stops short), its length in lastLength.
   */
  private static final class Huffman {
    private final int[] counts = new int[16];
    private final int[] symbols;
    int lastLength;

    Huffman(int[] lengths, int off, int n) {
      symbols = new int[n];
      for (int i = 0; i < n; i++) {
        counts[lengths[off + i]]++;
      }
      counts[0] = 0;
      int[] offsets = new int[16];
      for (int len = 1; len < 16; len++) {
        offsets[len] = offsets[len - 1] + counts[len - 1];
      }
      for (int i = 0; i < n; i++) {
        if (lengths[off + i] != 0) {
          symbols[offsets[lengths[off + i]]++] = i;
        }
      }
    }

    int peek(BitReader in) {
      int code = 0;
      int first = 0;
      int at = 0;
      for (int len = 1; len < 16; len++) {
        int bits = in.peekBits(len);
        if (bits < 0) {
          return -1;
        }
        code = code << 1 | (bits >>> (len - 1)) & 1;
        if (code - first < counts[len]) {
          lastLength = len;
          return symbols[at + code - first];
        }
        at += counts[len];
        first = (first + counts[len]) << 1;
      }
      throw new ArchiveException(104, "Invalid deflate code.");
    }
  }
}
