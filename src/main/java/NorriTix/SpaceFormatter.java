/*
 * SQL SPACE function: returns a string made of a given number of spaces.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SpaceFormatter extends BaseFormatter implements RSBFormatter {

    @Override
    public String info() {
        return "<rsb:info title='SPACE(repeatcount)' desc='Returns the string that consists of repeated spaces.'>"
                + "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
                + "<input name='repeatcount' desc='The number of spaces.' required='true' />"
                + "<output desc='The string of spaces.'/>" + "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        // Exactly one argument is required, and a null argument gives an empty string.
        if (args.length == 1) {
            if (args[0] == null) {
                return "";
            }
        } else {
            throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set one parameter.", new Object[0]);
        }
        int num = 0;
        try {
            // A non-integer such as "3.5" or "x" raises the formatter error.
            num = Integer.parseInt(args[0]);
        } catch (Exception ex) {
            throw ExceptionFactory.create(StringUtils.nameOf(this), "The repeatcount parameter must be an integer.", new Object[0]);
        }
        String result = "";
        // Zero or a negative count gives "", and "3" gives three spaces.
        while (num > 0) {
            result += ' ';
            num--;
        }
        return result;
    }

}
