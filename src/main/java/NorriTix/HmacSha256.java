package NorriTix;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HMAC of a message with a key: algorithm 13 is HMAC-SHA256 (the only one its callers set);
 * the result is the raw bytes, or their hex digits as text when hex encoding is on.
 */
public class HmacSha256 {
  private int algorithm = 13;
  private byte[] key = new byte[0];
  private byte[] message = new byte[0];
  private boolean hexEncoded;
  private byte[] result;

  public void setAlgorithm(int algorithm) {
    this.algorithm = algorithm;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setMessage(String message) {
    this.message = message.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public void setHexEncoded(boolean hexEncoded) {
    this.hexEncoded = hexEncoded;
  }

  public void compute() throws Exception {
    if (algorithm != 13) {
      throw new IllegalArgumentException("Unsupported HMAC algorithm " + algorithm + ".");
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    byte[] raw = mac.doFinal(message);
    if (hexEncoded) {
      StringBuilder hex = new StringBuilder();
      for (byte b : raw) {
        hex.append(String.format("%02x", b));
      }
      raw = hex.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
    result = raw;
  }

  public byte[] getResult() {
    return result;
  }
}
