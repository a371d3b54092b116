/*
 * Holds fixed cipher parameters (a 128-bit key with 64-bit block and IV) and builds forward or
 * inverse cipher engines from them. initKey and initIv derive sizes from keyBits and ivBits, so
 * any change to those fields must come before those calls. Both engines receive the same mode,
 * padding and key sizes.
 */
package NorriTix;

public class AesCipherParams
  extends RestBase
{
  public static final int VARIANT_A = 0;
  public static final int VARIANT_B = 1;
  private int encKeySize;
  private int macKeySize;

  public AesCipherParams() {
    encKeySize = 0;
    macKeySize = 0;
    keySizeRanges = (new SizeRange[] {
        new SizeRange(128, 128, 0)
      }
    );
    blockSizeRanges = (new SizeRange[] {
        new SizeRange(64, 64, 0)
      }
    );
    encKeySize = 64;
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;
    mode = 1;
    padding = 1;
  }

  public void initKey()
    throws CipherException
  {
    // keyBits is held in bits, so dividing by 8 gives bytes: the default 128 becomes 16 before
    // KeyUtil.sizeFor sees it.
    setEncKeySize(KeyUtil.sizeFor(keyBits / 8));
  }

  public void initIv()
    throws CipherException
  {
    setIvSize(KeyUtil.sizeFor(ivBits / 8));
  }

  public void setEncKeySize(int size)
  {
    encKeySize = size;
  }

  public void setMacKeySize(int size)
  {
    macKeySize = size;
  }

  public CipherEngine createCipher(byte key[], byte iv[])
    throws CipherException
  {
    return new ForwardCipher(key, iv, mode, padding, encKeySize, macKeySize);
  }

  public CipherEngine createInverseCipher(byte key[], byte iv[])
    throws CipherException
  {
    return new InverseCipher(key, iv, mode, padding, encKeySize, macKeySize);
  }
}
