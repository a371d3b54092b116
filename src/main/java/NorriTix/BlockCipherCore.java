package NorriTix;

/**
 * IDEA: the 52 subkeys of a 16-byte key, and the coding of an 8-byte block (eight rounds and the
 * output transformation) with them.
 */
class BlockCipherCore {
  static void expandKey(byte[] key, short[] roundKeys) {
    for (int i = 0; i < 8; i++) {
      roundKeys[i] = (short) ((key[2 * i] & 0xFF) << 8 | key[2 * i + 1] & 0xFF);
    }
    // each next eight are the key rotated left by 25 bits more
    for (int i = 8; i < 52; i++) {
      int base = (i / 8 - 1) * 8;
      int a = roundKeys[base + (i + 1) % 8] & 0xFFFF;
      int b = roundKeys[base + (i + 2) % 8] & 0xFFFF;
      roundKeys[i] = (short) (a << 9 | b >>> 7);
    }
  }

  /**
   * Codes the first 8 bytes of buffer in place with the subkeys.
   */
  static void processBlock(byte[] buffer, short[] roundKeys) {
    int x1 = (buffer[0] & 0xFF) << 8 | buffer[1] & 0xFF;
    int x2 = (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
    int x3 = (buffer[4] & 0xFF) << 8 | buffer[5] & 0xFF;
    int x4 = (buffer[6] & 0xFF) << 8 | buffer[7] & 0xFF;
    int k = 0;
    for (int round = 0; round < 8; round++) {
      x1 = mul(x1, roundKeys[k++] & 0xFFFF);
      x2 = (x2 + roundKeys[k++]) & 0xFFFF;
      x3 = (x3 + roundKeys[k++]) & 0xFFFF;
      x4 = mul(x4, roundKeys[k++] & 0xFFFF);
      int t0 = mul(x1 ^ x3, roundKeys[k++] & 0xFFFF);
      int t1 = mul((t0 + (x2 ^ x4)) & 0xFFFF, roundKeys[k++] & 0xFFFF);
      t0 = (t0 + t1) & 0xFFFF;
      x1 ^= t1;
      x4 ^= t0;
      int t = x2 ^ t0;
      x2 = x3 ^ t1;
      x3 = t;
    }
    int[] out = { mul(x1, roundKeys[k] & 0xFFFF), (x3 + roundKeys[k + 1]) & 0xFFFF, (x2 + roundKeys[k + 2]) & 0xFFFF, mul(x4, roundKeys[k + 3] & 0xFFFF) };
    for (int i = 0; i < 4; i++) {
      buffer[2 * i] = (byte) (out[i] >>> 8);
      buffer[2 * i + 1] = (byte) out[i];
    }
  }

  /**
   * Multiplication modulo 65537, 0 standing for 65536.
   */
  private static int mul(int a, int b) {
    long p = (long) (a == 0 ? 65536 : a) * (b == 0 ? 65536 : b) % 65537;
    return (int) p & 0xFFFF;
  }
}
