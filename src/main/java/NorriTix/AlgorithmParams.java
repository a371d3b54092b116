package NorriTix;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value in a SQL statement together with its kind: a literal as written, or what a constant
 * expression evaluates to.
 */
public class AlgorithmParams {
    private static final AlgorithmParams EMPTY = new AlgorithmParams(DataType.UNKNOWN, null);
    private static final AlgorithmParams NULL_VALUE = new AlgorithmParams(DataType.NULL, null);

    private final DataType type;
    private final Object value;

    public AlgorithmParams(DataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The literal of a value an expression gives, of the SQL type (java.sql.Types) it describes:
     * a number, a boolean, a date written as the format writes dates, else text.
     */
    public AlgorithmParams(int sqlType, Object value, DateContext format) {
        this(value == null ? DataType.NULL : value instanceof Boolean || sqlType == Types.BOOLEAN || sqlType == Types.BIT ? DataType.BOOLEAN
                : value instanceof Number ? DataType.NUMBER : value instanceof java.util.Date ? DataType.DATETIME : DataType.STRING,
                value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                : value instanceof java.util.Date ? format.getDateFormatter().format(new DateConverter((java.util.Date) value)) : value);
    }

    /**
     * A value as text: a time value as the settings write it (in the locale given where they name
     * none), any other as ValueConverter writes it, in the format given; null for none.
     */
    public static String format(Object value, String format, FormatOptions settings, java.util.Locale locale) {
        if (value instanceof TimeValueBase) {
            FormatOptions options = new FormatOptions();
            options.locale = settings.locale == null ? locale : settings.locale;
            options.flags = settings.flags;
            return ((TimeValueBase) value).format(options);
        }
        return value == null ? null : ValueConverter.INSTANCE.toText(value, format);
    }

    /**
     * No value: what an expression gives that cannot be evaluated before the query runs.
     */
    public static AlgorithmParams empty() {
        return EMPTY;
    }

    /**
     * The SQL NULL.
     */
    public static AlgorithmParams nullValue() {
        return NULL_VALUE;
    }

    public DataType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as text, or def when there is none.
     */
    public String getString(String def) {
        return value == null ? def : value.toString();
    }

    /**
     * The value as text written in the locale given (as format writes it), or def when there is none.
     */
    public String toText(String def, java.util.Locale locale) {
        return value == null ? def : format(value, null, new FormatOptions(), locale);
    }

    /**
     * The value as a number, or def when there is none or it is not a number.
     */
    public double getDouble(double def) {
        return value instanceof Number ? ((Number) value).doubleValue() : StringUtils.toDouble(getString(null), def);
    }

    /**
     * The value as a date, or def when there is none or it is not a date.
     */
    public DateConverter getDate(DateConverter def) {
        if (value instanceof DateConverter) {
            return (DateConverter) value;
        }
        try {
            return value == null ? def : DateConverter.parse(value.toString());
        } catch (rssbus.RSBException e) {
            return def;
        }
    }

    /**
     * TRUE, 1 and any other non-zero number read as true; FALSE and 0 as false; anything else,
     * and no value, gives def.
     */
    public boolean asBoolean(boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = getString(null);
        if (s == null) {
            return def;
        }
        if (s.equalsIgnoreCase("TRUE")) {
            return true;
        }
        if (s.equalsIgnoreCase("FALSE")) {
            return false;
        }
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
