package NorriTix;

/**
 * Blowfish that decrypts (see EncryptCipher).
 */
class DecryptCipher extends EncryptCipher {
  DecryptCipher(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
    super(key, iv, mode, padding, feedbackBits);
    decrypting = true;
  }
}
