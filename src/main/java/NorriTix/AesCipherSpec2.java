/*
 * Describes a 64-bit block cipher setup and builds encrypt and decrypt instances from a key, an IV
 * and the stored mode, padding and block size. The constructor sets the allowed size ranges and
 * defaults; generateKey and generateIv fill random bytes sized from keyBits and ivBits.
 */
package NorriTix;

public class AesCipherSpec2 extends AbstractStringFunction
{
  public AesCipherSpec2()
  {
    // Key sizes start at 32 bits when CryptoSettings.allowShortKeys is set and at 112 otherwise,
    // with 448 as the upper bound.
    this.keySizes = new SizeRange[] { new SizeRange(CryptoSettings.allowShortKeys ? 32 : 112, 448, 1) };
    this.blockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
    this.ivBits = 64;
    this.blockBits = 64;
    this.keyBits = 128;
    this.mode = 1;
    this.padding = 1;
  }
  
  @Override
  public CipherInstance createDecryptor(byte[] key, byte[] iv)
    throws OperationException
  {
    return new DecryptCipher(key, iv, this.mode, this.padding, this.blockBits);
  }

  @Override
  public CipherInstance createEncryptor(byte[] key, byte[] iv)
    throws OperationException
  {
    return new EncryptCipher(key, iv, this.mode, this.padding, this.blockBits);
  }

  @Override
  public void generateKey()
    throws OperationException
  {
    // keyBits 128 gives 16 random bytes here, and ivBits 64 gives 8 for the IV.
    setKeyBytes(CipherFactory.randomBytes(this.keyBits / 8));
  }

  @Override
  public void generateIv()
    throws OperationException
  {
    setIv(CipherFactory.randomBytes(this.ivBits / 8));
  }

  @Override
  public void setKeyBytes(byte[] key)
    throws OperationException
  {
    super.setKeyBytes(key);
  }
}
