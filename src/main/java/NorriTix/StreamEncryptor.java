package NorriTix;

/**
 * ChaCha with 8, 12 or 20 rounds (variant 1: an 8-byte nonce, else a 12-byte one, the IV's first
 * bytes), from the block counter given: the data is XORed with the key stream, which encrypts and
 * decrypts alike.
 */
class StreamEncryptor extends BlockModeBase {
  private final CipherCore core;

  StreamEncryptor(byte[] key, byte[] iv, int mode, int padding, long counter, int rounds, int variant) {
    super(iv, 64, 64, mode, padding);
    core = new CipherCore(rounds, variant == 1 ? 8 : 12);
    core.init(key, iv, counter);
    streamMode = true;
  }

  /**
   * The next block of the key stream, whatever the counter block holds.
   */
  @Override
  protected void processBlock() throws Exception {
    java.util.Arrays.fill(block, (byte) 0);
    core.processBlock(block);
  }
}
