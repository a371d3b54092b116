package NorriTix;

/**
 * A digest of HashAlgorithm fed in parts: process hashes the bytes (and copies them to out, as a
 * transform does), finish hashes the last bytes and computes the digest, getDigest reads it.
 */
class DigestEngine {
  private final HashAlgorithm hash;

  DigestEngine(HashAlgorithm hash) {
    this.hash = hash;
  }

  public void reset() throws OperationException {
    try {
      hash.initDigests();
    } catch (CipherException e) {
      throw new OperationException(e.getMessage());
    }
  }

  public void process(byte[] in, int off, int len, byte[] out, int outOff) throws OperationException {
    try {
      hash.transformBlock(in, off, len, out, outOff);
    } catch (CipherException e) {
      throw new OperationException(e.getMessage());
    }
  }

  public void finish(byte[] in, int off, int len) throws OperationException {
    try {
      hash.transformFinalBlock(in, off, len);
    } catch (CipherException e) {
      throw new OperationException(e.getMessage());
    }
  }

  public byte[] getDigest() {
    return hash.getHash();
  }
}
