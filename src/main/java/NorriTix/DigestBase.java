package NorriTix;

/**
 * Base of the digests that compute themselves in the update/digest/reset form: digestLength is
 * the hash size in bits, digestBytes the last hash.
 */
public abstract class DigestBase extends HashAlgorithm {
  protected int digestLength;
  protected byte[] digestBytes;

  public abstract void reset();

  protected abstract void update(byte[] data, int offset, int length);

  protected abstract byte[] digest();

  @Override
  protected void updateDigest(byte[] input, int offset, int length) {
    update(input, offset, length);
  }

  @Override
  protected byte[] computeDigest() {
    hashValue = digest();
    return hashValue;
  }

  @Override
  public void initDigests() {
    reset();
  }

  @Override
  public int getHashSize() {
    return digestLength;
  }
}
