package NorriTix;

import java.sql.Types;

/**
 * SQL type names and their java.sql.Types codes.
 */
public class SqlTypes {
  /**
   * The code of a type name as schemas write it (xs:type and DataTypeName), in any case;
   * Types.VARCHAR for a name it does not know.
   */
  public static int getTypeCode(String name) {
    switch (name.toLowerCase()) {
      case "int": case "integer": case "int32": return Types.INTEGER;
      case "long": case "bigint": case "int64": return Types.BIGINT;
      case "short": case "smallint": return Types.SMALLINT;
      case "tinyint": return Types.TINYINT;
      case "double": return Types.DOUBLE;
      case "float": case "real": return Types.REAL;
      case "decimal": case "numeric": case "currency": return Types.DECIMAL;
      case "bool": case "boolean": case "bit": return Types.BOOLEAN;
      case "date": return Types.DATE;
      case "datetime": case "timestamp": return Types.TIMESTAMP;
      case "time": return Types.TIME;
      case "binary": case "varbinary": return Types.VARBINARY;
      default: return Types.VARCHAR;
    }
  }
}
