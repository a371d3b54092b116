/*
 * Describes a block cipher with 128- or 192-bit keys whose encryptors and decryptors take the
 * inherited mode and padding with a 64-bit block size.
 */
package NorriTix;

public class AesCipherSpec
  extends BaseCipherSpec
{
  public AesCipherSpec()
  {
    keySizes = new KeySizeSpec[] { new KeySizeSpec(128, 192, 64) };

    defaultKeySize = 128;
    defaultIvSize = 64;
    defaultBlockSize = 64;
  }

  @Override
  public CipherInstance createEncryptor(byte[] key, byte[] nonce)
    throws OperationException
  {
    return new CipherEncryptor(key, nonce, mode, padding, defaultBlockSize);
  }

  @Override
  public CipherInstance createDecryptor(byte[] key, byte[] nonce)
    throws OperationException
  {
    return new CipherDecryptor(key, nonce, mode, padding, defaultBlockSize);
  }

  @Override
  public void setKey(byte[] key)
    throws OperationException
  {
    super.setKey(key);

    // After the base class stores the key, parity is adjusted in 8-byte segments.
    adjustParity(this.key, 0);
    adjustParity(this.key, 8);

    // A 24-byte key has a third 8-byte segment at offset 16, while a 16-byte key has only two.
    if (this.key.length == 24)
      adjustParity(this.key, 16);
  }
}
