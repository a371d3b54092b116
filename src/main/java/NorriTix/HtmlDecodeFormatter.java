/*
 * Formatter that HTML-decodes an attribute value, with info returning its descriptor markup.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * A formatter that provides HTML decoding functionality for an attribute value.
 */
public class HtmlDecodeFormatter extends BaseFormatter implements RSBFormatter {
	
	@Override
	public String info() {
		return "<rsb:info title = '[rss:attr | htmldecode()]' desc='Converts the attribute value to an HTML-decoded string.'><ns prefix=HTML             name=http://www.formatters.example/formatters/html /><output desc='The result of HTML decoding.'/></rsb:info>";
	}

	@Override
	public String format(String value, String[] options) throws RSBException {
		// Null or empty input yields an empty string instead of reaching htmlDecode.
		if (StringUtils.isNullOrEmpty(value)) {
			return "";
		}

		return StringUtils.htmlDecode(value);
	}
}
