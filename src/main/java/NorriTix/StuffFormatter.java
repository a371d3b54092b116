/*
 * Implements a SQL-style STUFF formatter. info returns the usage markup, and format deletes a run
 * of characters at a 1-based position and inserts another string in its place.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class StuffFormatter extends BaseFormatter implements RSBFormatter {
    public StuffFormatter() {
    }

    @Override
    public String info() {
        return "<rsb:info title='STUFF(character_expression , integer_start , integer_length , replaceWith_expression)' " +
                "desc='Inserts a string into another string. " +
                "It deletes the specified length of characters in the first string at the start position and " +
                "then inserts the second string into the first string at the start position.'>" +
                "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
                "<input name='character_expression' desc='The string expression.' req='true' />" +
                "<input name='start' desc='The integer value that specifies the location to start deletion and insertion. " +
                "If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' />" +
                "<input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' />" +
                "<input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' />" +
                "<output desc='The new string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        // Exactly four arguments are required, and a null first argument returns null rather than
        // throwing.
        if (args == null || args.length != 4)
            throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set four parameters.");

        String value = args[0];
        if (value == null)
            return null;

        String replaceValue = args[3];
        int replaceIndex = -1;
        int replaceLen = -1;
        try {
            // Converts the 1-based start to a 0-based index, so start 1 becomes index 0.
            replaceIndex = Integer.parseInt(args[1]) - 1;
        } catch (Exception e) {
            throw ExceptionFactory.create(StringUtils.nameOf(this), "You must specify an integer for the start position.");
        }
        try {
            replaceLen = Integer.parseInt(args[2]);
        } catch (Exception e) {
            throw ExceptionFactory.create(StringUtils.nameOf(this), "You must specify an integer for the length.");
        }

        // Returns null for a start below 1 or past the last character, or for a negative length.
        // Start 1 on an empty string also returns null, because index 0 is not below the length 0.
        if (replaceIndex < 0 || replaceIndex >= value.length() || replaceLen < 0)
            return null;

        // Keeps the text before the index, adds the replacement, then resumes after the deleted
        // run, capped at the end of the string. STUFF("abcdef", 2, 3, "XY") gives "a" + "XY" +
        // "ef" = "aXYef", and a length of 10 gives "aXY".
        return value.substring(0, replaceIndex) + replaceValue + value.substring(Math.min(value.length(), replaceIndex + replaceLen));
    }
}
