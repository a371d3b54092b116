package NorriTix;

/**
 * A block cipher in a mode of operation (1 CBC, 2 ECB, 3 OFB, 4 CFB) with a padding (1 none,
 * 2 PKCS#7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126), over its subclass's step, which codes `block` in
 * place (processBlock; processBlocks and processBuffer are the step under the names some
 * subclasses give it, and buffer is the block). OFB and CFB only ever encrypt the shift
 * register, so there the step encrypts; in CBC and ECB it encrypts, or decrypts when the instance
 * decrypts. With streamMode the mode is counter mode: the step encrypts the counter (the IV, one
 * more each block) and the data is XORed with it. A decryptor keeps its last block back until
 * finalBlock, which takes the padding off.
 */
abstract class BlockModeBase implements CipherFilter, CipherTransform {
  protected byte[] block;
  protected byte[] buffer;
  protected int mode;
  protected int padding;
  /** Whether the instance decrypts. */
  protected boolean decrypting;
  /** Counter mode. */
  protected boolean streamMode;
  /** What some subclasses note once their key schedule is made: a step that only encrypts, ... */
  protected boolean encryptOnly;
  protected boolean paddingEnabled;
  protected boolean ivEnabled;
  protected boolean initialized;
  protected boolean keySet;
  protected boolean ivSet;
  private final int blockLength;
  private final int outputBlockSize;
  /** OFB, CFB: the bytes a step feeds back. */
  private final int segment;
  /** CBC: the last cipher block; OFB, CFB: the shift register; counter mode: the counter. */
  private final byte[] register;
  /** OFB, CFB, counter mode: the key stream of the segment, and how much of it is used. */
  private final byte[] stream;
  private int used;
  /** CBC, ECB: the bytes not yet a block, or the block a decryptor keeps back. */
  private final byte[] pending;
  private int pendingLength;

  protected BlockModeBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits) {
    this.blockLength = inputBlockSize;
    this.outputBlockSize = outputBlockSize;
    this.mode = mode;
    this.padding = padding;
    block = buffer = new byte[inputBlockSize];
    register = new byte[inputBlockSize];
    if (iv != null) {
      System.arraycopy(iv, 0, register, 0, Math.min(iv.length, inputBlockSize));
    }
    segment = feedbackBits < 8 || feedbackBits / 8 > inputBlockSize ? inputBlockSize : feedbackBits / 8;
    stream = new byte[inputBlockSize];
    used = inputBlockSize;
    pending = new byte[inputBlockSize];
  }

  protected BlockModeBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
    this(iv, inputBlockSize, outputBlockSize, mode, padding, inputBlockSize * 8);
  }

  /**
   * Codes the block in place.
   */
  protected void processBlock() throws Exception {
    processBlocks();
  }

  protected void processBlocks() throws Exception {
    processBuffer();
  }

  protected void processBuffer() throws Exception {
    throw new CipherException("The cipher has no block step.");
  }

  @Override
  public int getInputBlockSize() {
    return blockLength;
  }

  @Override
  public int getOutputBlockSize() {
    return outputBlockSize;
  }

  @Override
  public int processBlock(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
    if (streamMode || mode == 3 || mode == 4) {
      for (int i = 0; i < len; i++) {
        out[outOff + i] = streamByte(in[off + i]);
      }
      return len;
    }
    if (mode != 1 && mode != 2) {
      throw new CipherException("Cipher mode " + mode + " is not supported.");
    }
    int written = 0;
    // a decryptor that takes padding off keeps its last whole block back for finalBlock
    int keep = decrypting && padding != 1 && padding != 3 ? 1 : 0;
    while (len > 0) {
      if (pendingLength == blockLength) {
        written += codeBlock(pending, out, outOff + written);
        pendingLength = 0;
      }
      int n = Math.min(len, blockLength - pendingLength);
      System.arraycopy(in, off, pending, pendingLength, n);
      pendingLength += n;
      off += n;
      len -= n;
    }
    if (pendingLength == blockLength && keep == 0) {
      written += codeBlock(pending, out, outOff + written);
      pendingLength = 0;
    }
    return written;
  }

  @Override
  public byte[] finalBlock(byte[] in, int off, int len) throws Exception {
    if (streamMode || mode == 3 || mode == 4) {
      byte[] out = new byte[len];
      processBlock(in, off, len, out, 0);
      return out;
    }
    java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
    data.write(pending, 0, pendingLength);
    data.write(in, off, len);
    pendingLength = 0;
    byte[] all = data.toByteArray();
    if (!decrypting && padding != 1) {
      int n = blockLength - all.length % blockLength;
      if (padding == 3 && n == blockLength) {
        n = 0;
      }
      byte[] padded = java.util.Arrays.copyOf(all, all.length + n);
      if (padding == 5) {
        System.arraycopy(RandomBytes.generate(n), 0, padded, all.length, n);
      }
      for (int i = all.length; i < padded.length && padding != 3; i++) {
        padded[i] = padding == 2 || i == padded.length - 1 ? (byte) n : padded[i];
      }
      all = padded;
    }
    if (all.length % blockLength != 0) {
      throw new CipherException("The data is not a whole number of blocks.");
    }
    byte[] out = new byte[all.length];
    for (int i = 0; i < all.length; i += blockLength) {
      codeBlock(java.util.Arrays.copyOfRange(all, i, i + blockLength), out, i);
    }
    if (decrypting && padding != 1 && padding != 3 && out.length > 0) {
      int n = out[out.length - 1] & 0xFF;
      boolean valid = n > 0 && n <= blockLength;
      for (int i = out.length - n; valid && padding == 2 && i < out.length; i++) {
        valid = out[i] == (byte) n;
      }
      if (!valid) {
        throw new CipherException("The padding is not valid.");
      }
      out = java.util.Arrays.copyOf(out, out.length - n);
    }
    return out;
  }

  /**
   * CBC or ECB: codes one block of data into out; returns its length.
   */
  private int codeBlock(byte[] data, byte[] out, int outOff) throws Exception {
    System.arraycopy(data, 0, block, 0, blockLength);
    if (mode == 1 && !decrypting) {
      for (int i = 0; i < blockLength; i++) {
        block[i] ^= register[i];
      }
    }
    processBlock();
    if (mode == 1 && decrypting) {
      for (int i = 0; i < blockLength; i++) {
        block[i] ^= register[i];
      }
      System.arraycopy(data, 0, register, 0, blockLength);
    } else if (mode == 1) {
      System.arraycopy(block, 0, register, 0, blockLength);
    }
    System.arraycopy(block, 0, out, outOff, blockLength);
    return blockLength;
  }

  /**
   * OFB, CFB, counter mode: one byte of data coded with the key stream.
   */
  private byte streamByte(byte b) throws Exception {
    int size = streamMode ? blockLength : segment;
    if (used == size) {
      System.arraycopy(register, 0, block, 0, blockLength);
      processBlock();
      System.arraycopy(block, 0, stream, 0, size);
      if (streamMode) {
        for (int i = blockLength - 1; i >= 0 && ++register[i] == 0; i--) {
        }
      } else if (mode == 3) {
        System.arraycopy(register, size, register, 0, blockLength - size);
        System.arraycopy(stream, 0, register, blockLength - size, size);
      }
      used = 0;
    }
    byte result = (byte) (b ^ stream[used]);
    if (!streamMode && mode == 4) {
      // CFB feeds the cipher text back, a segment at a time
      if (used == 0) {
        System.arraycopy(register, size, register, 0, blockLength - size);
      }
      register[blockLength - size + used] = decrypting ? b : result;
    }
    used++;
    return result;
  }
}
