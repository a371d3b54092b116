package NorriTix;

/**
 * The display size, precision and scale a column of each java.sql.Types code takes. The sizes a
 * subclass configures (numericSize, booleanSize, dateSize, timeSize, timestampSize) are -1 while
 * unset, and maxVarcharSize caps VARCHAR only where a caller asks to scale to it. INSTANCE is the
 * one in use; a subclass may replace it.
 */
public class BaseColumnTypes {
  public static BaseColumnTypes INSTANCE = new BaseColumnTypes(null);

  protected final ConnectionProperties connection;
  protected int numericSize = -1;
  protected int maxVarcharSize = Integer.MAX_VALUE;
  protected int booleanSize = -1;
  protected int dateSize = -1;
  protected int timeSize = -1;
  protected int timestampSize = -1;

  public BaseColumnTypes(ConnectionProperties connection) {
    this.connection = connection;
  }

  /**
   * The standard display size of the type for a column of the length given (-1 for none); with
   * scaleToMax a VARCHAR longer than maxVarcharSize reports maxVarcharSize.
   */
  public int getDisplaySize(int jdbcType, int length, boolean scaleToMax) {
    int size = JdbcMetadataColumns.getDisplaySize(jdbcType, length, -1);
    return jdbcType == java.sql.Types.VARCHAR && scaleToMax && maxVarcharSize < size ? maxVarcharSize : size;
  }

  /**
   * The precision of the type at its standard display size.
   */
  protected int getPrecision(int jdbcType) {
    return JdbcMetadataColumns.getColumnPrecision(jdbcType, getDisplaySize(jdbcType, -1, false));
  }

  protected int getScale(int jdbcType) {
    return 0;
  }
}
