package NorriTix;

import java.sql.Types;

/**
 * The rank of the SQL types when the values of several types give one value: the numbers by width,
 * as GREATEST's common type takes them (BIT, BOOLEAN, TINYINT, SMALLINT, INTEGER, BIGINT, REAL,
 * FLOAT, DOUBLE, NUMERIC, DECIMAL), then the dates (TIME, DATE, TIMESTAMP), then text (CHAR,
 * VARCHAR, LONGVARCHAR) over all; a type not named ranks lowest.
 */
final class TypeRank {
  private static final int[] ORDER = { Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
      Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.TIME, Types.DATE, Types.TIMESTAMP, Types.CHAR,
      Types.VARCHAR, Types.LONGVARCHAR };

  private TypeRank() {
  }

  /**
   * Whether the type ranks lower than the other.
   */
  static boolean isLower(int type, int other) {
    return rank(type) < rank(other);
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
