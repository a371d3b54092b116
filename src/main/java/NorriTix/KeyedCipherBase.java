package NorriTix;

/**
 * A cipher engine with its parameters, the IV's length in bytes (0: none) and its key size in
 * bits.
 */
public class KeyedCipherBase {
  protected Object engine;
  protected Object parameters;
  protected int ivLength;
  protected int keySize;

  public KeyedCipherBase(Object engine, Object parameters, int ivLength) {
    this.engine = engine;
    this.parameters = parameters;
    this.ivLength = ivLength;
  }

  public void setKeySize(int bits) {
    keySize = bits;
  }

}
