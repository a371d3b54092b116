package NorriTix;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.MurmurHash3;

/**
 * A hash function: MurmurHash3 (x86, 32 bits) here; a digest that extends it gives its digest
 * from hash(byte[]).
 */
class HashFunction {
  /**
   * The hash of the data (seed 0) as 4 bytes, the most significant first.
   */
  public byte[] hash(byte[] data) {
    int h = MurmurHash3.hash32x86(data, 0, data.length, 0);
    return new byte[] {(byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h};
  }

  /**
   * The hash of the string's UTF-8 bytes with the seed.
   */
  public int hash(String s, int seed) {
    byte[] data = s.getBytes(StandardCharsets.UTF_8);
    return MurmurHash3.hash32x86(data, 0, data.length, seed);
  }
}
