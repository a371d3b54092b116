/*
 * Formatter that treats its input as a year and returns ifleap or ifnotleap. These default to
 * "true" and "false" and are replaced by the first and second attributes when present.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LeapYearFormatter extends BaseFormatter implements RSBFormatter {

	@Override
	public String info() {

		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifleap][, ifnotleap])]' desc='Returns true (or ifleap) if the 4-digit year represented by the attribute value is a leap year, false (or ifnotleap) otherwise.'>"
				+ "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />"
				+ "<input name='ifleap'    desc='The optional value returned if the attribute value is a leap year.' default='true'  />"
				+ "<input name='ifnotleap' desc='The optional value returned if the attribute value is not a leap year.' default='false' />"
				+ "<output desc='True (or ifleap) if the year is leap. False (or ifnotleap) otherwise.' />"
				+ "</rsb:info>";
	}

	@Override
	public String format(String input, String[] attr) throws RSBException {
		String ifLeap = "true", ifNotLeap = "false";
		if (attr != null) {
			if (attr.length > 0) ifLeap = attr[0];
			if (attr.length > 1) ifNotLeap = attr[1];
		}
		// An empty or null input is reported as not a leap year.
		if (StringUtils.isNullOrEmpty(input))return ifNotLeap;
		// Non-numeric input reaches isLeapYear as the toInt fallback value 1.
		return DateConverter.isLeapYear(StringUtils.toInt(input, 1))?ifLeap : ifNotLeap;
	}
}
