/*
 * Formats a numeric string as US currency with a set number of fraction digits.
 */
package NorriTix;

import java.text.NumberFormat;
import java.util.Locale;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class CurrencyFormatter extends BaseFormatter implements RSBFormatter {

    public String info() {
        return "<rsb:info title='[rss:attr | currency([integer_count])]' desc='Returns the numeric value formatted as currency.'>"
        + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
        + "<input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/>"
        + "<output desc='The original value, formatted as currency.'/>" + "</rsb:info>";
    }

    public String format(String value, String[] parameters) throws RSBException {
        int decimal = 2;
        if (parameters != null && parameters.length > 0)
        {
            // An unparsable count falls back to 2 digits.
            decimal = StringUtils.toInt(parameters[0], 2);
        }
        // An unparsable value is formatted as zero, e.g. "$0.00".
        double val = StringUtils.toDouble(value, 0.00);
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
        // A negative count leaves the default digits of the US currency format. Example:
        // "1234.567" with the default count gives "$1,234.57".
        if (decimal >= 0) {
            fmt.setMaximumFractionDigits(decimal);
            fmt.setMinimumFractionDigits(decimal);
        }
        return fmt.format(val);
    }
}
