package NorriTix;

import javax.crypto.Cipher;

/**
 * A cipher set to encrypt or decrypt, over javax.crypto's Cipher.
 */
class CipherInstance {
  private final Cipher cipher;

  CipherInstance(Cipher cipher) {
    this.cipher = cipher;
  }

  /**
   * Transforms the bytes into out at outOff; returns the count written.
   */
  int update(byte[] in, int off, int len, byte[] out, int outOff) throws java.security.GeneralSecurityException {
    return cipher.update(in, off, len, out, outOff);
  }

  byte[] doFinal(byte[] in, int off, int len) throws java.security.GeneralSecurityException {
    return cipher.doFinal(in, off, len);
  }
}
