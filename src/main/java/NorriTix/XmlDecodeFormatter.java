/*
 * Returns the XML-decoded attribute value and leaves the options unused.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class XmlDecodeFormatter extends BaseFormatter implements RSBFormatter {

	@Override
	public String info() {
		return "<rsb:info title = '[rss:attr | xmldecode()]' desc='Converts the attribute value to a XML decoded string.'>"
				+ "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
				+ "<output desc='The result of XML decoding.'/>"
				+ "</rsb:info>";
	}

	@Override
	public String format(String input, String[] options)
			throws RSBException {
		// A null or empty input gives an empty string rather than null.
		if (StringUtils.isNullOrEmpty(input))
			return "";
		return StringUtils.xmlDecode(input);
	}
}
