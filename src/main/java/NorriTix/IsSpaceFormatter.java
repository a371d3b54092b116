package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class IsSpaceFormatter extends BaseFormatter implements RSBFormatter {

    /**
     * Implementation of the info method for formatters.
     */
    @Override
    public String info()
    {
    	return "<rsb:info title='[rss:attr | isspace([ifspace][, ifnotspace])]' "+
               "desc='Return true (or ifspace) if there are only white-space characters in the attribute value and there is at least one character, false (or ifnotspace) otherwise.'>"+
    		   "<ns prefix=String         name=http://www.formatters.example/formatters/string />"+
               "<input name='ifspace' desc='The optional value returned if the attribute value is a space.' default= 'true' />" +
               "<input name='ifnotspace' desc='The optional value returned if the attribute value is not a space.' default= 'false' />" +
               "<output desc='The string true/false or ifspace/ifnotspace as described.'/>"+
    	   "</rsb:info>";
    }

    /**
    * Formats the specified value according to the given formatter definition.
    *
    * @param value The value to format.
    * @param parameters The optional ifspace and ifnotspace values.
    * @return The formatted value.
    * @exception RSBException
    */
    @Override
    public String format(String value, String[] parameters) throws RSBException
    {
        // Optional return values for both outcomes
        String ifSpace = parameters != null && parameters.length > 0 ? parameters[0] : "true";
        // A single parameter overrides only ifspace, and ifnotspace stays "false".
        String ifNotSpace = parameters != null && parameters.length > 1 ? parameters[1] : "false";
        // Null or empty input counts as not whitespace, so at least one character is required.
        if (StringUtils.isNullOrEmpty(value)) {
            return ifNotSpace;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.isWhitespace excludes non-breaking spaces, so a value of only U+00A0
            // returns ifnotspace, while " \t" returns ifspace.
            if (!Character.isWhitespace(value.charAt(i))) {
                return ifNotSpace;
            }
        }
        return ifSpace;
    }
}
