package NorriTix;

/**
 * A public-key algorithm: the key sizes it allows (legalKeySizes, in bits) and the size of its key.
 */
public abstract class AsymmetricAlgorithm {
  protected SizeRange[] legalKeySizes;
  protected int keySize;
}
