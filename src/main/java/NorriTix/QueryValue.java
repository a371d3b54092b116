package NorriTix;

/**
 * The value an item of a planned query gives for a row, and what a date value's time of day is a
 * time of (as DateConverter.setKind takes it: 1 UTC, 2 the system's zone, 0 not said).
 */
public interface QueryValue {
    Object getValue();

    int getTimeZone();
}
