package NorriTix;

import java.security.SecureRandom;

/**
 * Random bytes for keys, IVs and padding, from SecureRandom: generate(n) at once, or set a length,
 * generate and take the bytes.
 */
public class RandomBytes {
  private static final SecureRandom RANDOM = new SecureRandom();
  private int length;
  private byte[] bytes = new byte[0];

  public static byte[] generate(int length) {
    byte[] b = new byte[length];
    RANDOM.nextBytes(b);
    return b;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void generate() {
    bytes = generate(length);
  }

  public byte[] getBytes() {
    return bytes;
  }
}
