/*
 * A formatter that returns one of two caller-chosen strings, depending on whether a value consists
 * solely of digits. Both defaults are "true" and "false".
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class IsNumericFormatter extends BaseFormatter implements RSBFormatter
{
	@Override
	public String format(String value, String[] args) throws RSBException
	{
		// A missing arg keeps its default, so one arg replaces only the numeric result.
		String isNum = (args != null && args.length > 0) ? args[0] : "true";
		String notNum = (args != null && args.length > 1) ? args[1] : "false";
		
		if (StringUtils.isNullOrEmpty(value))
			return notNum;
		// Character.isDigit also accepts non-ASCII Unicode digits. Signs, spaces and decimal
		// points fail, so "0042" is numeric while "-5" and "1.5" are not.
		for (int i = 0; i < value.length(); i++)
		{
			if (!Character.isDigit(value.charAt(i)))
				return notNum;
		}
		return isNum;
	}
	
	@Override
	public String info()
	{
		StringBuilder info = new StringBuilder();
		
		// This markup describes the formatter's name, arguments and output for tooling.
		info.append("<rsb:info")
		.append(" title='[rss:attr | ").append(StringUtils.nameOf(this)).append("([ifnum][, ifnotnum])]'")
		.append(" desc='Returns true (or ifnum) if all characters in the attribute value are digits and there is at least one character, false (or ifnotnum) otherwise.'>")
		.append("<ns prefix=String         name=http://ns.example/formatters/string />")
		.append("<input name='ifnum' desc='The optional value returned if the attribute value is numeric.' default= 'true' />")
		.append("<input name='ifnotnum' desc='The optional value returned if the attribute value is not numeric.' default= 'false' />")
		.append("<output desc='The string true/false or ifnum/ifnotnum as described.'/>")
		.append("</rsb:info>");
	
		return info.toString();
	}
}
