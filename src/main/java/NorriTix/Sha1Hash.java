package NorriTix;

/**
 * SHA-1 as a hash function: hash gives the 20-byte digest.
 */
class Sha1Hash extends HashFunction {
  @Override
  public byte[] hash(byte[] data) {
    return MessageDigester.sha1Digest(data);
  }
}
