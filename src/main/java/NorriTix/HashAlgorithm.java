package NorriTix;

import java.security.MessageDigest;
import java.security.Provider;

/**
 * Base of the digests: data is fed with transformBlock, finished with transformFinalBlock, and
 * the hash read with getHash. A named algorithm ("SHA1", "SHA256", "MD5", "RIPEMD160", ...) runs
 * on the JDK's MessageDigest, or Bouncy Castle's where the JDK has none; the digests that compute
 * themselves override updateDigest, computeDigest and initDigests.
 */
public class HashAlgorithm {
  static final Provider BOUNCY_CASTLE = new org.bouncycastle.jce.provider.BouncyCastleProvider();

  protected int hashSizeBits;
  protected byte[] hashValue;
  private MessageDigest engine;

  protected HashAlgorithm() {
  }

  /**
   * The named digest; data, when given, is hashed first.
   */
  public HashAlgorithm(String name, byte[] data) {
    engine = engineFor(name);
    hashSizeBits = engine.getDigestLength() * 8;
    if (data != null) {
      engine.update(data);
    }
  }

  /**
   * The digest of a name written with or without a dash ("SHA1", "SHA-256", "SHA512/224",
   * "RIPEMD160", "MD5").
   */
  static MessageDigest engineFor(String name) {
    String n = name.toUpperCase().replace("-", "");
    boolean sha3 = n.matches("SHA3(224|256|384|512)");
    String jca = sha3 ? "SHA3-" + n.substring(4) : n.matches("SHA\\d.*") ? "SHA-" + n.substring(3) : n;
    try {
      return MessageDigest.getInstance(jca);
    } catch (java.security.NoSuchAlgorithmException ex) {
      try {
        return MessageDigest.getInstance(jca, BOUNCY_CASTLE);
      } catch (java.security.NoSuchAlgorithmException ex2) {
        throw new ArchiveException("Hash algorithm " + name + " is not supported.");
      }
    }
  }

  /**
   * The digest of the name: the project's own for MD5SHA1 (MD5 and SHA-1 side by side),
   * SHA512/224, SHA512/256, SHA256, SHA1, SHA384, SHAKE256 (512 bits) and RIPEMD160, a named one
   * otherwise.
   */
  public static HashAlgorithm create(String name) throws CipherException {
    String n = name.toUpperCase().replace("-", "").replace("_", "/");
    if (n.equals("MD5SHA1")) {
      return new DualHashDigest();
    } else if (n.equals("SHA512/224")) {
      return new LongWordDigest();
    } else if (n.equals("SHA512/256")) {
      return new Hasher();
    } else if (n.equals("SHA256")) {
      return new Sha256Digest();
    } else if (n.equals("SHA1")) {
      return new Sha1Digest();
    } else if (n.equals("SHAKE256")) {
      return new ShakeOutput();
    }
    try {
      if (n.equals("SHA384")) {
        return new Sha384Mac();
      } else if (n.equals("RIPEMD160")) {
        return new RipeMd160Hash();
      }
    } catch (OperationException ex) {
      throw new CipherException(ex.getMessage());
    }
    try {
      return new HashAlgorithm(name, null);
    } catch (ArchiveException ex) {
      throw new CipherException(ex.getMessage());
    }
  }

  /**
   * Hashes the bytes and copies them to out, unless out is the same place; returns the count.
   */
  public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CipherException {
    updateDigest(in, off, len);
    if (out != null && (out != in || outOff != off)) {
      System.arraycopy(in, off, out, outOff, len);
    }
    return len;
  }

  /**
   * Hashes the last bytes and computes the hash (getHash); the digest then starts anew. Returns a
   * copy of the bytes.
   */
  public byte[] transformFinalBlock(byte[] in, int off, int len) throws CipherException {
    updateDigest(in, off, len);
    hashValue = computeDigest();
    initDigests();
    byte[] copy = new byte[len];
    System.arraycopy(in, off, copy, 0, len);
    return copy;
  }

  public byte[] computeHash(byte[] data) throws CipherException {
    initDigests();
    transformFinalBlock(data, 0, data.length);
    return getHash();
  }

  public byte[] getHash() {
    return hashValue == null ? null : hashValue.clone();
  }

  /**
   * The size of the hash in bits.
   */
  public int getHashSize() {
    return hashSizeBits;
  }

  protected void updateDigest(byte[] input, int offset, int length) throws CipherException {
    engine.update(input, offset, length);
  }

  protected byte[] computeDigest() throws CipherException {
    hashValue = engine.digest();
    return hashValue;
  }

  public void initDigests() throws CipherException {
    if (engine != null) {
      engine.reset();
    }
  }
}
