package NorriTix;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import rssbus.RSBException;

/**
 * Value converters by kind: NUMBER reads a number written in the locale it is set to
 * (NumberValueCaster).
 */
public class Converters {
    public static final Converters NUMBER = new Converters();

    private Locale locale = Locale.ROOT;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * A number as it is, else the text read as a number of the locale, all of it.
     */
    public Object convert(Object value) throws RSBException {
        if (value instanceof Number) {
            return value;
        }
        String text = value.toString().trim();
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance(locale).parse(text, pos);
        if (n == null || pos.getIndex() != text.length()) {
            throw new RSBException("Converters", "The value [{0}] is not a number.", text);
        }
        return n;
    }
}
