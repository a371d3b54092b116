package NorriTix;

/**
 * Triple DES that decrypts (see CipherEncryptor).
 */
class CipherDecryptor extends CipherEncryptor {
  CipherDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
    super(key, iv, mode, padding, feedbackBits);
    decrypting = true;
  }
}
