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
