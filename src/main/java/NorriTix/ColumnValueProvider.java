package NorriTix;

/**
 * Works out a column of a metadata row that the row itself does not hold (DecimalDigitsResolver:
 * DECIMAL_DIGITS): its value for a row and its type.
 */
public abstract class ColumnValueProvider {
  public abstract Object getDecimalDigits(RequestContext context, ExecutionOptions row) throws Exception;

  public abstract ResponseInfo getTypeInfo(RequestContext context) throws Exception;
}
