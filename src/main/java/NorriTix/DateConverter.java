package NorriTix;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalQueries;
import java.util.Locale;

/**
 * A date and time of day, in UTC when it is now.
 */
public class DateConverter implements TemporalAccessor {
    private LocalDateTime value;

    /**
     * Now, in UTC.
     */
    public DateConverter() {
        value = LocalDateTime.now(ZoneOffset.UTC);
        offset = ZoneOffset.UTC;
    }

    /**
     * month runs from 1 to 12.
     */
    public DateConverter(int year, int month, int day, int hour, int minute, int second) {
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    public int getHour() {
        return value.getHour();
    }

    public int getMinute() {
        return value.getMinute();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getMillisecond() {
        return value.getNano() / 1000000;
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    /**
     * 0 for Sunday up to 6 for Saturday.
     */
    public int getDayOfWeek() {
        return value.getDayOfWeek().getValue() % 7;
    }

    @Override
    public boolean isSupported(TemporalField field) {
        return value.isSupported(field);
    }

    @Override
    public long getLong(TemporalField field) {
        return value.getLong(field);
    }

    // ---- formatters ----

    /**
     * The offset the date was given with; null when it was given without one, and then it is a
     * time of the system's zone.
     */
    private ZoneOffset offset;

    public DateConverter(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public DateConverter(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(year, month, day, hour, minute, second);
        addMilliseconds(millisecond);
    }

    /**
     * Now, in UTC.
     */
    public static DateConverter now() {
        DateConverter d = new DateConverter();
        d.offset = ZoneOffset.UTC;
        return d;
    }

    public static boolean isLeapYear(int year) {
        return Year.isLeap(year);
    }

    /**
     * The date of a text in one of the forms found without a format: 2024-01-31, 2024-01-31
     * 10:30[:15[.250]] (or with T) with an optional offset (Z, +02:00, +0200), 01/31/2024 with an
     * optional time (10:30[:15] [PM]), or RFC 1123 (Wed, 31 Jan 2024 10:30:15 GMT).
     */
    public static DateConverter parse(String text) throws rssbus.RSBException {
        return parse(text, null);
    }

    /**
     * The date of a text in the format (d, s, yyyy-MM-dd, ... as format takes them); without a
     * format, as parse(text). Fails with an RSBException when the text is not a date.
     */
    public static DateConverter parse(String text, String format) throws rssbus.RSBException {
        DateTimeFormatter[] forms = StringUtils.isNullOrEmpty(format) ? FORMS : new DateTimeFormatter[] { formatter(format) };
        for (DateTimeFormatter form : forms) {
            try {
                TemporalAccessor t = form.parse(text.trim());
                LocalTime time = t.query(TemporalQueries.localTime());
                DateConverter d = new DateConverter();
                d.value = LocalDateTime.of(t.query(TemporalQueries.localDate()), time == null ? LocalTime.MIDNIGHT : time);
                d.offset = t.query(TemporalQueries.offset());
                return d;
            } catch (RuntimeException ex) {
                // not in this form
            }
        }
        throw new rssbus.RSBException("500", ExceptionFactory.format(ExceptionFactory.INVALID_DATETIME_VALUE, text));
    }

    private static final DateTimeFormatter[] FORMS = {
        new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("uuuu-M-d[['T'][' ']H:m[:s]").optionalStart()
            .appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd().appendPattern("][' '][XXX][XX]").toFormatter(Locale.US),
        new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("M/d/uuuu[ h:m[:s] a][ H:m[:s]]").toFormatter(Locale.US),
        DateTimeFormatter.RFC_1123_DATE_TIME
    };

    public void addYears(int years) {
        value = value.plusYears(years);
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public void addHours(int hours) {
        value = value.plusHours(hours);
    }

    public void addMinutes(int minutes) {
        value = value.plusMinutes(minutes);
    }

    public void addSeconds(int seconds) {
        value = value.plusSeconds(seconds);
    }

    public void addMilliseconds(int milliseconds) {
        value = value.plusNanos(milliseconds * 1000000L);
    }

    private OffsetDateTime atOffset() {
        return value.atOffset(offset != null ? offset : ZoneId.systemDefault().getRules().getOffset(value));
    }

    /**
     * A number below 0 when this date is after the other, 0 when they are the same instant, and
     * above 0 when this date is before it.
     */
    public int compare(DateConverter other) {
        return Integer.signum(other.atOffset().toInstant().compareTo(atOffset().toInstant()));
    }

    public String format(String format) {
        return format(format, false);
    }

    /**
     * The date in a format: a standard one (d MM/dd/yyyy, D dddd, dd MMMM yyyy, f, F, g, G, r or
     * R RFC 1123 in UTC, s yyyy-MM-ddTHH:mm:ss, t HH:mm, T HH:mm:ss), file (Windows file time),
     * or a pattern of yyyy, MM, MMM, dd, ddd, HH, hh, mm, ss, fff, tt, zzz, K and 'quoted'
     * text; none (or blank) gives yyyy-MM-dd HH:mm:ss. With utc the time is turned to UTC.
     */
    public String format(String format, boolean utc) {
        String f = format == null || format.trim().length() == 0 ? "yyyy-MM-dd HH:mm:ss" : format;
        OffsetDateTime t = atOffset();
        if (utc || f.equals("r") || f.equals("R")) {
            t = t.withOffsetSameInstant(ZoneOffset.UTC);
        }
        if (f.equals("file")) {
            return String.valueOf((t.toInstant().toEpochMilli() + 11644473600000L) * 10000 + t.getNano() / 100 % 10000);
        }
        return formatter(f).format(t);
    }

    private static final String[] STANDARD = { "d", "MM/dd/yyyy", "D", "dddd, dd MMMM yyyy", "f", "dddd, dd MMMM yyyy HH:mm",
        "F", "dddd, dd MMMM yyyy HH:mm:ss", "g", "MM/dd/yyyy HH:mm", "G", "MM/dd/yyyy HH:mm:ss", "r", "ddd, dd MMM yyyy HH:mm:ss 'GMT'",
        "R", "ddd, dd MMM yyyy HH:mm:ss 'GMT'", "s", "yyyy-MM-dd'T'HH:mm:ss", "t", "HH:mm", "T", "HH:mm:ss" };

    /**
     * The Java formatter of a format as format takes it.
     */
    private static DateTimeFormatter formatter(String format) {
        for (int i = 0; i < STANDARD.length; i += 2) {
            if (format.equals(STANDARD[i])) {
                format = STANDARD[i + 1];
            }
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int n = 1;
            while (i + n < format.length() && format.charAt(i + n) == c) {
                n++;
            }
            String token = format.substring(i, i + n);
            if (c == '\'' || c == '"' || c == '\\') {
                int end = c == '\\' ? Math.min(i + 2, format.length()) : format.indexOf(c, i + 1);
                end = end < 0 ? format.length() : end;
                sb.append('\'').append(format.substring(i + 1, end).replace("'", "''")).append('\'');
                i = c == '\\' ? end : end + 1;
                continue;
            } else if (c == 'd' && n > 2) {
                sb.append(n == 3 ? "EEE" : "EEEE");
            } else if (c == 'f' || c == 'F') {
                sb.append(token.toUpperCase().replace('F', 'S'));
            } else if (c == 't') {
                sb.append('a');
            } else if (c == 'z') {
                sb.append(n < 3 ? "x" : "xxx");
            } else if (c == 'K') {
                sb.append("XXX");
            } else if ("dyMHhms".indexOf(c) >= 0 || " -/:.,".indexOf(c) >= 0) {
                sb.append(token);
            } else {
                sb.append('\'').append(token).append('\'');
            }
            i += n;
        }
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(sb.toString()).toFormatter(Locale.US);
    }

    // ---- SQL functions ----

    /**
     * The date of the milliseconds since 1970-01-01 UTC, in UTC.
     */
    public DateConverter(long millis) {
        value = LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000, ZoneOffset.UTC);
        offset = ZoneOffset.UTC;
    }

    /**
     * The instant of a Java date, as a time of the system's zone.
     */
    public DateConverter(java.util.Date date) {
        value = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    /**
     * Now, as a time of the system's zone.
     */
    public static DateConverter today() {
        DateConverter d = new DateConverter();
        d.value = LocalDateTime.now();
        d.offset = null;
        return d;
    }

    /**
     * What the time of day is a time of: 1 UTC, 2 the system's zone, 0 not said (as 2).
     */
    public void setKind(int kind) {
        offset = kind == 1 ? ZoneOffset.UTC : null;
    }

    /**
     * The same instant as a time of UTC.
     */
    public DateConverter toUtc() {
        DateConverter d = new DateConverter();
        d.value = atOffset().withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        d.offset = ZoneOffset.UTC;
        return d;
    }

    /**
     * The milliseconds since 1970-01-01 UTC.
     */
    public long getTime() {
        return atOffset().toInstant().toEpochMilli();
    }

    /**
     * The whole days (unit 0), hours (1), minutes (2) or seconds (3) from the other date's time
     * of day to this one's, both read on the calendar they are written in.
     */
    public long difference(DateConverter other, int unit) {
        java.time.temporal.ChronoUnit[] units = { java.time.temporal.ChronoUnit.DAYS, java.time.temporal.ChronoUnit.HOURS,
            java.time.temporal.ChronoUnit.MINUTES, java.time.temporal.ChronoUnit.SECONDS };
        return units[unit].between(other.value, value);
    }
}
