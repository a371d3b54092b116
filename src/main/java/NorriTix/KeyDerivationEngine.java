package NorriTix;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives keys from a password and a salt (RFC 8018): PBKDF1 (kdf 0) iterates a digest (SHA-1,
 * MD5, MD2) over password and salt; PBKDF2 (kdf 1) chains an HMAC (algorithms 0 to 6 as
 * KeyDerivationSettings numbers them, digests 7 to 9 as their HMAC). The key size is in bits.
 */
class KeyDerivationEngine {
  private static final String[] HASHES = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5", "RIPEMD160", "SHA1", "MD5", "MD2" };

  boolean initializing;
  private final KeyDerivationSettings settings;
  private int hashAlgorithm;
  private int iterationCount;
  private int keySize;
  private byte[] password = new byte[0];
  private byte[] salt = new byte[0];
  private boolean flagSet;
  private int kdfType;
  private byte[] keyBytes;

  /**
   * settings receives the engine's messages; owner is not used.
   */
  KeyDerivationEngine(KeyDerivationSettings settings, Object owner) {
    this.settings = settings;
  }

  void setInitFlag(boolean value) {
    initializing = value;
  }

  int getHashAlgorithm() {
    return hashAlgorithm;
  }

  void setHashAlgorithm(int value) throws ComponentException {
    if (value < 0 || value >= HASHES.length) {
      throw new ComponentException("The Enum value '" + value + "' is invalid.");
    }
    hashAlgorithm = value;
    keyBytes = null;
  }

  int getIterationCount() {
    return iterationCount;
  }

  void setIterationCount(int value) throws ComponentException {
    if (value < 1) {
      throw new ComponentException("The iteration count must be at least 1.");
    }
    iterationCount = value;
    keyBytes = null;
  }

  int getKeySize() {
    return keySize;
  }

  void setKeySize(int value) throws ComponentException {
    if (value < 8 || value % 8 != 0) {
      throw new ComponentException("The key size must be a positive multiple of 8 bits.");
    }
    keySize = value;
    keyBytes = null;
  }

  byte[] getPassword() {
    return password;
  }

  void setPassword(byte[] value) throws ComponentException {
    password = value == null ? new byte[0] : value;
    keyBytes = null;
  }

  byte[] getSalt() {
    return salt;
  }

  void setSalt(byte[] value) throws ComponentException {
    salt = value == null ? new byte[0] : value;
    keyBytes = null;
  }

  boolean isFlagSet() {
    return flagSet;
  }

  void setFlagSet(boolean value) throws ComponentException {
    flagSet = value;
  }

  int getKdfType() {
    return kdfType;
  }

  void setKdfType(int value) throws ComponentException {
    if (value != 0 && value != 1) {
      throw new ComponentException("The Enum value '" + value + "' is invalid.");
    }
    kdfType = value;
    keyBytes = null;
  }

  /**
   * The charset of password and salt strings.
   */
  String getEncoding() {
    return "UTF-8";
  }

  /**
   * The key of the present settings, derived when first asked for.
   */
  byte[] getKeyBytes() {
    if (keyBytes == null) {
      try {
        keyBytes = derive();
      } catch (ComponentException ex) {
        throw new ComponentRuntimeException(ex);
      }
    }
    return keyBytes;
  }

  /**
   * Derives the key of the password given as a string, in lowercase hex.
   */
  String deriveString(String value) throws ComponentException {
    setPassword(ByteUtils.getBytes(value, getEncoding()));
    keyBytes = derive();
    return StringUtils.toText(StringUtils.encodeHex(keyBytes, true));
  }

  void reset() throws ComponentException {
    clear();
    hashAlgorithm = 0;
    iterationCount = 10000;
    keySize = 1024;
    flagSet = false;
    kdfType = 1;
  }

  /**
   * Forgets the password, the salt and the key, overwriting them first.
   */
  void clear() throws ComponentException {
    Arrays.fill(password, (byte) 0);
    Arrays.fill(salt, (byte) 0);
    if (keyBytes != null) {
      Arrays.fill(keyBytes, (byte) 0);
    }
    password = new byte[0];
    salt = new byte[0];
    keyBytes = null;
  }

  void dispose() throws ComponentException {
    clear();
  }

  private byte[] derive() throws ComponentException {
    int length = keySize / 8;
    String hash = HASHES[hashAlgorithm];
    try {
      byte[] key;
      if (kdfType == 0) {
        MessageDigest md = HashAlgorithm.engineFor(hash);
        if (length > md.getDigestLength()) {
          throw new ComponentException("PBKDF1 gives at most " + md.getDigestLength() * 8 + " bits with " + hash + ".");
        }
        md.update(password);
        md.update(salt);
        byte[] t = md.digest();
        for (int i = 1; i < iterationCount; i++) {
          t = md.digest(t);
        }
        key = Arrays.copyOf(t, length);
      } else {
        key = pbkdf2(hash, length);
      }
      settings.notifyListener(0, "Derived a " + keySize + "-bit key with " + (kdfType == 0 ? "PBKDF1" : "PBKDF2") + ".");
      return key;
    } catch (ArchiveException | java.security.GeneralSecurityException ex) {
      throw new ComponentException("Key derivation failed: " + StringUtils.describe(ex));
    }
  }

  private byte[] pbkdf2(String hash, int length) throws java.security.GeneralSecurityException {
    Mac mac;
    try {
      mac = Mac.getInstance("Hmac" + hash);
    } catch (java.security.NoSuchAlgorithmException ex) {
      mac = Mac.getInstance("Hmac" + hash, HashAlgorithm.BOUNCY_CASTLE);
    }
    // an empty password is an HMAC key of one zero byte, which HMAC pads the same way
    mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, mac.getAlgorithm()));
    byte[] out = new byte[length];
    for (int block = 1, done = 0; done < length; block++) {
      mac.update(salt);
      byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
      byte[] t = u.clone();
      for (int i = 1; i < iterationCount; i++) {
        u = mac.doFinal(u);
        for (int j = 0; j < t.length; j++) {
          t[j] ^= u[j];
        }
      }
      int n = Math.min(t.length, length - done);
      System.arraycopy(t, 0, out, done, n);
      done += n;
    }
    return out;
  }
}
