/*
 * Implements a two-argument SQL function that returns one integer component of a date-time value.
 * The first argument names the part and is matched, after lower-casing, against a fixed table. The
 * second argument is either a DateConverter or text parsed into one. A null or empty part name, or
 * an unknown one, raises a function error. A null or empty date yields null, and that check runs
 * before the part name is validated.
 */
package NorriTix;

import java.sql.Types;
import java.util.Hashtable;

/**
 * The SQL function, EXTRACT, is used to extract components from an object
 * reference of DATETIME. For example, EXTRACT('year',birth_date) to get the
 * year component from birth_date column.
 */
public class ExtractFunction extends BaseFunction {

  private static final int YEAR = 0;
  private static final int MONTH = 1;
  private static final int DAY = 2;
  private static final int HOUR = 3;
  private static final int MINUTE = 4;
  private static final int SECOND = 5;
  private static final int MICROSECOND = 6;

  /**
   * Maps lower-case part names to the index constants used by the switch in evaluate; it is shared
   * by all instances and filled once in the static block.
   */
  private static Hashtable partIndexes = new Hashtable();

  static {
    partIndexes.put("year", YEAR);
    partIndexes.put("month", MONTH);
    partIndexes.put("day", DAY);
    partIndexes.put("hour", HOUR);
    partIndexes.put("minute", MINUTE);
    partIndexes.put("second", SECOND);
    partIndexes.put("microsecond", MICROSECOND);
  }

  public ExtractFunction() {
    super("EXTRACT", Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters)
      throws Exception {
    checkArguments(parameters);

    // Both a null and an empty part name fall through to the error in the final else branch.
    if (!isNull(parameters[0])
        && ValueConverter.asString(parameters[0], (String) null).length() > 0) {
      String partString = ValueConverter.asString(parameters[0], (String) null)
          .toLowerCase();

      // A null date returns null here even when the part name is unknown, because the lookup
      // happens later.
      if (isNull(parameters[1]))
        return null;

      DateConverter dateTime = null;
      if (parameters[1] instanceof DateConverter)
        dateTime = (DateConverter) parameters[1];
      else {
        // Any value that is not already a DateConverter goes through its text form; empty text
        // yields null instead of a parse attempt.
        String strDate = ValueConverter.asString(parameters[1], (String) null);
        if (StringUtils.isNullOrEmpty(strDate))
          return null;
        dateTime = ValueConverter.asDate((Object) strDate,
            (DateConverter) null);
      }

      // The part name is lower-cased first, so 'YEAR' and 'Year' both map to index 0.
      int partIndex = -1;
      if (partIndexes.containsKey(partString))
        partIndex = ((Integer) partIndexes.get(partString)).intValue();
      else {
        throw ExceptionFactory.create("Function", ExceptionFactory.format(
            "The parameter '{0}' is not supported!", new Object[] { partString }));
      }

      switch (partIndex) {
      case YEAR:
        return dateTime.getYear();
      case MONTH:
        return dateTime.getMonth();
      case DAY:
        return dateTime.getDay();
      case HOUR:
        return dateTime.getHour();
      case MINUTE:
        return dateTime.getMinute();
      case SECOND:
        return dateTime.getSecond();
      case MICROSECOND:
        // Microseconds come from the MICRO_OF_SECOND field, whose range of 0 to 999999 fits an
        // int.
        return (int) dateTime.getLong(java.time.temporal.ChronoField.MICRO_OF_SECOND);
      default:
        // This is only reached if the table held an index that has no case above.
        throw ExceptionFactory.create("Function", ExceptionFactory.format(
            "Invalid date-part string."));
      }
    } else {
      throw ExceptionFactory.create("Function", ExceptionFactory.format(
          "The date part cannot be null."));
    }
  }
}
