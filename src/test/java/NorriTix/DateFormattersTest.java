package NorriTix;

import static NorriTix.FormatterScript.error;
import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class DateFormattersTest {
  /** Whether the time is within a minute of now. */
  static boolean isNow(OffsetDateTime t) {
    return Math.abs(Duration.between(t, OffsetDateTime.now()).getSeconds()) < 60;
  }

  @Test
  void dateFormattersInScripts() throws Exception {
    assertEquals("2024-02-29 13:05:09.007", eval("[none | datetimefromparts(2024, 2, 29, 13, 5, 9, 7)]"));
    assertEquals("2024-02-29 13:05:09.007", eval("[y | datetimefromparts(2, 29, 13, 5, 9, 7)]", "y", "2024"));
    assertEquals("9:5:3.500 23:59:0", eval("[none | timefromparts(9, 5, 3, 5, 3)] [none | timefromparts(23, 59, 0, 12, 0)]"));
    assertEquals("2023-01-31 2023-02-28 2022-12-31", eval("[d | eomonth] [d | eomonth(1)] [d | eomonth(-1)]", "d", "2023-01-15"));
    assertEquals("2024-01-01 08:00:00|2024-01-01 08:00|Mon, 01 Jan 2024 15:00:00 GMT",
        eval("[a | toutc]|[a | toutc('yyyy-MM-dd HH:mm')]|[b | toutc('r')]", "a", "2024-01-01T10:00:00+02:00", "b", "2024-01-01 10:00:00-05:00"));
    assertEquals("Tuesday, 05 March 2024 14:07|03/05/2024 14:07:09|2024-03-05T14:07:09|14:07",
        eval("[d | toutc('f')]|[d | toutc('G')]|[d | toutc('s')]|[d | toutc('t')]", "d", "Tue, 5 Mar 2024 14:07:09 GMT"));
    assertEquals("2024-02-29 2024-02-29 00:00:00 2023-12-31T23:30:00 10:00:00.750",
        eval("[a | dateadd('day', 1, 'yyyy-MM-dd')] [b | dateadd('MONTH', 1)] [c | dateadd('hour', -2, 's')] [d | dateadd('millisecond', 250, 'HH:mm:ss.fff')]",
            "a", "2024-02-28", "b", "2024-01-31", "c", "01/01/2024 1:30 AM", "d", "2024-01-01 10:00:00.5"));
    // below 0: the attribute's date is after the parameter's; above 0: before it
    assertEquals("1 -1 0 1", eval("[a | datecompare('2024-01-02')] [b | datecompare('2024-01-02')] [c | datecompare('01/02/2024', 'MM/dd/yyyy')] [d | datecompare]",
        "a", "2024-01-01", "b", "2024-01-03", "c", "01/02/2024", "d", "2000-01-01"));

    // now, in UTC
    DateTimeFormatter sql = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    assertTrue(isNow(LocalDateTime.parse(eval("[none | current_timestamp]"), sql).atOffset(ZoneOffset.UTC)));
    assertTrue(isNow(LocalDateTime.parse(eval("[none | date]"), sql).atOffset(ZoneOffset.UTC)));
    assertTrue(isNow(LocalDateTime.parse(eval("[none | simpledataset('s')]")).atOffset(ZoneOffset.UTC)));
    DateTimeFormatter withOffset = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
    assertTrue(isNow(OffsetDateTime.parse(eval("[none | sysutcdatetime]"), withOffset)));
    assertTrue(isNow(OffsetDateTime.parse(eval("[none | getutcdate]"), withOffset)));
  }

  /** SYSUTCDATETIME is in UTC whatever the JVM's time zone. */
  @Test
  void sysUtcDateTimeOutsideUtc() throws Exception {
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
    try {
      String now = eval("[none | sysutcdatetime]");
      assertTrue(now.endsWith(" +0000"), now);
    } finally {
      java.util.TimeZone.setDefault(zone);
    }
  }

  @Test
  void wrongArgumentsGiveTheFormattersOwnErrors() {
    assertEquals("No parameters are accepted.", error("[x | current_timestamp]", "x", "1"));
    assertEquals("No parameters are accepted.", error("[x | sysutcdatetime]", "x", "1"));
    assertEquals("You must set seven parameters.", error("[none | datetimefromparts(2024, 1)]"));
    assertEquals("Month is not a valid value.", error("[none | datetimefromparts(2024, x, 1, 0, 0, 0, 0)]"));
    assertEquals("You must set five parameters.", error("[none | timefromparts(9, 5, 3)]"));
    assertEquals("Value of hour does not fall into the valid range.", error("[none | timefromparts(24, 0, 0, 0, 0)]"));
    assertEquals("At least one parameter is required.", error("[none | eomonth]"));
    assertEquals("You must set two parameters.", error("[d | eomonth(1, 2)]", "d", "2024-01-01"));
    assertEquals("The value for month_to_add must be an integer.", error("[d | eomonth(x)]", "d", "2024-01-01"));
    assertEquals("The value for start_date is not a valid date.", error("[d | eomonth]", "d", "junk"));
    assertEquals("Wrong interval specified.", error("[d | dateadd('week', 1)]", "d", "2024-01-01"));
    assertEquals("The value is not a valid datetime. Provided [junk].", error("[d | toutc]", "d", "junk"));
    assertEquals("The value is not a valid datetime. Provided [junk].", error("[d | datecompare('2024-01-01')]", "d", "junk"));
  }
}
