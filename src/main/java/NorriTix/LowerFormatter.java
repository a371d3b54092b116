/*
 * Formatter that lowercases its single argument; info returns rsb:info markup describing the
 * formatter, its one required input and its output.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LowerFormatter extends BaseFormatter implements RSBFormatter {
    @Override
    public String info() {
        return "<rsb:info title='LOWER ( character_expression )' desc='Returns the character expression with the uppercase character data converted to lowercase.'>" +
        "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
        + "<input name='character_expression' desc='The character expression.' required='true' />" +
               "<output desc='The string in lowercase.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String[] args)
                  throws RSBException {
        // Exactly one argument is required, a null argument returns null rather than failing, and
        // toLowerCase uses the default locale.
        if (args.length != 1) {
            throw ExceptionFactory.create("lower", "You must set one parameter.", new Object[0]);
        }

        if (args[0] == null) {
            return null;
        }

        return args[0].toLowerCase();
    }
}
