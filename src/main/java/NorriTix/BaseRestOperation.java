package NorriTix;

/**
 * A symmetric cipher (see BlockCipher) whose failures are CipherExceptions. Its subclasses name
 * their instances in several ways: createEncryptor, createCipher, createCipherB and newEncryptor
 * make an encrypting instance, createDecryptor, createInverseCipher, createCipherA and
 * newDecryptor a decrypting one, each handing on to the next unless overridden. keySizeRanges
 * and blockSizeRanges are keySizes and blockSizes under other names.
 */
public abstract class BaseRestOperation extends BlockCipher {
  protected SizeRange[] keySizeRanges;
  protected SizeRange[] blockSizeRanges;
  protected SizeRange[] ivSizes;
  /** The mode and padding that some subclasses pass under these names. */
  protected int roundsA = 1;
  protected int roundsB = 2;

  @Override
  public void setKey(byte[] key) throws CipherException {
    checkKey(key);
    this.key = key.clone();
  }

  @Override
  protected void checkKey(byte[] key) throws CipherException {
    if (keySizeRanges != null && key != null && !SizeRange.allows(keySizeRanges, key.length * 8)) {
      throw new CipherException("Key size is not valid.");
    }
    super.checkKey(key);
  }

  @Override
  public void generateKey() throws CipherException {
    setKey(RandomBytes.generate(keyBits / 8));
  }

  @Override
  public CipherInstance createEncryptor(byte[] key, byte[] iv) throws CipherException {
    return newEncryptor(key, iv);
  }

  @Override
  public CipherInstance createDecryptor(byte[] key, byte[] iv) throws CipherException {
    return newDecryptor(key, iv);
  }

  public CipherEngine newEncryptor(byte[] key, byte[] iv) throws CipherException {
    return createCipher(key, iv);
  }

  public CipherEngine newDecryptor(byte[] key, byte[] iv) throws CipherException {
    return createInverseCipher(key, iv);
  }

  public CipherEngine createCipher(byte[] key, byte[] iv) throws CipherException {
    return createCipherB(key, iv);
  }

  public CipherEngine createInverseCipher(byte[] key, byte[] iv) throws CipherException {
    return createCipherA(key, iv);
  }

  public CipherFilter createCipherB(byte[] key, byte[] iv) throws CipherException {
    return new AesEncryptor(key, iv, mode, padding);
  }

  public CipherFilter createCipherA(byte[] key, byte[] iv) throws CipherException {
    return new RoundKeyCipher(key, iv, mode, padding);
  }

  /**
   * An encrypting instance with this cipher's key (a new one when none is set) and IV.
   */
  public CipherEngine getEncryptor() throws CipherException {
    if (key == null) {
      generateKey();
    }
    return newEncryptor(key, iv);
  }

  public CipherEngine getDecryptor() throws CipherException {
    return newDecryptor(key, iv);
  }

  public CipherEngine encryptor() throws CipherException {
    return getEncryptor();
  }

  public CipherEngine decryptor() throws CipherException {
    return getDecryptor();
  }
}
