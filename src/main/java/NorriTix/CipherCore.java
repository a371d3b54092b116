package NorriTix;

/**
 * The ChaCha key stream (20 rounds unless told otherwise; a nonce of 8 bytes with a 64-bit block
 * counter, or of 12 bytes): each processBlock XORs the next 64 bytes of it into the block.
 */
class CipherCore {
  private final int rounds;
  private final int nonceLength;
  private final int[] state = new int[16];
  private final int[] work = new int[16];
  private final byte[] stream = new byte[64];

  CipherCore() {
    this(20, 8);
  }

  CipherCore(int rounds, int nonceLength) {
    this.rounds = rounds;
    this.nonceLength = nonceLength;
  }

  /**
   * Keys the stream with the key (32 bytes), the nonce (the IV's first bytes) and the block
   * counter to start at.
   */
  void init(byte[] key, byte[] iv, long counter) {
    ChaCha20.initState(state, key, java.util.Arrays.copyOf(iv == null ? new byte[0] : iv, nonceLength), counter);
  }

  void processBlock(byte[] block) {
    ChaCha20.chachaBlock(rounds, state, work, stream);
    if (++state[12] == 0 && nonceLength == 8) {
      state[13]++;
    }
    for (int i = 0; i < block.length && i < 64; i++) {
      block[i] ^= stream[i];
    }
  }
}
