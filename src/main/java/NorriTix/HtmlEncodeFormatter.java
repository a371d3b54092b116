/*
 * Formatter that HTML-encodes an attribute value; info returns its usage description as markup.
 */
package NorriTix;

import rssbus.RSBFormatter;

public class HtmlEncodeFormatter extends BaseFormatter implements RSBFormatter {
	@Override
	public String info()
	{
		return "<rsb:info title = '[rss:attr | htmlencode([escapespaces])]' desc='Converts the attribute value to an HTML-encoded string.'>" +
		             "<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />" +
		                 "<input name='escapespaces' desc='The optional boolean value specifying whether or not to encode spaces in the value. The default value is false.'/>" +
		                 "<output desc='The result of HTML encoding.'/>" +
		        "</rsb:info>";
	}

	@Override
	public String format(String originalValue, String[] args) {
		// Null or empty input yields an empty string.
		if(StringUtils.isNullOrEmpty(originalValue))return "";
		// Only the first argument counts: any casing of "true" also encodes spaces.
		if(args != null && args.length > 0)
			return StringUtils.htmlEncode(originalValue, args[0].toLowerCase().equals("true"));
		else
			return StringUtils.htmlEncode(originalValue, false);
	}

}
