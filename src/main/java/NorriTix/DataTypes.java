package NorriTix;

import java.sql.Types;

/**
 * The kinds of values that java.sql.Types has no code of their own for, each with the type code its
 * values report (Types.OTHER).
 */
enum DataTypes {
  /**
   * A set of values (SqlValueSet).
   */
  SET;

  final Type type = new Type(Types.OTHER);

  static final class Type {
    private final int code;

    Type(int code) {
      this.code = code;
    }

    int getCode() {
      return code;
    }
  }
}
