package NorriTix;

/**
 * An authenticated cipher set to encrypt or decrypt a message (see AeadEngine): processBlock
 * keeps the data, finalBlock codes it all with the associated data and makes or checks the tag.
 */
abstract class CipherOperation implements AeadEngine {
  protected final byte[] key;
  protected final byte[] iv;
  protected final byte[] aad;
  /** A decryptor's expected tag; null for an encryptor. */
  protected final byte[] expectedTag;
  protected final int tagBytes;
  private final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
  private byte[] tag = new byte[0];

  protected CipherOperation(byte[] key, byte[] iv, byte[] aad, byte[] expectedTag, int tagBits) {
    this.key = key;
    this.iv = iv;
    this.aad = aad == null ? new byte[0] : aad;
    this.expectedTag = expectedTag;
    this.tagBytes = tagBits / 8;
  }

  /**
   * Codes the message (encrypting, or decrypting with expectedTag set) and returns it with the
   * full tag of the cipher text in tag[0].
   */
  protected abstract byte[] code(byte[] message, byte[][] tag) throws CipherException;

  @Override
  public int getInputBlockSize() {
    return 16;
  }

  @Override
  public int getOutputBlockSize() {
    return 16;
  }

  @Override
  public int processBlock(byte[] in, int off, int len, byte[] out, int outOff) {
    data.write(in, off, len);
    return 0;
  }

  @Override
  public byte[] finalBlock(byte[] in, int off, int len) throws CipherException {
    data.write(in, off, len);
    byte[][] full = new byte[1][];
    byte[] result = code(data.toByteArray(), full);
    data.reset();
    tag = java.util.Arrays.copyOf(full[0], tagBytes);
    if (expectedTag != null && !java.security.MessageDigest.isEqual(tag, expectedTag)) {
      throw new CipherException("The authentication tag does not match.");
    }
    return result;
  }

  @Override
  public byte[] getTag() {
    return tag;
  }
}
