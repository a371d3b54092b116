package NorriTix;

/**
 * A database's dialect for the tables the driver writes there: the type names of its columns,
 * the flags of those columns, the quoting flavour of its names and how a table is renamed.
 */
abstract class SqlDialect {
  public abstract String getTableName();

  public abstract String smallIntType();

  public abstract String bitType();

  public abstract String integerType();

  public abstract String bigIntType();

  public abstract String doubleType();

  /**
   * The dialect's code.
   */
  protected abstract int typeCode();

  public abstract String timeType();

  public abstract String dateType();

  public abstract String varcharType();

  /**
   * The type name of a column: its original name, or the one for a text of the maximum length.
   */
  public abstract String typeNameFor(boolean originalTypeName, int maxLength);

  public abstract boolean isSigned();

  public abstract boolean isCurrency();

  public abstract boolean isReadOnly();

  public abstract boolean isWritable();

  public abstract boolean isDefinitelyWritable();

  /**
   * The quoting flavour of the database's names.
   */
  public abstract SqlType getTableHandle();

  /**
   * The statement that renames the first table to the second.
   */
  public abstract String renameTableSql(String tablename1, String tablename2) throws Exception;

  /**
   * A new dialect like this one.
   */
  protected abstract SqlDialect createCopy();
}
