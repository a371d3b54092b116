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
  public boolean isReusable()
  {
    return false;
  }

  @Override
  public AlgorithmParams defaultParams()
  {
    return AlgorithmParams.defaults();
  }

  @Override
  public Object clone()
  {
    return new StreamKeyParameter((KeyMaterial)delegate.clone());
  }

  @Override
  protected void initFrom(AbstractKeyParameter key)
  {
  }
}
