package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LeftFormatter extends BaseFormatter implements RSBFormatter
{
    @Override
    public String info() {
        // Metadata describing the formatter's title, inputs and output; format does not read it.
        return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' /><output desc='The substring.'/></rsb:info>";
    }
    
    @Override
    public String format(final String[] array) throws RSBException {
        // Any argument count other than two is an error, even when the string is null.
        if (array.length != 2) {
            throw ExceptionFactory.create("left", "Two parameters are required.", new Object[0]);
        }
        // A null string yields null without the count being looked at.
        if (array[0] == null) {
            return null;
        }
        final String s = array[0];
        // -1 stands for "not a number": a count that fails to parse stays -1 and is rejected just
        // below.
        int count = -1;
        try {
            count = Integer.parseInt(array[1]);
        }
        catch (Exception ex) {}
        // Zero passes this check and produces an empty string; only negative or unparsable counts
        // are refused.
        if (count < 0) {
            throw ExceptionFactory.create("left", "The count value requires a positive number.", new Object[0]);
        }
        // The count is clamped to the string length. ("hello", "3") gives "hel", while ("hi", "5")
        // gives "hi" instead of throwing.
        return s.substring(0, Math.min(s.length(), count));
    }
}
