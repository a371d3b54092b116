package NorriTix;

/**
 * The ChaCha20 key stream that codes an SSH packet's length (chacha20-poly1305's second key, the
 * sequence number as nonce): update codes the bytes in place.
 */
class PolyAuthenticator {
  private CipherCore stream;

  void reset() {
    stream = null;
  }

  void init(byte[] key, byte[] nonce, long counter) {
    stream = new CipherCore(20, 8);
    stream.init(key, nonce, counter);
  }

  void update(byte[] data) {
    stream.processBlock(data);
  }
}
