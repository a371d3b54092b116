package NorriTix;

import java.sql.Types;

/**
 * Which of two SQL types (java.sql.Types codes) an arithmetic result takes.
 */
final class TypeRules {
  /** The number types from the narrowest to the widest. */
  private static final int[] ORDER = { Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL,
      Types.REAL, Types.FLOAT, Types.DOUBLE };

  private TypeRules() {
  }

  /**
   * True when the other type is wider than the type: a wider number type, or text beside a number
   * (text widens to text).
   */
  static boolean needsWidening(int type, int other) {
    if (other == Types.VARCHAR || other == Types.CHAR || other == Types.LONGVARCHAR) {
      return rank(type) >= 0;
    }
    return rank(other) > rank(type) && type != Types.VARCHAR && type != Types.CHAR && type != Types.LONGVARCHAR;
  }

  /**
   * The type an arithmetic result of the two types takes: the wider one.
   */
  static int promote(int type, int other) {
    return needsWidening(type, other) ? other : type;
  }

  private static int rank(int type) {
    for (int i = 0; i < ORDER.length; i++) {
      if (ORDER[i] == type) {
        return i;
      }
    }
    return -1;
  }
}
