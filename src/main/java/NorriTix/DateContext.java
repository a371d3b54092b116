package NorriTix;

import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * How the date macros write the dates they stand for.
 */
public class DateContext {
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public DateTimeFormatter getDateFormatter() {
        return formatter;
    }

    /**
     * The time zone dates are written in: the machine's.
     */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
