package NorriTix;

/**
 * Makes the column that stands in the select list for a record read through a wrapper.
 */
public abstract class WrapperFactoryBase {
  protected abstract BaseNamedItem createWrapper(AliasedExpr unwrappedRecord) throws Exception;
}
