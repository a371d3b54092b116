package NorriTix;

/**
 * Implements the SHAKE (SHA Keccak) output.
 * <p>
 * The size of the output, in bits, is set through {@link #setSize(int)}.
 */

class ShakeOutput extends KeccakSponge {

  /** Default digest size, in bits. */
  protected int digestBits;

  /**
   * Constructor.
   */
  public ShakeOutput() {
    digestBits = 256;
    // The default output is 512 bits, which is 64 bytes.
    outputBits        = 512;
    rateBytes       = 136;

  }

/**
 * Sets the size of the output.
 * @param i The size of the output, in bits.
 */
  public void setSize (int i) throws OperationException {
    // The value is in bits and squeeze uses outputBits / 8, so a size that is not a multiple of 8
    // is rounded down; for example, 260 gives 32 bytes.
    this.outputBits = i;
  }

  /**
   * Pads the input w_in to achieve a size divisible by rateBytes.
   * @param w_in The array to be padded.
   * @return The padded array.
   */
  private byte[] pad (byte[] w_in, int dl) {
    int dn = dl;
    // Rounds up to the next multiple of rateBytes and always adds at least one byte. For example,
    // 10 becomes 136, and 136 becomes 272.
    byte[] wb_pad = new byte[dn + rateBytes - dn%rateBytes];
    System.arraycopy(w_in, 0, wb_pad, 0, dl);
    wb_pad[dl] = (byte)0x1F;
    wb_pad[rateBytes-1] = (byte)(wb_pad[rateBytes-1] ^ 0x80);
    return wb_pad;
  }

  /**
   * Squeezes the sponge state into an output of the configured size.
   */
    @Override
    protected byte[] squeeze() {
        byte[] block = pad(data, dataLength);

        output = new byte[this.outputBits/8];
        // Each pass absorbs a block and copies the first rateBytes / 8 lanes (17 for 136), taken
        // in x + 5y order with each lane's low byte first. Later passes absorb a zero-filled block
        // of rateBytes.
        for (int nindex = 0; nindex < this.outputBits/8; ) {
          absorb(block, rateBytes);
          for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
              if (x+5*y < rateBytes/8) {
                long sVal = state[x][y];
                for (int index = 0; index < 8 && nindex < this.outputBits/8; index++) {
                  output[nindex] = (byte)sVal;
                  nindex++;
                  sVal >>= 8;
                }
              }
            }
          }
          block = new byte[rateBytes];
        }
        return output;
      }
}
