package NorriTix;

/**
 * A block cipher in a mode of operation (see BlockModeBase) whose instances decrypt unless their
 * class encrypts; keyReady and ivReady note that the key schedule and IV are set.
 */
abstract class BlockCipherBase extends BlockModeBase {
  protected boolean keyReady;
  protected boolean ivReady;

  protected BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
    super(iv, inputBlockSize, outputBlockSize, mode, padding);
    decrypting = true;
  }
}
