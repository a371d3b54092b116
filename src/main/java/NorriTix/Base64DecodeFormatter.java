/*
 * Runs an attribute value through base 64 decoding as a formatter. info() returns the descriptor
 * markup. format() returns an empty string for null or empty input and decodes anything else.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Formatter for [rss:attr | base64decode].
 *
 */
public class Base64DecodeFormatter extends BaseFormatter implements RSBFormatter
{
	@Override
	public String info()
	{
		return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to a base 64 decoded string.'>" + 
				"<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
				"<output desc='The result of base 64 decoding.'/>" + 
				"</rsb:info>";
	}

	@Override
	public String format(String input, String[] properties) throws RSBException
	{
		return StringUtils.isNullOrEmpty(input) ? "" : StringUtils.decodeBase64(input);
	}
}
