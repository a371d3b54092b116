package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class StartsWithFormatter extends BaseFormatter implements RSBFormatter {
    /**
     * Static, so one evaluator serves every instance.
     */
    private static final StringFunctions evaluator = new StringFunctions();

    @Override
    public String info() {
        // Describes the title, the two required inputs and the int output in rsb:info markup.
        return "<rsb:info title='STARTSWITH(character_expression, character_prefix)' desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><input name='character_prefix' desc='The character prefix to search for.' req='true'/><output desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format(String[] input) throws RSBException {
        // Any other count, such as one or three, raises an exception built from this formatter's
        // name.
        if (input.length != 2)
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Two parameters are required.", new Object[0]);

        // The prefix is passed with "1" and "0", the results the info text gives for match and no
        // match.
        return StartsWithFormatter.evaluator.startsWith(input[0], new String[]{input[1], "1", "0"});
    }
}
