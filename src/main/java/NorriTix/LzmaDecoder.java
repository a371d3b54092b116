package NorriTix;

import java.io.IOException;

/**
 * The LZMA decoder: literals and matches decoded with the bit trees of BitTreeDecoder, the state
 * of LzmaState, and the dictionary of SlidingWindowBuffer. It decodes a whole LZMA stream, or
 * the chunks of an LZMA2 stream one after another.
 */
class LzmaDecoder {
  private final SlidingWindowBuffer window = new SlidingWindowBuffer();
  private final LzmaState state = new LzmaState();
  private final short[] isMatch = new short[12 << 4];
  private final short[] isRep = new short[12];
  private final short[] isRepG0 = new short[12];
  private final short[] isRepG1 = new short[12];
  private final short[] isRepG2 = new short[12];
  private final short[] isRep0Long = new short[12 << 4];
  private final BitTreeDecoder[] posSlot = new BitTreeDecoder[4];
  private final short[] posDecoders = new short[114];
  private final BitTreeDecoder posAlign = new BitTreeDecoder(4);
  private final LengthDecoder lengths = new LengthDecoder();
  private final LengthDecoder repLengths = new LengthDecoder();
  private short[][] literals;
  private int lc, lp, pb;
  private int dictionarySize;
  private int rep0, rep1, rep2, rep3;
  /** Bytes decoded since the dictionary was last reset. */
  private long position;

  /** The lengths of matches: 2-9, 10-17 and 18-273, each range with its own tree. */
  private static class LengthDecoder {
    final short[] choice = new short[2];
    final BitTreeDecoder[] low = new BitTreeDecoder[16];
    final BitTreeDecoder[] mid = new BitTreeDecoder[16];
    final BitTreeDecoder high = new BitTreeDecoder(8);

    LengthDecoder() {
      for (int i = 0; i < 16; i++) {
        low[i] = new BitTreeDecoder(3);
        mid[i] = new BitTreeDecoder(3);
      }
    }

    void reset() {
      RangeDecoder.initProbs(choice);
      for (int i = 0; i < 16; i++) {
        low[i].resetProbs();
        mid[i].resetProbs();
      }
      high.resetProbs();
    }

    int decode(RangeDecoder rc, int posState) throws IOException {
      if (rc.decodeBit(choice, 0) == 0) {
        return low[posState].decode(rc);
      }
      if (rc.decodeBit(choice, 1) == 0) {
        return 8 + mid[posState].decode(rc);
      }
      return 16 + high.decode(rc);
    }
  }

  LzmaDecoder() {
    for (int i = 0; i < 4; i++) {
      posSlot[i] = new BitTreeDecoder(6);
    }
  }

  /**
   * Sets lc, lp and pb from their byte (lc + 9 * (lp + 5 * pb)).
   */
  void setProperties(int props) {
    if (props > 224) {
      throw new ArchiveException(101, "The LZMA properties are not valid.");
    }
    lc = props % 9;
    lp = props / 9 % 5;
    pb = props / 45;
    literals = new short[1 << (lc + lp)][0x300];
  }

  /**
   * Makes the dictionary and sends what is decoded to the output.
   */
  void setOutput(java.io.OutputStream output, int dictionarySize) throws IOException {
    this.dictionarySize = Math.max(dictionarySize, 4096);
    window.setWindowSize(this.dictionarySize);
    window.setOutput(output);
    position = 0;
  }

  void resetDictionary() {
    window.resetPositions(false);
    position = 0;
  }

  void resetState() {
    RangeDecoder.initProbs(isMatch);
    RangeDecoder.initProbs(isRep);
    RangeDecoder.initProbs(isRepG0);
    RangeDecoder.initProbs(isRepG1);
    RangeDecoder.initProbs(isRepG2);
    RangeDecoder.initProbs(isRep0Long);
    RangeDecoder.initProbs(posDecoders);
    for (short[] l : literals) {
      RangeDecoder.initProbs(l);
    }
    for (BitTreeDecoder t : posSlot) {
      t.resetProbs();
    }
    posAlign.resetProbs();
    lengths.reset();
    repLengths.reset();
    state.reset();
    rep0 = rep1 = rep2 = rep3 = 0;
  }

  /**
   * Bytes stored uncompressed, as an LZMA2 chunk holds them.
   */
  void putBytes(byte[] b, int len) throws IOException {
    for (int i = 0; i < len; i++) {
      window.putByte(b[i]);
    }
    position += len;
  }

  void flush() throws IOException {
    window.flush();
  }

  /**
   * Decodes size bytes, or, with size -1, up to the end marker.
   */
  void decode(RangeDecoder rc, long size) throws IOException {
    int posMask = (1 << pb) - 1;
    long end = size < 0 ? Long.MAX_VALUE : position + size;
    while (position < end) {
      int posState = (int) position & posMask;
      int s = state.getValue();
      if (rc.decodeBit(isMatch, (s << 4) + posState) == 0) {
        byte prev = position == 0 ? 0 : window.getByte(0);
        short[] probs = literals[(((int) position & ((1 << lp) - 1)) << lc) + ((prev & 0xFF) >>> (8 - lc))];
        int symbol = 1;
        if (!state.isLiteral()) {
          int match = window.getByte(rep0) & 0xFF;
          do {
            int matchBit = (match >> 7) & 1;
            match <<= 1;
            int bit = rc.decodeBit(probs, ((1 + matchBit) << 8) + symbol);
            symbol = (symbol << 1) | bit;
            if (matchBit != bit) {
              break;
            }
          } while (symbol < 0x100);
        }
        while (symbol < 0x100) {
          symbol = (symbol << 1) | rc.decodeBit(probs, symbol);
        }
        window.putByte((byte) symbol);
        state.updateAfterLiteral();
        position++;
        continue;
      }
      int len;
      if (rc.decodeBit(isRep, s) == 1) {
        len = 0;
        if (rc.decodeBit(isRepG0, s) == 0) {
          if (rc.decodeBit(isRep0Long, (s << 4) + posState) == 0) {
            state.updateAfterShortRep();
            len = 1;
          }
        } else {
          int distance;
          if (rc.decodeBit(isRepG1, s) == 0) {
            distance = rep1;
          } else {
            if (rc.decodeBit(isRepG2, s) == 0) {
              distance = rep2;
            } else {
              distance = rep3;
              rep3 = rep2;
            }
            rep2 = rep1;
          }
          rep1 = rep0;
          rep0 = distance;
        }
        if (len == 0) {
          len = repLengths.decode(rc, posState) + 2;
          state.updateAfterRep();
        }
      } else {
        rep3 = rep2;
        rep2 = rep1;
        rep1 = rep0;
        len = 2 + lengths.decode(rc, posState);
        state.updateAfterMatch();
        int slot = posSlot[Math.min(len - 2, 3)].decode(rc);
        if (slot >= 4) {
          int directBits = (slot >> 1) - 1;
          rep0 = (2 | (slot & 1)) << directBits;
          if (slot < 14) {
            rep0 += BitTreeDecoder.reverseDecodeAt(posDecoders, rep0 - slot - 1, rc, directBits);
          } else {
            rep0 += rc.decodeDirectBits(directBits - 4) << 4;
            rep0 += posAlign.reverseDecode(rc);
            if (rep0 < 0) {
              if (rep0 == -1 && size < 0) {
                break;
              }
              throw new ArchiveException(101, "The LZMA data is damaged.");
            }
          }
        } else {
          rep0 = slot;
        }
      }
      if ((rep0 & 0xFFFFFFFFL) >= position || rep0 >= dictionarySize || len > end - position) {
        throw new ArchiveException(101, "The LZMA data is damaged.");
      }
      window.copyMatch(rep0, len);
      position += len;
    }
  }
}
