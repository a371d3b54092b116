package NorriTix;

/**
 * A keyed hash (HMAC, or the plain digest while no key is set) chosen by number, numbered as the
 * key derivation's hashes: 0 SHA-1, 1 SHA-224, 2 SHA-256, 3 SHA-384, 4 SHA-512, 5 MD5,
 * 6 RIPEMD-160. Data is fed with update; doFinal gives the MAC, which getOutput keeps.
 */
class CipherAlgorithm {
  private static final String[] NAMES = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5", "RIPEMD160" };
  private final int id;
  private byte[] key = new byte[0];
  private KeyedHash hash;
  private byte[] output = new byte[0];

  private CipherAlgorithm(int id) {
    this.id = id;
  }

  static CipherAlgorithm forId(int id) throws CipherException {
    if (id < 0 || id >= NAMES.length) {
      throw new CipherException("Cryptographic algorithmId " + id + " is not supported.");
    }
    return new CipherAlgorithm(id);
  }

  /**
   * The same algorithm with the same key, nothing fed.
   */
  CipherAlgorithm copy() {
    CipherAlgorithm c = new CipherAlgorithm(id);
    c.key = key;
    return c;
  }

  void setKey(byte[] key) {
    this.key = key == null ? new byte[0] : key.clone();
    hash = null;
  }

  void update(byte[] data) throws CipherException {
    if (hash == null) {
      hash = new KeyedHash(NAMES[id], key);
      hash.initDigests();
    }
    hash.updateDigest(data, 0, data.length);
  }

  /**
   * Keys the algorithm with the key given and feeds the data.
   */
  void updateWithKey(byte[] data, byte[] key) throws CipherException {
    setKey(key);
    update(data);
  }

  byte[] doFinal() throws CipherException {
    if (hash == null) {
      update(new byte[0]);
    }
    output = hash.computeDigest();
    hash = null;
    return output;
  }

  byte[] getOutput() {
    return output;
  }
}
