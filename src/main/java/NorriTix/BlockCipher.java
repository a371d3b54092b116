package NorriTix;

/**
 * A symmetric cipher with its key, IV, mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding (1 none,
 * 2 PKCS#7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126), from which encrypting and decrypting instances
 * are made. Of itself it is AES; a subclass makes the instances of its algorithm
 * (createEncryptor, createDecryptor). Sizes are in bits: keySizes the keys allowed, keyBits the
 * key generateKey makes, ivBits the IV generateIV makes, blockBits the block.
 */
public class BlockCipher {
  protected byte[] key;
  protected byte[] iv;
  protected int mode = 1;
  protected int padding = 2;
  protected SizeRange[] keySizes = { new SizeRange(128, 256, 64) };
  protected SizeRange[] blockSizes = { new SizeRange(128, 128, 0) };
  protected int keyBits = 256;
  protected int ivBits = 128;
  protected int blockBits = 128;
  /** The sizes under the names some subclasses give them, which their own generators read. */
  protected int keySize;
  protected int ivSize;
  protected int blockSize;
  protected int feedbackSize;
  private byte[] inputData = new byte[0];
  private byte[] outputData = new byte[0];

  /**
   * Sets the key, whose size keySizes must allow.
   */
  public void setKey(byte[] key) throws OperationException {
    checkKey(key);
    this.key = key.clone();
  }

  protected void checkKey(byte[] key) throws CipherException {
    if (key == null || keySizes != null && !SizeRange.allows(keySizes, key.length * 8)) {
      throw new CipherException("Key size is not valid.");
    }
  }

  public void setKeyBytes(byte[] key) throws OperationException {
    setKey(key);
  }

  public byte[] getKey() {
    return key;
  }

  public void setIV(byte[] iv) {
    this.iv = iv == null ? null : iv.clone();
  }

  public void setIv(byte[] iv) {
    setIV(iv);
  }

  public byte[] getIV() {
    return iv;
  }

  public void setIvSize(int bits) {
    ivBits = bits;
  }

  public void setCipherMode(int mode) {
    this.mode = mode;
  }

  public void setPaddingMode(int padding) {
    this.padding = padding;
  }

  /**
   * A random key of keyBits.
   */
  public void generateKey() throws OperationException {
    setKey(RandomBytes.generate(keyBits / 8));
  }

  /**
   * A random IV of ivBits.
   */
  public void generateIV() throws OperationException {
    setIV(RandomBytes.generate(ivBits / 8));
  }

  public void generateIv() throws OperationException {
    generateIV();
  }

  public void initKey() throws OperationException {
    generateKey();
  }

  public void initIv() throws OperationException {
    generateIV();
  }

  /**
   * An instance that encrypts with the key and IV, in this cipher's mode and padding.
   */
  public CipherInstance createEncryptor(byte[] key, byte[] iv) throws OperationException {
    return new AesEncryptor(key, iv, mode, padding);
  }

  public CipherInstance createDecryptor(byte[] key, byte[] iv) throws OperationException {
    return new RoundKeyCipher(key, iv, mode, padding);
  }

  /**
   * An encrypting instance with this cipher's key (a new one when none is set) and IV.
   */
  public CipherInstance createEncryptor() throws OperationException {
    if (key == null) {
      generateKey();
    }
    return createEncryptor(key, iv);
  }

  public CipherInstance createDecryptor() throws OperationException {
    if (key == null) {
      throw new CipherException("No key is set.");
    }
    return createDecryptor(key, iv);
  }

  /**
   * Sets the key and IV and makes an encrypting instance of them.
   */
  public CipherInstance createInstance(byte[] key, byte[] iv) throws OperationException {
    setKey(key);
    setIV(iv);
    return createEncryptor();
  }

  public void setInputData(byte[] data) {
    inputData = data == null ? new byte[0] : data;
  }

  public byte[] getOutputData() {
    return outputData;
  }

  /**
   * Encrypts the input data into the output data.
   */
  public void encrypt() throws Exception {
    outputData = createEncryptor().doFinal(inputData, 0, inputData.length);
  }

  public void decrypt() throws Exception {
    outputData = createDecryptor().doFinal(inputData, 0, inputData.length);
  }
}
