package NorriTix;

/**
 * Triple DES (EDE with a 16 or 24-byte key; 16 bytes take the first key as the third) that
 * encrypts, in the mode and padding given.
 */
class CipherEncryptor extends BlockModeBase {
  private final int[] keys0;
  private final int[] keys1;
  private final int[] keys2;

  CipherEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
    super(iv, 8, 8, mode, padding, feedbackBits);
    keys0 = Mixer.expandKey(key, 0);
    keys1 = Mixer.expandKey(key, 8);
    keys2 = Mixer.expandKey(key, key.length >= 24 ? 16 : 0);
  }

  @Override
  protected void processBlock() throws Exception {
    if (decrypting && mode != 3 && mode != 4) {
      BlockCipher2.decryptBlock(block, keys0, keys1, keys2);
    } else {
      BlockCipher2.encryptBlock(block, keys0, keys1, keys2);
    }
  }
}
