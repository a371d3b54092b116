package NorriTix;

/**
 * A symmetric cipher (see BlockCipher) whose sizes, in bits, are the defaults of its key, IV and
 * block; adjustParity gives DES key bytes their odd parity.
 */
public abstract class BaseCipherSpec extends BlockCipher {
  protected int defaultKeySize;
  protected int defaultIvSize;
  protected int defaultBlockSize;

  @Override
  public void generateKey() throws OperationException {
    setKey(RandomBytes.generate(defaultKeySize / 8));
  }

  @Override
  public void generateIV() {
    setIV(RandomBytes.generate(defaultIvSize / 8));
  }

  /**
   * Sets the low bit of each of the 8 bytes from offset so that each has an odd number of ones.
   */
  protected static void adjustParity(byte[] key, int offset) {
    for (int i = offset; i < offset + 8 && i < key.length; i++) {
      int b = key[i] & 0xFE;
      key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
    }
  }
}
