package NorriTix;

/**
 * A value of a SQL expression: the Java object it holds, whether it is void (null), its order
 * against another value and its type code.
 */
interface SqlValue {
  Object getSubject();

  void setLevel(Object value);

  void setOwner(Object value);

  boolean isVoid();

  /**
   * Negative, zero or positive as this value orders before, with or after the other.
   */
  int rank(SqlValue other);

  int getTypeCode();

  /**
   * The type code of a null of this value's kind.
   */
  int getNullType();
}
