package NorriTix;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A digest (MessageDigest) or a MAC (javax.crypto's Mac) fed in parts. update passes the bytes
 * through to out unchanged, as a transform does.
 */
class MessageHash {
  private final MessageDigest digest;
  private final Mac mac;
  private byte[] result;

  MessageHash(MessageDigest digest) {
    this.digest = digest;
    this.mac = null;
  }

  MessageHash(Mac mac) {
    this.digest = null;
    this.mac = mac;
  }

  void setKey(byte[] key) throws java.security.InvalidKeyException {
    mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
  }

  void begin() {
    if (mac != null) mac.reset(); else digest.reset();
    result = null;
  }

  void update(byte[] in, int off, int len, byte[] out, int outOff) {
    if (mac != null) mac.update(in, off, len); else digest.update(in, off, len);
    if (out != null && (out != in || outOff != off)) {
      System.arraycopy(in, off, out, outOff, Math.min(len, out.length - outOff));
    }
  }

  void finish(byte[] in, int off, int len) {
    update(in, off, len, null, 0);
    result = mac != null ? mac.doFinal() : digest.digest();
  }

  byte[] getResult() {
    return result;
  }
}
