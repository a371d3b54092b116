package NorriTix;

/**
 * The SQL dialect a daemon's client speaks: MySQL (names in backquotes), or that of the TDS
 * protocol (names in brackets).
 */
public class DialectType extends SqlDialectBase {
  public static final DialectType MySQL = new DialectType(SqlType.MYSQL);
  public static final DialectType TDS = new DialectType(SqlType.DEFAULT);

  private final SqlType sqlType;

  private DialectType(SqlType sqlType) {
    this.sqlType = sqlType;
  }

  @Override
  public SqlType getSqlType() {
    return sqlType;
  }
}
