package NorriTix;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A named digest that, once given a key, is the HMAC of that digest (RFC 2104): "RIPEMD160" with
 * a key is HMAC-RIPEMD160, "SHA384" HMAC-SHA384. Without a key it is the plain digest.
 */
public class KeyedHash extends KeyedHashBase {
  private final String name;
  private Mac mac;
  private HashAlgorithm plain;

  public KeyedHash(String name, byte[] key) {
    this.name = name.toUpperCase().replace("-", "");
    this.key = key == null ? new byte[0] : key.clone();
    this.plain = new HashAlgorithm(name, null);
    this.hashSizeBits = plain.getHashSize();
  }

  private Mac mac() throws CipherException {
    if (mac == null) {
      try {
        try {
          mac = Mac.getInstance("Hmac" + name);
        } catch (java.security.NoSuchAlgorithmException ex) {
          mac = Mac.getInstance("Hmac" + name, BOUNCY_CASTLE);
        }
        mac.init(new SecretKeySpec(key, "Hmac" + name));
      } catch (java.security.GeneralSecurityException ex) {
        throw new CipherException("Keyed hash algorithm HMAC" + name + " is not supported.");
      }
    }
    return mac;
  }

  @Override
  public void setKey(byte[] key) throws CipherException {
    super.setKey(key);
    mac = null;
  }

  @Override
  protected void updateDigest(byte[] input, int offset, int length) throws CipherException {
    if (key.length > 0) {
      mac().update(input, offset, length);
    } else {
      plain.updateDigest(input, offset, length);
    }
  }

  @Override
  protected byte[] computeDigest() throws CipherException {
    hashValue = key.length > 0 ? mac().doFinal() : plain.computeDigest();
    return hashValue;
  }

  @Override
  public void initDigests() throws CipherException {
    if (key.length > 0) {
      mac().reset();
    } else {
      plain.initDigests();
    }
  }
}
