package NorriTix;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import rssbus.RSBException;

/**
 * Turns the values of rows, which scripts give as text, into the Java objects of SQL types, and
 * compares values of any of those types.
 */
public class ValueConverter {
    public static final ValueConverter INSTANCE = new ValueConverter();

    private java.time.format.DateTimeFormatter dateFormat;
    private java.util.TimeZone timeZone;
    private int dataType;
    private int scale;

    public ValueConverter() {
    }

    /**
     * A converter of text into the text of one SQL type: dates written with the format in the
     * time zone, decimals with the scale.
     */
    public ValueConverter(java.time.format.DateTimeFormatter dateFormat, java.util.TimeZone timeZone, int dataType, int scale) {
        this.dateFormat = dateFormat;
        this.timeZone = timeZone;
        this.dataType = dataType;
        this.scale = scale;
    }

    /**
     * The text as the converter's SQL type writes it: a DECIMAL with the scale (when it has one),
     * a DOUBLE or FLOAT as a number, a TIMESTAMP with the date format in the time zone, a DATE as
     * yyyy-MM-dd; null for blank text.
     */
    public String convert(String value) throws RSBException {
        Object v = convert(value, dataType, 0, null);
        if (v instanceof BigDecimal && scale > 0) {
            return ((BigDecimal) v).setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString();
        }
        if (v instanceof Timestamp) {
            return dateFormat.format(((Timestamp) v).toInstant().atZone(timeZone.toZoneId()));
        }
        return v == null ? null : toText(v, null);
    }

    /**
     * The value as the object of the SQL type: String, Integer, Long, Double, BigDecimal, Boolean,
     * Date, Time or Timestamp; other types take the value as it is. Null and, for every type but
     * text, blank text give null. A text wider than a positive size of a text type is cut to it;
     * format is a date format for text that holds dates.
     */
    public Object convert(Object value, int sqlType, int size, String format) throws RSBException {
        if (value == null || value instanceof String && ((String) value).trim().length() == 0 && !isText(sqlType)) {
            return null;
        }
        try {
            switch (sqlType) {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
            case Types.NCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                String s = toText(value, format);
                return size > 0 && s.length() > size && sqlType != Types.LONGVARCHAR && sqlType != Types.CLOB ? s.substring(0, size) : s;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return value instanceof Integer ? value : Integer.valueOf(toDecimal(value).intValue());
            case Types.BIGINT:
                return value instanceof Long ? value : Long.valueOf(toDecimal(value).longValue());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return value instanceof Double ? value : Double.valueOf(toDecimal(value).doubleValue());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return toDecimal(value);
            case Types.BOOLEAN:
            case Types.BIT:
                return toBoolean(value);
            case Types.DATE:
                return new Date(toTimestamp(value, format).getTime());
            case Types.TIME:
                return value instanceof Time ? value : Time.valueOf(toTimestamp(value, format).toLocalDateTime().toLocalTime());
            case Types.TIMESTAMP:
                return toTimestamp(value, format);
            default:
                return value;
            }
        } catch (RuntimeException ex) {
            throw new RSBException("ValueConverter", "The value [" + value + "] cannot be converted to the SQL type " + sqlType + ".");
        }
    }

    private static boolean isText(int sqlType) {
        return sqlType == Types.VARCHAR || sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.NVARCHAR
                || sqlType == Types.NCHAR || sqlType == Types.LONGNVARCHAR || sqlType == Types.CLOB;
    }

    /**
     * The value as text: numbers without a trailing .0, dates as yyyy-MM-dd HH:mm:ss (or the
     * format given), booleans as true or false.
     */
    public String toText(Object value, String format) {
        if (value instanceof Double || value instanceof Float) {
            return StringUtils.formatNumber(((Number) value).doubleValue());
        }
        if (value instanceof BigDecimal) {
            return StringUtils.formatDecimal((BigDecimal) value);
        }
        if (value instanceof java.util.Date && format != null) {
            return new DateConverter((java.util.Date) value).format(format);
        }
        if (value instanceof Date || value instanceof Time) {
            return value.toString();
        }
        if (value instanceof java.util.Date) {
            String s = new Timestamp(((java.util.Date) value).getTime()).toString();
            return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        }
        return value.toString();
    }

    BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        return new BigDecimal(value.toString().trim());
    }

    Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no")) {
            return Boolean.FALSE;
        }
        return toDecimal(s).signum() != 0;
    }

    /**
     * The value as a timestamp; text is read as DateConverter reads dates, or in the format given.
     */
    public Timestamp toDate(Object value, String format) {
        return toTimestamp(value, format);
    }

    private Timestamp toTimestamp(Object value, String format) {
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        try {
            DateConverter date = DateConverter.parse(value.toString(), format);
            return Timestamp.valueOf(date.format("yyyy-MM-dd HH:mm:ss.fff"));
        } catch (RSBException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * The order of two values: numbers as numbers, dates as dates, booleans as booleans, and
     * anything else as text, without case when ignoreCase is set. Null comes before any value.
     */
    public int compare(Object a, Object b, boolean ignoreCase) throws RSBException {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            if (a instanceof Number || b instanceof Number) {
                if (isNumber(a) && isNumber(b)) {
                    return toDecimal(a).compareTo(toDecimal(b));
                }
            } else if (a instanceof java.util.Date || b instanceof java.util.Date) {
                return toTimestamp(a, null).compareTo(toTimestamp(b, null));
            } else if (a instanceof Boolean || b instanceof Boolean) {
                return toBoolean(a).compareTo(toBoolean(b));
            }
        } catch (RuntimeException ex) {
            // values of different kinds compare as text
        }
        String x = toText(a, null);
        String y = toText(b, null);
        return ignoreCase ? x.compareToIgnoreCase(y) : x.compareTo(y);
    }

    private boolean isNumber(Object value) {
        if (value instanceof Number) {
            return true;
        }
        double[] result = new double[1];
        return !(value instanceof java.util.Date) && !(value instanceof Boolean) && NumberParser.tryParse(value.toString().trim(), result);
    }

    // ---- SQL functions

    /**
     * The value as text (dates as yyyy-MM-dd HH:mm:ss), or the fallback for null.
     */
    public static String asString(Object value, String fallback) {
        if (value == null) {
            return fallback;
        }
        return value instanceof DateConverter ? ((DateConverter) value).format(null) : INSTANCE.toText(value, null);
    }

    /**
     * The value as a whole number (a fraction cut off), or the fallback for null or a value that
     * is no number.
     */
    public static int asInt(Object value, int fallback) {
        return (int) toLong(value, fallback);
    }

    public static long toLong(Object value, long fallback) {
        try {
            return value == null ? fallback : INSTANCE.toDecimal(value).longValue();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    public static double toDouble(Object value, double fallback) {
        try {
            return value == null ? fallback : INSTANCE.toDecimal(value).doubleValue();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    public static float toFloat(Object value, float fallback) {
        return (float) toDouble(value, fallback);
    }

    /**
     * The value as a date: a date as it is, text as DateConverter reads it (failing when it is
     * no date); the fallback for null.
     */
    public static DateConverter asDate(Object value, DateConverter fallback) throws RSBException {
        if (value == null) {
            return fallback;
        }
        if (value instanceof DateConverter) {
            return (DateConverter) value;
        }
        if (value instanceof java.util.Date) {
            return new DateConverter((java.util.Date) value);
        }
        return DateConverter.parse(value.toString());
    }
}
