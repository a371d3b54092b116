package NorriTix;

import java.security.GeneralSecurityException;

/**
 * Makes the ciphers, digests and MACs the archive formats and the packet ciphers use: the
 * fragment's own ciphers, and digests and MACs over the JDK's MessageDigest and Mac.
 */
class CipherFactory {
  /**
   * "aes" and "AES256" (AES, whose key length the key sets).
   */
  static BlockCipher getCipher(String name) throws OperationException {
    if (!name.toUpperCase().startsWith("AES")) {
      throw new OperationException("Unknown cipher: " + name);
    }
    return new AesCipher();
  }

  /**
   * The cipher of the name: "aes-gcm" and "CHACHA20-POLY1305" (the AEAD ciphers), or one
   * getCipher makes.
   */
  static BlockCipher create(String name) throws OperationException {
    try {
      return AeadCipher.forName(name);
    } catch (CipherException e) {
      return getCipher(name);
    }
  }

  /**
   * 1 is CBC, 2 is ECB, 3 OFB, 4 CFB.
   */
  static void setMode(BlockCipher cipher, int mode) throws OperationException {
    cipher.setCipherMode(mode);
  }

  static void setIV(BlockCipher cipher, byte[] iv) {
    cipher.setIV(iv);
  }

  static void setKey(BlockCipher cipher, byte[] key) throws OperationException {
    cipher.setKey(key);
  }

  static void setKey(MessageHash mac, byte[] key) throws OperationException {
    try {
      mac.setKey(key);
    } catch (GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
  }

  /**
   * 1 adds no padding, for data of whole blocks, 2 PKCS#7, 3 zeros (none for whole blocks), 4
   * ANSI X9.23, 5 ISO 10126.
   */
  static void setPadding(BlockCipher cipher, int padding) {
    cipher.setPaddingMode(padding);
  }

  static byte[] randomBytes(int length) {
    return RandomBytes.generate(length);
  }

  /**
   * The value's unsigned big-endian bytes, without the sign byte BigInteger adds.
   */
  static byte[] toBytes(java.math.BigInteger value) {
    byte[] b = value.toByteArray();
    return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
  }

  /**
   * A DSA or ECDSA signature in DER: SEQUENCE { INTEGER r, INTEGER s }.
   */
  static byte[] encodeSignature(byte[] r, byte[] s) {
    DerWriter out = new DerWriter();
    out.writePrimitive(new java.math.BigInteger(1, r).toByteArray(), 2);
    out.writePrimitive(new java.math.BigInteger(1, s).toByteArray(), 2);
    out.finish();
    return out.toByteArray();
  }

  /**
   * A random prime in [min, max] that is remainder modulo modulus, or null when a few thousand
   * candidates give none.
   */
  static java.math.BigInteger generatePrime(java.math.BigInteger min, java.math.BigInteger max, java.math.BigInteger remainder, java.math.BigInteger modulus,
      java.util.Random random) {
    java.math.BigInteger span = max.subtract(min).divide(modulus);
    for (int i = 0; i < 4096; i++) {
      java.math.BigInteger k = new java.math.BigInteger(span.bitLength(), random).mod(span.add(java.math.BigInteger.ONE));
      java.math.BigInteger candidate = min.subtract(min.mod(modulus)).add(k.multiply(modulus)).add(remainder);
      if (candidate.compareTo(min) >= 0 && candidate.compareTo(max) <= 0 && candidate.isProbablePrime(64)) {
        return candidate;
      }
    }
    return null;
  }

  static boolean isLegalKeySize(SizeRange[] sizes, int bits) {
    return SizeRange.allows(sizes, bits);
  }

  /**
   * Fails for a key size that sizes does not allow, naming the sizes it does.
   */
  static void rejectKeySize(SizeRange[] sizes) throws OperationException {
    StringBuilder sb = new StringBuilder();
    for (SizeRange r : sizes) {
      sb.append(sb.length() > 0 ? ", " : "").append(r.min()).append('-').append(r.max()).append(r.step() > 0 ? " in steps of " + r.step() : "");
    }
    throw new CipherException("Key size is not valid; the sizes allowed are " + sb + " bits.");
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
