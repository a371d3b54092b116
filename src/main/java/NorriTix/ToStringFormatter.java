/*
 * Formatter that returns its first argument unchanged, while info supplies the markup describing
 * its name, input and output.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class ToStringFormatter extends BaseFormatter implements RSBFormatter {


    @Override
    public String info() {
        String result =
                "<rsb:info title='TOSTRING(string_value1)' desc='Converts the value of this instance to " +
                        "its equivalent string representation.'>" +
                        "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                        "<input name='string_value1' desc='The string to be converted.' req=true/>" +
                        "<output desc='The string value.' />" +
                        "</rsb:info>";
        return result;

    }

    @Override
    public String format(String[] fnArgs) throws RSBException {
        String result = "";

        // Null or empty argument arrays give the empty string, and a null first argument is
        // returned as null.
        if(fnArgs != null && fnArgs.length > 0) {
            result = fnArgs[0];
        }

        return result;
    }
}
