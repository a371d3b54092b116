package NorriTix;

import java.nio.charset.StandardCharsets;

/**
 * Keyed hashes and digests for request signing, through CipherFactory's MACs and MessageDigester.
 * Keys, data and results are strings of one character a byte (ISO-8859-1), so the result of one
 * hmac can be the key of the next.
 */
public class Base64Encoder {
  /**
   * The HMAC of data under key, by the algorithm named MD5, SHA1, SHA256, SHA384 or SHA512.
   */
  public static String hmac(String key, String data, String algorithm) throws rssbus.RSBException {
    try {
      byte[] mac = CipherFactory.mac("hmac" + algorithm.replace("-", ""), key.getBytes(StandardCharsets.ISO_8859_1), data.getBytes(StandardCharsets.ISO_8859_1));
      return new String(mac, StandardCharsets.ISO_8859_1);
    } catch (Exception ex) {
      throw new rssbus.RSBException("HMAC", StringUtils.describe(ex));
    }
  }

  /**
   * The SHA-256 digest of data.
   */
  public static byte[] digest(byte[] data) throws rssbus.RSBException {
    try {
      return MessageDigester.digest("SHA256", data);
    } catch (Exception ex) {
      throw new rssbus.RSBException("SHA256", StringUtils.describe(ex));
    }
  }
}
