package NorriTix;

/**
 * Rijndael with blocks and keys of 16, 24 or 32 bytes (AES is its 16-byte block). A block's bytes
 * are the state column by column; the key schedule is a word (big-endian) per column and round.
 */
class CodecTables {
  private static final byte[] SBOX = new byte[256];
  private static final byte[] INVERSE = new byte[256];
  private static final byte[][] MUL = new byte[15][256];

  static {
    // the S-box: the multiplicative inverse in GF(2^8), then the affine map
    for (int a = 0; a < 256; a++) {
      int inv = 0;
      for (int b = 1; b < 256 && a != 0; b++) {
        if (mul(a, b) == 1) {
          inv = b;
          break;
        }
      }
      int s = inv;
      for (int i = 1; i < 5; i++) {
        s ^= ((inv << i) | (inv >>> (8 - i))) & 0xFF;
      }
      SBOX[a] = (byte) (s ^ 0x63);
      INVERSE[(s ^ 0x63) & 0xFF] = (byte) a;
    }
    for (int f : new int[] { 2, 3, 9, 11, 13, 14 }) {
      for (int a = 0; a < 256; a++) {
        MUL[f][a] = (byte) mul(a, f);
      }
    }
  }

  private static int mul(int a, int b) {
    int p = 0;
    for (; b != 0; b >>>= 1) {
      if ((b & 1) != 0) {
        p ^= a;
      }
      a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
    }
    return p;
  }

  private static int subWord(int w) {
    return (SBOX[w >>> 24] & 0xFF) << 24 | (SBOX[(w >>> 16) & 0xFF] & 0xFF) << 16 | (SBOX[(w >>> 8) & 0xFF] & 0xFF) << 8 | SBOX[w & 0xFF] & 0xFF;
  }

  /**
   * Expands the key for blocks of blockSize bytes into encrypt and decrypt (the same words, used
   * the other way round); returns the number of rounds.
   */
  static int makeKey(byte[] key, int blockSize, int[] encrypt, int[] decrypt) {
    int nk = key.length / 4;
    int nb = blockSize / 4;
    if (key.length % 8 != 0 || nk < 4 || nk > 8 || blockSize % 8 != 0 || nb < 4 || nb > 8) {
      throw new ArchiveException("Rijndael takes keys and blocks of 16, 24 or 32 bytes.");
    }
    int rounds = Math.max(nk, nb) + 6;
    int rcon = 1;
    for (int i = 0; i < nb * (rounds + 1); i++) {
      if (i < nk) {
        encrypt[i] = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16 | (key[4 * i + 2] & 0xFF) << 8 | key[4 * i + 3] & 0xFF;
        continue;
      }
      int t = encrypt[i - 1];
      if (i % nk == 0) {
        t = subWord(t << 8 | t >>> 24) ^ rcon << 24;
        rcon = mul(rcon, 2);
      } else if (nk > 6 && i % nk == 4) {
        t = subWord(t);
      }
      encrypt[i] = encrypt[i - nk] ^ t;
    }
    System.arraycopy(encrypt, 0, decrypt, 0, nb * (rounds + 1));
    return rounds;
  }

  static void encryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
    int nb = blockSize / 4;
    addRoundKey(block, keys, 0, nb);
    for (int r = 1; r <= rounds; r++) {
      for (int i = 0; i < blockSize; i++) {
        block[i] = SBOX[block[i] & 0xFF];
      }
      shiftRows(block, nb, false);
      for (int c = 0; c < nb && r < rounds; c++) {
        int a0 = block[4 * c] & 0xFF, a1 = block[4 * c + 1] & 0xFF, a2 = block[4 * c + 2] & 0xFF, a3 = block[4 * c + 3] & 0xFF;
        block[4 * c] = (byte) (MUL[2][a0] ^ MUL[3][a1] ^ a2 ^ a3);
        block[4 * c + 1] = (byte) (a0 ^ MUL[2][a1] ^ MUL[3][a2] ^ a3);
        block[4 * c + 2] = (byte) (a0 ^ a1 ^ MUL[2][a2] ^ MUL[3][a3]);
        block[4 * c + 3] = (byte) (MUL[3][a0] ^ a1 ^ a2 ^ MUL[2][a3]);
      }
      addRoundKey(block, keys, r * nb, nb);
    }
  }

  static void decryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
    int nb = blockSize / 4;
    for (int r = rounds; r >= 1; r--) {
      addRoundKey(block, keys, r * nb, nb);
      for (int c = 0; c < nb && r < rounds; c++) {
        int a0 = block[4 * c] & 0xFF, a1 = block[4 * c + 1] & 0xFF, a2 = block[4 * c + 2] & 0xFF, a3 = block[4 * c + 3] & 0xFF;
        block[4 * c] = (byte) (MUL[14][a0] ^ MUL[11][a1] ^ MUL[13][a2] ^ MUL[9][a3]);
        block[4 * c + 1] = (byte) (MUL[9][a0] ^ MUL[14][a1] ^ MUL[11][a2] ^ MUL[13][a3]);
        block[4 * c + 2] = (byte) (MUL[13][a0] ^ MUL[9][a1] ^ MUL[14][a2] ^ MUL[11][a3]);
        block[4 * c + 3] = (byte) (MUL[11][a0] ^ MUL[13][a1] ^ MUL[9][a2] ^ MUL[14][a3]);
      }
      shiftRows(block, nb, true);
      for (int i = 0; i < blockSize; i++) {
        block[i] = INVERSE[block[i] & 0xFF];
      }
    }
    addRoundKey(block, keys, 0, nb);
  }

  private static void addRoundKey(byte[] block, int[] keys, int first, int nb) {
    for (int c = 0; c < nb; c++) {
      int w = keys[first + c];
      block[4 * c] ^= w >>> 24;
      block[4 * c + 1] ^= w >>> 16;
      block[4 * c + 2] ^= w >>> 8;
      block[4 * c + 3] ^= w;
    }
  }

  /**
   * Row r moves left by r columns (by 1, 3 and 4 for rows 1 to 3 of a 32-byte block).
   */
  private static void shiftRows(byte[] block, int nb, boolean inverse) {
    byte[] row = new byte[nb];
    for (int r = 1; r < 4; r++) {
      int shift = nb == 8 && r > 1 ? r + 1 : r;
      for (int c = 0; c < nb; c++) {
        row[c] = block[4 * ((c + (inverse ? nb - shift : shift)) % nb) + r];
      }
      for (int c = 0; c < nb; c++) {
        block[4 * c + r] = row[c];
      }
    }
  }
}
