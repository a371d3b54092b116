package NorriTix;

/**
 * The nonces of packet ciphers: one packet's nonce to the next.
 */
class NonceUtil {
  /**
   * Adds one to the last 8 bytes of the nonce (all of a shorter one), a big-endian counter.
   */
  static void increment(byte[] nonce) {
    for (int i = nonce.length - 1; i >= Math.max(0, nonce.length - 8) && ++nonce[i] == 0; i--) {
    }
  }
}
