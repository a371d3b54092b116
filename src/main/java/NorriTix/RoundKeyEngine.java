package NorriTix;

/**
 * AES: Rijndael (CodecTables) with 16-byte blocks, over a key schedule of up to 60 words.
 */
class RoundKeyEngine {
  /**
   * Expands the key into the schedules of encryptBlock and decryptBlock; returns the rounds.
   */
  static int expandKey(byte[] key, int[] encrypt, int[] decrypt) {
    return CodecTables.makeKey(key, 16, encrypt, decrypt);
  }

  static void encryptBlock(byte[] block, int[] keys, int rounds) {
    CodecTables.encryptBlock(block, keys, rounds, 16);
  }

  static void decryptBlock(byte[] block, int[] keys, int rounds) {
    CodecTables.decryptBlock(block, keys, rounds, 16);
  }
}
