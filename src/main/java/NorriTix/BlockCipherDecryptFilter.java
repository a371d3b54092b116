package NorriTix;

/**
 * XXTEA that encrypts: the other direction of BlockCipherFilter, which decrypts.
 */
class BlockCipherDecryptFilter extends BlockCipherFilter {
  private final int[] roundKeys = new int[4];

  BlockCipherDecryptFilter(byte[] key, byte[] iv, int mode, int padding) {
    super(key, iv, mode, padding);
    XteaCipher.loadKey(key, roundKeys);
    decrypting = false;
  }

  @Override
  protected void processBlock() throws Exception {
    XteaCipher.encrypt(block, roundKeys);
  }
}
