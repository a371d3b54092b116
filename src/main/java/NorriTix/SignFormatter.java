/*
 * Formatter implementing SIGN: parses its single parameter as a number and returns "-1", "0" or
 * "1" as text.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SignFormatter extends BaseFormatter implements RSBFormatter {
    @Override
    public String info() {
        return "<rsb:info title='SIGN ( numeric_expression )' desc='Returns the positive sign (1), 0, or negative sign (-1) of the specified expression.'><ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string /><input name='numeric_expression' desc='The expression of an indeterminate data type except for the bit data type.' required='true' /><output desc='The positive sign (1) , 0, or negative sign (-1).' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format(String[] params) throws RSBException {
        // Zero or several parameters are rejected before any parsing.
        if (params.length != 1) {
            throw ExceptionFactory.create("SIGN", "You must set one parameter.", new Object[0]);
        }
        double[] d = new double[1];
        if (!NumberParser.tryParse(params[0], d)) {
            NumberParser.invalidNumber("SIGN", params[0]);
        }
        // Both 0.0 and -0.0 compare equal to zero in Java, so negative zero returns "0".
        if (d[0] == 0.0d) {
            return "0";
        }
        return d[0] < 0.0d ? "-1" : "1";
    }
}
