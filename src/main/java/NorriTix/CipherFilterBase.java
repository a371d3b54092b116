package NorriTix;

/**
 * A block cipher in a mode of operation (see BlockModeBase) whose instances decrypt unless their
 * class encrypts; usePadding and useChaining note that the padding and the IV's chaining apply.
 */
abstract class CipherFilterBase extends BlockModeBase {
  protected boolean usePadding;
  protected boolean useChaining;

  protected CipherFilterBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding) {
    super(iv, inputBlockSize, outputBlockSize, mode, padding);
    decrypting = true;
  }
}
