package NorriTix;

/**
 * MD5.
 */
public class Md5Digest extends HashAlgorithm {
  public Md5Digest() {
    super("MD5", null);
  }
}
