/*
 * Time of day with a fixed offset written as hhmm, so +05:30 is 530. The constructor stores
 * seconds of day shifted back to offset zero, and the getters add the offset again to return local
 * fields. format renders those same local fields through a Calendar in the offset's zone, while
 * toSqlTime uses the shifted value directly.
 */
package NorriTix;

import java.sql.Time;
import java.util.Calendar;
import java.util.Locale;

class OffsetTime extends TimeValueBase {
  /**
   * Shared by all instances; time zones are looked up by the offset value.
   */
  private static TimeZoneCache zoneCache = new TimeZoneCache();

  private int secondsOfDay;
  private int nanos;
  private short offset;

  protected OffsetTime(int hour, int minute, int second, int nanos, short offset) {
    this.secondsOfDay = hour * 3600 + minute * 60 + second;
    // Example: 10:00:00 at offset 530 gives 36000 - 19800 = 16200. A negative offset such as -530
    // splits into -5 and -30, so the sign carries through both parts.
    this.secondsOfDay -= (offset / 100) * 3600 + (offset % 100) * 60;
    this.nanos = nanos;
    this.offset = offset;
  }

  @Override
  public int getDays() {
    // Adding the offset back undoes the constructor's shift; 16200 + 19800 = 36000 gives hour 10.
    return (secondsOfDay + offsetSeconds()) / 24 / 3600;
  }

  @Override
  public int getHours() {
    return (secondsOfDay + offsetSeconds()) / 3600 % 24;
  }

  @Override
  public int getMinutes() {
    return (secondsOfDay + offsetSeconds()) / 60 % 60;
  }

  @Override
  public int getSeconds() {
    return (secondsOfDay + offsetSeconds()) % 60;
  }

  @Override
  public int getMillis() {
    return nanos / 1000 / 1000;
  }

  @Override
  public long getNanos() {
    return nanos;
  }

  @Override
  public Time toSqlTime() {
    return new Time(secondsOfDay * 1000 + nanos / 1000 / 1000);
  }

  @Override
  public String format(FormatOptions options) {
    StringBuilder sb = new StringBuilder(22);

    Calendar c = Calendar.getInstance(zoneCache.getTimeZone(Integer.valueOf(offset)), options.locale == null ? Locale.US : options.locale);
    // The zero-offset seconds are treated as epoch milliseconds, so the Calendar's zone turns them
    // back into local fields.
    c.setTimeInMillis(secondsOfDay * 1000);
    int h = c.get(Calendar.HOUR_OF_DAY);
    int m = c.get(Calendar.MINUTE);
    int s = c.get(Calendar.SECOND);

    sb.append(h < 10 ? "0" : "").append(h).append(m < 10 ? ":0" : ":").append(m)
      .append(s < 10 ? ":0" : ":").append(s);
    if (nanos > 0)
      appendFraction(sb, nanos);
    // Example: offset -530 prints as -05:30. When bit 2 of options.flags is set, a zero offset
    // prints as Z; otherwise it prints as +00:00.
    if (offset != 0) {
      sb.append(offset < 0 ? "-" : "+");
      int abs = Math.abs(offset);
      int hr = abs / 100;
      int min = abs % 100;
      sb.append(hr < 10 ? "0" : "").append(hr).append(":").append(min < 10 ? "0" : "").append(min);
    } else {
      if ((options.flags & 2) != 0)
        sb.append("Z");
      else
        sb.append("+00:00");
    }


    return sb.toString();
  }

  private int offsetSeconds()
  {
    return offset / 100 * 3600 + offset % 100 * 60;
  }
}
