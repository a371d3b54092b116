package NorriTix;

import java.security.GeneralSecurityException;

/**
 * Makes the ciphers, digests and MACs the archive formats use, over the JDK's javax.crypto and
 * MessageDigest.
 */
class CipherFactory {
  /**
   * "aes" and "AES256" (AES, whose key length the key sets).
   */
  static BlockCipher getCipher(String name) throws OperationException {
    if (!name.toUpperCase().startsWith("AES")) {
      throw new OperationException("Unknown cipher: " + name);
    }
    return new BlockCipher("AES");
  }

  /**
   * 1 is CBC, 2 is ECB.
   */
  static void setMode(BlockCipher cipher, int mode) throws OperationException {
    cipher.mode = mode == 2 ? "ECB" : "CBC";
  }

  static void setIV(BlockCipher cipher, byte[] iv) {
    cipher.iv = iv;
  }

  static void setKey(BlockCipher cipher, byte[] key) {
    cipher.key = key;
  }

  static void setKey(MessageHash mac, byte[] key) throws OperationException {
    try {
      mac.setKey(key);
    } catch (GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
  }

  /**
   * 3 adds no padding, for data of whole blocks; any other value pads as PKCS#5.
   */
  static void setPadding(BlockCipher cipher, int padding) {
    cipher.padding = padding == 3 ? "NoPadding" : "PKCS5Padding";
  }

  /**
   * "hmacsha1", "hmacsha256", ...
   */
  static MessageHash createMac(String name) throws OperationException {
    try {
      return new MessageHash(javax.crypto.Mac.getInstance("Hmac" + name.substring(4).toUpperCase()));
    } catch (GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
  }

  /**
   * "sha256", "sha1", "md5", ...
   */
  static MessageHash createHash(String name) throws OperationException {
    try {
      return new MessageHash(java.security.MessageDigest.getInstance(name.toUpperCase().replaceFirst("^SHA(?=\\d)", "SHA-")));
    } catch (GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
  }

  /**
   * The digest or MAC of what the hash was fed, once finished.
   */
  static byte[] computeMac(MessageHash hash) {
    return hash.getResult();
  }

  /**
   * The digest of the data by the algorithm's name ("SHA1", "SHA-256", "SHA512/224", "SHAKE256",
   * "RIPEMD160", "MD5SHA1", ...), as HashAlgorithm.create makes it.
   */
  static byte[] hash(String name, byte[] data) throws OperationException {
    try {
      return HashAlgorithm.create(name).computeHash(data);
    } catch (CipherException e) {
      throw new OperationException(e.getMessage());
    }
  }

  /**
   * The digest of the name, fed in parts.
   */
  static DigestEngine createDigest(String name) throws OperationException {
    try {
      return new DigestEngine(HashAlgorithm.create(name));
    } catch (CipherException e) {
      throw new OperationException(e.getMessage());
    }
  }

  /**
   * The MAC ("hmacsha1", "hmacsha256", ...) of the data under the key.
   */
  static byte[] mac(String name, byte[] key, byte[] data) throws OperationException {
    MessageHash mac = createMac(name);
    setKey(mac, key);
    mac.begin();
    mac.finish(data, 0, data.length);
    return computeMac(mac);
  }
}
