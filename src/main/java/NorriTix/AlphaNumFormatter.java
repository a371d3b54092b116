package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Answers ifalphanum only for a non-empty value made up entirely of letters or digits; anything
 * else gets ifnotalphanum.
 */
public class AlphaNumFormatter extends BaseFormatter implements RSBFormatter
{
    @Override
    public String info()
    {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifalphanum][, ifnotalphanum]) ]' desc='Returns true (or ifalphanum) if all characters in the attribute value are alphanumeric and there is at least one character, false (or ifnotalphanum) otherwise.'>" +
            "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
            //Args
            "<input name='ifalphanum' desc='The optional value returned if the attribute value contains only alphabetic or numeric characters.' default= 'true' />" +
            "<input name='ifnotalphanum' desc='The optional value returned if the attribute value contains nonalphabetic or nonnumeric characters.' default= 'false' />" +
            //Return
            "<output desc='The string true/false or ifalphanum/ifnotalphanum as described.'/>" +
            "</rsb:info>";
    }

    /// <summary>
    /// Returns ifalphanum if the value is not empty and holds only letters or digits, ifnotalphanum otherwise.
    /// </summary>
    /// <param name="val">The current value of the expression.</param>
    /// <param name="args">An array of the arguments specified for the method in the expression.</param>
    @Override
    public String format(String val, String[] args) throws RSBException
    {
        String ifalphanum = "true";
        String ifnotalphanum = "false";

        // Missing or short args keep the defaults, so passing one argument replaces only
        // ifalphanum.
        if (args != null && args.length > 0)
            ifalphanum = args[0];

        if (args != null && args.length > 1)
            ifnotalphanum = args[1];

        // Null and empty values count as not alphanumeric, so an empty string never yields
        // ifalphanum.
        if (StringUtils.isNullOrEmpty(val))
            return ifnotalphanum;

        for (int i = 0; i < val.length(); i++)
        {
            // isLetterOrDigit accepts letters and digits of any script, but a lone surrogate char
            // fails, so characters outside the BMP give ifnotalphanum.
            if (!Character.isLetterOrDigit(val.charAt(i)))
                return ifnotalphanum;
        }

        return ifalphanum;
    }
}
