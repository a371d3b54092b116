package NorriTix;

import java.util.Arrays;

/**
 * The Keccak-f[1600] sponge (FIPS 202): input is absorbed rateBytes at a time into the 5x5 lanes
 * (state[x][y], little-endian); subclasses pad what is left in data and squeeze the output.
 */
abstract class KeccakSponge extends HashAlgorithm {
  private static final long[] ROUND_CONSTANTS = new long[24];
  private static final int[][] ROTATIONS = new int[5][5];

  static {
    // the round constants from the degree-8 LFSR rc(t), the rotations from the (x, y) walk
    int r = 1;
    for (int round = 0; round < 24; round++) {
      for (int j = 0; j < 7; j++) {
        if ((r & 1) != 0) {
          ROUND_CONSTANTS[round] ^= 1L << ((1 << j) - 1);
        }
        r = (r & 0x80) != 0 ? ((r << 1) ^ 0x71) & 0xFF : r << 1;
      }
    }
    for (int t = 0, x = 1, y = 0; t < 24; t++) {
      ROTATIONS[x][y] = ((t + 1) * (t + 2) / 2) % 64;
      int nx = y;
      y = (2 * x + 3 * y) % 5;
      x = nx;
    }
  }

  protected long[][] state = new long[5][5];
  protected byte[] data;
  protected int dataLength;
  protected int outputBits;
  protected int rateBytes;
  protected byte[] output;

  protected abstract byte[] squeeze();

  /**
   * XORs the first length bytes (whole lanes) of the block into the state and permutes it.
   */
  protected void absorb(byte[] block, int length) {
    for (int i = 0; i < length / 8; i++) {
      long lane = 0;
      for (int b = 7; b >= 0; b--) {
        lane = (lane << 8) | (block[i * 8 + b] & 0xFF);
      }
      state[i % 5][i / 5] ^= lane;
    }
    permute();
  }

  private void permute() {
    long[][] a = state;
    for (int round = 0; round < 24; round++) {
      long[] c = new long[5];
      for (int x = 0; x < 5; x++) {
        c[x] = a[x][0] ^ a[x][1] ^ a[x][2] ^ a[x][3] ^ a[x][4];
      }
      for (int x = 0; x < 5; x++) {
        long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
        for (int y = 0; y < 5; y++) {
          a[x][y] ^= d;
        }
      }
      long[][] b = new long[5][5];
      for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 5; y++) {
          b[y][(2 * x + 3 * y) % 5] = Long.rotateLeft(a[x][y], ROTATIONS[x][y]);
        }
      }
      for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 5; y++) {
          a[x][y] = b[x][y] ^ (~b[(x + 1) % 5][y] & b[(x + 2) % 5][y]);
        }
      }
      a[0][0] ^= ROUND_CONSTANTS[round];
    }
  }

  @Override
  protected void updateDigest(byte[] input, int offset, int length) {
    if (data == null) {
      data = new byte[rateBytes];
    }
    for (int i = 0; i < length; i++) {
      data[dataLength++] = input[offset + i];
      if (dataLength == rateBytes) {
        absorb(data, rateBytes);
        dataLength = 0;
      }
    }
  }

  @Override
  protected byte[] computeDigest() {
    if (data == null) {
      data = new byte[rateBytes];
    }
    hashValue = squeeze();
    return hashValue;
  }

  @Override
  public void initDigests() {
    for (long[] column : state) {
      Arrays.fill(column, 0L);
    }
    data = new byte[rateBytes];
    dataLength = 0;
  }

  @Override
  public int getHashSize() {
    return outputBits;
  }
}
