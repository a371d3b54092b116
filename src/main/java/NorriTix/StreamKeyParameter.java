/*
 * Wraps a KeyMaterial as a non-constant key parameter with empty algorithm parameters. clone wraps
 * the delegate's own clone, and copyFrom copies nothing.
 */
package NorriTix;

public final class StreamKeyParameter
  extends AbstractKeyParameter
{
  private final KeyMaterial delegate;

  public StreamKeyParameter(KeyMaterial delegate)
  {
    this.delegate = delegate;
  }

  public KeyMaterial getDelegate()
  {
    return delegate;
  }

  @Override
  public boolean isConstant()
  {
    return false;
  }

  @Override
  public AlgorithmParams getType()
  {
    return AlgorithmParams.empty();
  }

  @Override
  public Object clone()
  {
    return new StreamKeyParameter((KeyMaterial)delegate.clone());
  }

  @Override
  protected void copyFrom(AbstractKeyParameter key)
  {
  }
}
