/*
 * Decodes fixed-width symbols from a range decoder, one bit at a time, using a binary tree of
 * adaptive probabilities indexed by the path taken so far. decode reads the most significant bit
 * first. The reverse variants read the least significant bit first and build the symbol from the
 * low bits up. resetProbs restores every probability through RangeDecoder.initProbs.
 */
package NorriTix;

import java.io.IOException;

public class BitTreeDecoder {
  short[] probs;
  int numBits;

  public BitTreeDecoder(int numBitLevels) {
    numBits = numBitLevels;
    // One slot per tree node; index 0 stays unused because the node index m starts at 1.
    probs = new short[1 << numBits];
  }

  public void resetProbs() {
    RangeDecoder.initProbs(probs);
  }

  public int decode(RangeDecoder rangeDecoder) throws IOException {
    int m = 1;
    for (int bitIndex = numBits; bitIndex != 0; bitIndex--)
      m = (m << 1) + rangeDecoder.decodeBit(probs, m);
    // m ends in the range 2^numBits to 2^(numBits+1)-1, so removing the leading 1 leaves the
    // symbol; with numBits 3 and bits 1,0,1, m goes 1, 3, 6, 13, and 13 - 8 = 5.
    return m - (1 << numBits);
  }

  public int reverseDecode(RangeDecoder rangeDecoder) throws IOException {
    int m = 1;
    int symbol = 0;
    for (int bitIndex = 0; bitIndex < numBits; bitIndex++) {
      int bit = rangeDecoder.decodeBit(probs, m);
      m <<= 1;
      m += bit;
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }

  public static int reverseDecodeAt(short[] Probs, int startIndex,
      RangeDecoder rc, int numBitLevels) throws IOException {
    int m = 1;
    int symbol = 0;
    for (int bitIndex = 0; bitIndex < numBitLevels; bitIndex++) {
      // startIndex offsets the tree inside a shared probability array, so several trees can live
      // in one array.
      int bit = rc.decodeBit(Probs, startIndex + m);
      m <<= 1;
      m += bit;
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }
}
