package NorriTix;

/**
 * A cipher set to encrypt or decrypt: bytes go in through processBlock, which writes what is ready
 * (a block cipher keeps an unfinished block, and a decryptor its last block, for finalBlock), and
 * finalBlock ends the message.
 */
public interface CipherInstance {
  int getInputBlockSize();

  int getOutputBlockSize();

  /**
   * Transforms len bytes of in at off into out at outOff; returns the count written.
   */
  int processBlock(byte[] in, int off, int len, byte[] out, int outOff) throws Exception;

  /**
   * Transforms the last bytes and what was kept back, padding or unpadding; returns them.
   */
  byte[] finalBlock(byte[] in, int off, int len) throws Exception;

  default int update(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
    return processBlock(in, off, len, out, outOff);
  }

  default byte[] doFinal(byte[] in, int off, int len) throws Exception {
    return finalBlock(in, off, len);
  }
}
