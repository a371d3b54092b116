package NorriTix;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The SHA-512 family (FIPS 180-4) over 64-bit words: subclasses set digestLength (bits) and the
 * initial state after reset(); the hash is the state's first digestLength bits, big-endian.
 */
public abstract class LongDigestBase extends DigestBase {
  /**
   * The round constants: the first 64 bits of the fractional parts of the cube roots of the
   * first 80 primes.
   */
  private static final long[] K = roundConstants();

  protected long[] state = new long[8];
  private byte[] buffer = new byte[128];
  private int bufferLength;
  private long byteCount;

  /**
   * Clears the buffer, the count and the state; the subclass then sets its initial state.
   */
  @Override
  public void reset() {
    Arrays.fill(buffer, (byte) 0);
    Arrays.fill(state, 0L);
    bufferLength = 0;
    byteCount = 0;
  }

  protected void copyStateTo(LongDigestBase other) {
    other.state = state.clone();
    other.buffer = buffer.clone();
    other.bufferLength = bufferLength;
    other.byteCount = byteCount;
  }

  @Override
  protected void update(byte[] data, int offset, int length) {
    if (data == null) {
      throw new NullArgumentException("data");
    }
    for (int i = 0; i < length; i++) {
      buffer[bufferLength++] = data[offset + i];
      byteCount++;
      if (bufferLength == 128) {
        processBlock();
      }
    }
  }

  @Override
  protected byte[] digest() {
    long bits = byteCount << 3;
    long high = byteCount >>> 61;
    buffer[bufferLength++] = (byte) 0x80;
    if (bufferLength > 112) {
      Arrays.fill(buffer, bufferLength, 128, (byte) 0);
      processBlock();
    }
    Arrays.fill(buffer, bufferLength, 128, (byte) 0);
    for (int i = 0; i < 8; i++) {
      buffer[112 + i] = (byte) (high >>> (56 - 8 * i));
      buffer[120 + i] = (byte) (bits >>> (56 - 8 * i));
    }
    processBlock();
    digestBytes = new byte[digestLength / 8];
    for (int j = 0; j < digestBytes.length; j++) {
      digestBytes[j] = (byte) (state[j >>> 3] >>> (56 - 8 * (j & 7)));
    }
    return digestBytes;
  }

  private void processBlock() {
    long[] w = new long[80];
    for (int t = 0; t < 16; t++) {
      long v = 0;
      for (int i = 0; i < 8; i++) {
        v = (v << 8) | (buffer[t * 8 + i] & 0xFF);
      }
      w[t] = v;
    }
    for (int t = 16; t < 80; t++) {
      long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
      long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
      w[t] = w[t - 16] + s0 + w[t - 7] + s1;
    }
    long a = state[0], b = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
    for (int t = 0; t < 80; t++) {
      long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41)) + ((e & f) ^ (~e & g)) + K[t] + w[t];
      long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39)) + ((a & b) ^ (a & c) ^ (b & c));
      h = g;
      g = f;
      f = e;
      e = d + t1;
      d = c;
      c = b;
      b = a;
      a = t1 + t2;
    }
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
    state[4] += e;
    state[5] += f;
    state[6] += g;
    state[7] += h;
    bufferLength = 0;
  }

  private static long[] roundConstants() {
    long[] k = new long[80];
    int p = 2;
    for (int i = 0; i < 80; p++) {
      if (BigInteger.valueOf(p).isProbablePrime(50)) {
        // cbrt(p * 2^192) = cbrt(p) * 2^64: its low 64 bits are the fraction's first 64 bits
        BigInteger n = BigInteger.valueOf(p).shiftLeft(192);
        BigInteger x = BigInteger.ONE.shiftLeft(n.bitLength() / 3 + 1);
        while (true) {
          BigInteger y = x.shiftLeft(1).add(n.divide(x.multiply(x))).divide(BigInteger.valueOf(3));
          if (y.compareTo(x) >= 0) {
            break;
          }
          x = y;
        }
        k[i++] = x.longValue();
      }
    }
    return k;
  }
}
