package NorriTix;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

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
    }

    /**
     * month runs from 1 to 12.
     */
    public DateConverter(int year, int month, int day, int hour, int minute, int second) {
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    private DateConverter(LocalDateTime value) {
        this.value = value;
    }

    /**
     * The date and time the text gives in one of the usual forms: yyyy-MM-dd with an optional
     * time (after T or a space, with optional seconds, fraction and zone), MM/dd/yyyy and
     * dd.MM.yyyy with an optional time; a date alone is at midnight.
     */
    public DateConverter parse(String text) throws rssbus.RSBException {
        String t = text.trim();
        String[] patterns = { "uuuu-MM-dd['T'][' ']HH:mm[:ss][.SSSSSSSSS][.SSSSSS][.SSS][XXX][X]", "uuuu-MM-dd", "M/d/uuuu[ H:mm[:ss]]", "d.M.uuuu[ H:mm[:ss]]" };
        for (String p : patterns) {
            try {
                return parse(t, p);
            } catch (rssbus.RSBException ex) {
                // the next form is tried
            }
        }
        throw new rssbus.RSBException("CoreException", "The value '" + text + "' is not a date.");
    }

    /**
     * The date and time the text gives in the pattern (java.time letters).
     */
    public DateConverter parse(String text, String pattern) throws rssbus.RSBException {
        try {
            java.time.temporal.TemporalAccessor a = java.time.format.DateTimeFormatter.ofPattern(pattern)
                .withResolverStyle(java.time.format.ResolverStyle.STRICT).parse(text.trim());
            java.time.LocalDate date = a.query(java.time.temporal.TemporalQueries.localDate());
            java.time.LocalTime time = a.query(java.time.temporal.TemporalQueries.localTime());
            if (date == null) {
                throw new rssbus.RSBException("CoreException", "The value '" + text + "' has no date.");
            }
            return new DateConverter(LocalDateTime.of(date, time == null ? java.time.LocalTime.MIDNIGHT : time));
        } catch (RuntimeException ex) {
            throw new rssbus.RSBException("CoreException", "The value '" + text + "' is not a date in the form " + pattern + ".");
        }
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
}
