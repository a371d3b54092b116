package NorriTix;

import java.math.BigInteger;

/**
 * Blowfish (4 to 56-byte keys, 8-byte blocks) that encrypts, in the mode and padding given. Its
 * P-array and S-boxes start as the fractional digits of pi, worked out once.
 */
class EncryptCipher extends BlockModeBase {
  private static int[] piWords;
  private final int[] p = new int[18];
  private final int[] s = new int[1024];

  EncryptCipher(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
    super(iv, 8, 8, mode, padding, feedbackBits);
    int[] pi = pi();
    System.arraycopy(pi, 0, p, 0, 18);
    System.arraycopy(pi, 18, s, 0, 1024);
    for (int i = 0, j = 0; i < 18; i++) {
      int d = 0;
      for (int k = 0; k < 4; k++, j++) {
        d = d << 8 | key[j % key.length] & 0xFF;
      }
      p[i] ^= d;
    }
    int[] lr = new int[2];
    for (int i = 0; i < 1042; i += 2) {
      code(lr, false);
      if (i < 18) {
        p[i] = lr[0];
        p[i + 1] = lr[1];
      } else {
        s[i - 18] = lr[0];
        s[i - 17] = lr[1];
      }
    }
  }

  @Override
  protected void processBlock() throws Exception {
    int[] lr = { (block[0] & 0xFF) << 24 | (block[1] & 0xFF) << 16 | (block[2] & 0xFF) << 8 | block[3] & 0xFF,
        (block[4] & 0xFF) << 24 | (block[5] & 0xFF) << 16 | (block[6] & 0xFF) << 8 | block[7] & 0xFF };
    code(lr, decrypting && mode != 3 && mode != 4);
    for (int i = 0; i < 4; i++) {
      block[i] = (byte) (lr[0] >>> (24 - 8 * i));
      block[4 + i] = (byte) (lr[1] >>> (24 - 8 * i));
    }
  }

  private int f(int x) {
    return ((s[x >>> 24] + s[256 | (x >>> 16) & 0xFF]) ^ s[512 | (x >>> 8) & 0xFF]) + s[768 | x & 0xFF];
  }

  /**
   * The sixteen rounds, two at a time, with the P-array forward or backward.
   */
  private void code(int[] lr, boolean decrypt) {
    int l = lr[0];
    int r = lr[1];
    for (int i = 0; i < 16; i += 2) {
      l ^= p[decrypt ? 17 - i : i];
      r ^= f(l);
      r ^= p[decrypt ? 16 - i : i + 1];
      l ^= f(r);
    }
    lr[0] = r ^ p[decrypt ? 0 : 17];
    lr[1] = l ^ p[decrypt ? 1 : 16];
  }

  /**
   * The first 1042 words of pi's fractional part, from 16 atan(1/5) - 4 atan(1/239).
   */
  private static synchronized int[] pi() {
    if (piWords == null) {
      int bits = 1042 * 32 + 64;
      BigInteger one = BigInteger.ONE.shiftLeft(bits);
      BigInteger pi = atan(5, one).shiftLeft(4).subtract(atan(239, one).shiftLeft(2));
      byte[] frac = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64).add(BigInteger.ONE.shiftLeft(1042 * 32)).toByteArray();
      int[] words = new int[1042];
      for (int i = 0; i < 1042; i++) {
        int at = frac.length - 4 * (1042 - i);
        words[i] = (frac[at] & 0xFF) << 24 | (frac[at + 1] & 0xFF) << 16 | (frac[at + 2] & 0xFF) << 8 | frac[at + 3] & 0xFF;
      }
      piWords = words;
    }
    return piWords;
  }

  /**
   * atan(1/x) times one.
   */
  private static BigInteger atan(int x, BigInteger one) {
    BigInteger term = one.divide(BigInteger.valueOf(x));
    BigInteger sum = term;
    BigInteger square = BigInteger.valueOf((long) x * x);
    for (int n = 1; term.signum() != 0; n++) {
      term = term.divide(square);
      BigInteger t = term.divide(BigInteger.valueOf(2L * n + 1));
      sum = n % 2 == 1 ? sum.subtract(t) : sum.add(t);
    }
    return sum;
  }
}
