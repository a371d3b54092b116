/*
 * Configures a cipher with keys of 128 to 256 bits in 64-bit steps, a fixed 128-bit block and a
 * 256-bit default key, and passes key, IV, mode and padding to separate encrypt and decrypt
 * transform classes.
 */
package NorriTix;

public class AesCipher extends RestBase {

  public AesCipher() {
    keySizes = new SizeRange[]{new SizeRange(128, 256, 64)};
    blockSizes = new SizeRange[]{new SizeRange(128, 128, 0)};
    feedbackSize = 128;
    blockSize = 128;
    keySize = 256;
    mode = 1;
    padding = 1;
  }

  @Override
  public void generateKey() throws CipherException {
    // Sizes are kept in bits, so the default key becomes 32 random bytes.
    setKey(RandomBytes.generate(keySize / 8));
  }

  @Override
  public void generateIV() throws CipherException {
    setIV(RandomBytes.generate(blockSize / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CipherException {
    return new AesEncryptor(key, iv, mode, padding);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {
    return new RoundKeyCipher(key, iv, mode, padding);
  }
}
