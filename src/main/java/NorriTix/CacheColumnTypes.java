/*
 * Gives the cache's column metrics for each java.sql.Types code: display size, precision and
 * scale, overriding BaseColumnTypes. Display size for NUMERIC/DECIMAL, BOOLEAN, DATE, TIME and
 * TIMESTAMP uses the matching inherited size field only when that value lies between zero and the
 * type's fixed ceiling, and falls back to the ceiling otherwise. Precision and scale are fixed
 * tables with no configuration. Types not listed get the passed length for display size and 0 for
 * precision and scale.
 */
package NorriTix;

public class CacheColumnTypes extends BaseColumnTypes {
  static {
    // Runs once, when the class is loaded, and replaces the inherited static INSTANCE with an
    // instance built from null connection properties.
    INSTANCE = new CacheColumnTypes(null);
  }

  public CacheColumnTypes(ConnectionProperties cd) { super(cd); }


  /**
   * Integer and floating types get fixed widths. For NUMERIC, numericSize 12 gives 12, while 50 or
   * -1 gives 40. For VARCHAR, a length of -1 becomes 2000. With scaleToMax and maxVarcharSize 255,
   * that 2000 is capped to 255. Without scaleToMax, the count is returned even when it exceeds
   * maxVarcharSize.
   */
  @Override
  public int getDisplaySize(int jdbcType, int length, boolean scaleToMax) {
    switch (jdbcType) {
    case java.sql.Types.TINYINT: 
      return 4;
    case java.sql.Types.BIGINT: 
      return 20;
    case java.sql.Types.NUMERIC: 
    case java.sql.Types.DECIMAL: 
      if ((this.numericSize > -1) && (this.numericSize <= 40)) {
        return this.numericSize;
      }
      return 40;
    case java.sql.Types.INTEGER: 
      return 11;
    case java.sql.Types.SMALLINT: 
      return 6;
    case java.sql.Types.FLOAT: 
      return 13;
    case java.sql.Types.DOUBLE: 
      return 22;
    case java.sql.Types.VARCHAR: 
      int count = length;
      if (count == -1)
        count = 2000;
      if ((scaleToMax) && (this.maxVarcharSize < count)) {
        return this.maxVarcharSize;
      }
      return count;
    case java.sql.Types.BOOLEAN: 
      if ((this.booleanSize > -1) && (this.booleanSize <= 5)) {
        return this.booleanSize;
      }
      return 5;
    case java.sql.Types.DATE: 
      if ((this.dateSize > -1) && (this.dateSize <= 10)) {
        return this.dateSize;
      }
      return 10;
    case java.sql.Types.TIME: 
      if ((this.timeSize > -1) && (this.timeSize <= 12)) {
        return this.timeSize;
      }
      return 12;
    case java.sql.Types.TIMESTAMP: 
      if ((this.timestampSize > -1) && (this.timestampSize <= 29)) {
        return this.timestampSize;
      }
      return 29;
    }
    return length;
  }


  /**
   * VARCHAR and all three date/time types report 2000 here, even though their display sizes are
   * much smaller.
   */
  @Override
  protected int getPrecision(int jdbcType)
  {
    switch (jdbcType) {
    case java.sql.Types.TINYINT: 
      return 3;
    case java.sql.Types.BIGINT: 
      return 19;
    case java.sql.Types.NUMERIC: 
    case java.sql.Types.DECIMAL: 
      return 38;
    case java.sql.Types.INTEGER: 
      return 10;
    case java.sql.Types.SMALLINT: 
      return 5;
    case java.sql.Types.FLOAT: 
      return 7;
    case java.sql.Types.DOUBLE: 
      return 15;
    case java.sql.Types.VARCHAR: 
    case java.sql.Types.DATE: 
    case java.sql.Types.TIME: 
    case java.sql.Types.TIMESTAMP: 
      return 2000;
    case java.sql.Types.BOOLEAN: 
      return 1;
    }

    return 0;
  }


  /**
   * Only NUMERIC/DECIMAL (6) and TIME/TIMESTAMP (3) have a non-zero scale. FLOAT, DOUBLE and
   * VARCHAR are not listed and reach the final 0.
   */
  @Override
  protected int getScale(int jdbcType)
  {
    switch (jdbcType) {
    case java.sql.Types.TINYINT: 
    case java.sql.Types.BIGINT: 
    case java.sql.Types.INTEGER: 
    case java.sql.Types.SMALLINT: 
    case java.sql.Types.BOOLEAN: 
    case java.sql.Types.DATE: 
      return 0;
    case java.sql.Types.NUMERIC: 
    case java.sql.Types.DECIMAL: 
      return 6;
    case java.sql.Types.TIME: 
      return 3;
    case java.sql.Types.TIMESTAMP: 
      return 3;
    }

    return 0;
  }
}
