package NorriTix;

/**
 * RC2 that decrypts (see ForwardCipher).
 */
class InverseCipher extends ForwardCipher {
  InverseCipher(byte[] key, byte[] iv, int mode, int padding, int encKeySize, int macKeySize) {
    super(key, iv, mode, padding, encKeySize, macKeySize);
    decrypting = true;
  }
}
