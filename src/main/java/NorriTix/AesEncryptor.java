package NorriTix;

/**
 * AES that encrypts (RoundKeyCipher decrypts), in the mode and padding given.
 */
class AesEncryptor extends BlockCipherBase {
  private final int[] roundKeys = new int[64];
  private final int roundCount;

  AesEncryptor(byte[] key, byte[] iv, int mode, int padding) {
    super(iv, 16, 16, mode, padding);
    roundCount = RoundKeyEngine.expandKey(key, roundKeys, new int[64]);
    decrypting = false;
  }

  @Override
  protected void processBlock() throws Exception {
    RoundKeyEngine.encryptBlock(block, roundKeys, roundCount);
  }
}
