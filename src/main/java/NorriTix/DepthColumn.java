package NorriTix;

/**
 * A column of a query whose value is taken level by level (a DepthItem of each row).
 */
public class DepthColumn extends ColumnRef {
  public DepthColumn(String parameterName) {
    super(parameterName);
  }
}
