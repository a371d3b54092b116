package NorriTix;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher of javax.crypto (AES) with its mode, key, IV and padding, from which instances
 * that encrypt or decrypt are made.
 */
class BlockCipher {
  final String algorithm;
  String mode = "CBC";
  String padding = "PKCS5Padding";
  byte[] key;
  byte[] iv;

  BlockCipher(String algorithm) {
    this.algorithm = algorithm;
  }

  CipherInstance createEncryptor() throws OperationException {
    return create(Cipher.ENCRYPT_MODE);
  }

  CipherInstance createDecryptor() throws OperationException {
    return create(Cipher.DECRYPT_MODE);
  }

  /**
   * An encrypting instance with this key and IV.
   */
  CipherInstance createInstance(byte[] key, byte[] iv) throws OperationException {
    this.key = key;
    this.iv = iv;
    return createEncryptor();
  }

  private CipherInstance create(int opmode) throws OperationException {
    try {
      Cipher c = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
      SecretKeySpec k = new SecretKeySpec(key, algorithm);
      if (mode.equals("ECB")) {
        c.init(opmode, k);
      } else {
        c.init(opmode, k, new IvParameterSpec(iv));
      }
      return new CipherInstance(c);
    } catch (java.security.GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
  }
}
