package NorriTix;

/**
 * ChaCha, decrypting (see StreamEncryptor: the same key stream).
 */
class StreamDecryptor extends StreamEncryptor {
  StreamDecryptor(byte[] key, byte[] iv, int mode, int padding, long counter, int rounds, int variant) {
    super(key, iv, mode, padding, counter, rounds, variant);
    decrypting = true;
  }
}
