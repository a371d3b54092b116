package NorriTix;

import java.sql.Time;

/**
 * A time of day value: its local fields, the JDBC time and its text.
 */
abstract class TimeValueBase {
  public abstract int getDays();

  public abstract int getHours();

  public abstract int getMinutes();

  public abstract int getSeconds();

  public abstract int getMillis();

  public abstract long getNanos();

  public abstract Time toSqlTime();

  public abstract String format(FormatOptions options);

  /**
   * Appends the fraction of a second the nanoseconds make: a dot and up to nine digits, without
   * trailing zeros (500000000 gives ".5"), or nothing when the nanoseconds are zero.
   */
  protected static void appendFraction(StringBuilder sb, int nanos) {
    String digits = String.valueOf(1000000000 + nanos).substring(1).replaceAll("0+$", "");
    if (!digits.isEmpty()) {
      sb.append('.').append(digits);
    }
  }
}
