package NorriTix;

public class CacheColumnTypes extends BaseColumnTypes {
  static {
    // Replaces the shared INSTANCE at class load with one built without connection properties.
    INSTANCE = new CacheColumnTypes(null);
  }

  public CacheColumnTypes(ConnectionProperties cd) { super(cd); }


  /**
   * Cases are java.sql.Types codes. A configured size is used only when it lies between 0 and the
   * type's default cap; otherwise the cap applies.
   */
  @Override
  public int getDisplaySize(int jdbcType, int length, boolean scaleToMax) {
    switch (jdbcType) {
    case -6: 
      return 4;
    case -5: 
      return 20;
    case 2: 
    case 3: 
      if ((this.numericSize > -1) && (this.numericSize <= 40)) {
        return this.numericSize;
      }
      return 40;
    case 4: 
      return 11;
    case 5: 
      return 6;
    case 6: 
      return 13;
    case 8: 
      return 22;
    case 12: 
      // A VARCHAR length of -1 counts as 2000. With scaleToMax and maxVarcharSize 4000, a length
      // of 5000 reports 4000.
      int count = length;
      if (count == -1)
        count = 2000;
      if ((scaleToMax) && (this.maxVarcharSize < count)) {
        return this.maxVarcharSize;
      }
      return count;
    case 16: 
      if ((this.booleanSize > -1) && (this.booleanSize <= 5)) {
        return this.booleanSize;
      }
      return 5;
    case 91: 
      if ((this.dateSize > -1) && (this.dateSize <= 10)) {
        return this.dateSize;
      }
      return 10;
    case 92: 
      if ((this.timeSize > -1) && (this.timeSize <= 12)) {
        return this.timeSize;
      }
      return 12;
    case 93: 
      if ((this.timestampSize > -1) && (this.timestampSize <= 29)) {
        return this.timestampSize;
      }
      return 29;
    }
    // Unlisted types report the given length unchanged.
    return length;
  }


  @Override
  protected int getPrecision(int jdbcType)
  {
    switch (jdbcType) {
    case -6: 
      return 3;
    case -5: 
      return 19;
    case 2: 
    case 3: 
      return 38;
    case 4: 
      return 10;
    case 5: 
      return 5;
    case 6: 
      return 7;
    case 8: 
      return 15;
    // VARCHAR, DATE, TIME and TIMESTAMP all report precision 2000.
    case 12: 
    case 91: 
    case 92: 
    case 93: 
      return 2000;
    case 16: 
      return 1;
    }

    return 0;
  }


  /**
   * NUMERIC and DECIMAL use scale 6, TIME and TIMESTAMP use 3, all else 0.
   */
  @Override
  protected int getScale(int jdbcType)
  {
    switch (jdbcType) {
    case -6: 
    case -5: 
    case 4: 
    case 5: 
    case 16: 
    case 91: 
      return 0;
    case 2: 
    case 3: 
      return 6;
    case 92: 
      return 3;
    case 93: 
      return 3;
    }

    return 0;
  }
}
