package NorriTix;

/**
 * A key (see BaseKeyHolder) that keeps its type as keyType and gives its size in bits by keySize.
 */
abstract class CryptoKey extends BaseKeyHolder {
  protected int keyType;

  @Override
  public int getKeyType() {
    return keyType;
  }

  public abstract int keySize();
}
