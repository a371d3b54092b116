/*
 * Formatter that parses the attribute value as a date, optionally with an input format, and
 * outputs it in UTC using the output format. Any failure surfaces as an RSBException carrying the
 * formatter's name.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class ToUtcFormatter extends BaseFormatter implements RSBFormatter {
  @Override
  public String info() {
    return "<rsb:info title='[rss:attr | toutc([outputformat][, inputformat])]' desc='Returns the date specified by the attribute value converted to UTC and formatted as specified by the outputformat parameter if one was provided.'><ns prefix='Date'           name=http://www.rssbus.com/formatters/date /><input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), and file (Windows file time), MM/dd/yy, etc.' default=' ' /><output desc='The date converted to UTC and formatted as specified.'/></rsb:info>";
  }
  
  @Override
  public String format(String value, String[] args) throws RSBException {
    try {
      String informat = null;
      String outformat = null;
      // With null args neither format is set, and the empty-output fallback is skipped.
      if (args != null) {
        if (args.length > 0) {
          outformat = args[0];
        }
        if (args.length > 1) {
          informat = args[1];
        }
        // When no output format is given, the input format is reused, so the date keeps the
        // shape it arrived in.
        if (StringUtils.isNullOrEmpty(outformat)) {
          outformat = informat;
        }
      }
      // For args {"", "MM/dd/yy"}, outformat is empty and becomes "MM/dd/yy", so the value is both
      // parsed and printed with that pattern.
      return StringUtils.parseDate(value, DateConverter.now(), informat).format(outformat, true);
    } catch (Exception e) {
      // Every exception, parse errors included, is wrapped, so callers only ever see RSBException.
      throw new RSBException(StringUtils.nameOf(this), StringUtils.describe(e));
    }
  }
}
