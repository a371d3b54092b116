/*
 * Formatter that returns the current date and time, formatted by DateConverter with the optional
 * first argument as the pattern. info returns rsb:info markup describing the formatter and its
 * outputformat input.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class DateFormatter extends BaseFormatter implements RSBFormatter {

	@Override
	public String info() {
		StringBuilder obuf = new StringBuilder();
		obuf.append("<rsb:info title='[rss:attr | ");
		// The advertised name is StringUtils.nameOf(this) in lowercase, so it follows whatever
		// that helper returns for this class.
		obuf.append(StringUtils.nameOf(this).toLowerCase() + "([outputformat])]' desc='");
		obuf.append("Returns the current system date and time in the format specified by the parameter if one was provided.'>");
		obuf.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
		obuf.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), ");
		obuf.append("D (long date pattern), f (long date/short time pattern), ");
		obuf.append("F (long date/time pattern), g (general short date/time pattern), ");
		obuf.append("G (general short date/long time pattern), r or R (RFC1123 pattern), ");
		obuf.append("s (sortable date/time pattern), t (short time pattern), ");
		obuf.append("T long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />");
		obuf.append("<output desc='The current system date formatted as specified.'/>");
		obuf.append("</rsb:info>");
		return obuf.toString();
	}

	@Override
	public String format(String name, String[] args) throws RSBException {
		// With null or empty args the pattern passed is null, leaving the format choice to
		// DateConverter; only args[0] is read.
		return DateConverter.now().format(args != null && args.length > 0 ? args[0] : null);
	}

}
