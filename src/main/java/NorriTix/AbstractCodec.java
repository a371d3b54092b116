package NorriTix;

/**
 * A block cipher in a mode of operation (see BlockModeBase) whose instances decrypt unless their
 * class encrypts; keyInitialized notes that the key schedule is made.
 */
abstract class AbstractCodec extends BlockModeBase {
  protected boolean keyInitialized;

  protected AbstractCodec(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits) {
    super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    decrypting = true;
  }
}
