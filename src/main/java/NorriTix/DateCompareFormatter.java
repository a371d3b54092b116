/*
 * Compares the date in the attribute value with a second date and returns the comparison result as
 * a string. The second date is the first argument, or the current time when that argument is
 * missing or empty. info returns the usage text. format does the work and wraps any failure in an
 * RSBException named after the formatter.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class DateCompareFormatter extends BaseFormatter implements RSBFormatter {

	@Override
	public String info ()
    {
        StringBuilder sb = new StringBuilder ();
        sb.append (
            "<rsb:info title='[rss:attr | " + StringUtils.nameOf (this) + "([value][, inputformat])]' desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>" + 
            "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />" + 
            "<input name='value' desc='The optional string representation of the date that will be compared with the attribute value. Default is now.'/>" + 
            "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" + 
            "<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/>" + 
            "</rsb:info>");
        return sb.toString ();
    }
	
	
	@Override public String format (String param, String[] args) throws RSBException
    {
		try {
			DateConverter c2;
			DateConverter c1 = DateConverter.now();
			String inputformat = null;
            // A null argument array leaves both the current time and autodetected parsing in
            // place.
            if (args != null) {
                if (args.length > 1)
                    inputformat = args[1];

                // An empty first argument keeps the current time as the second date, while a
                // second argument still sets the input format used for the attribute value.
                if (args.length > 0 && ! StringUtils.isNullOrEmpty (args [0]))
                	c1 = DateConverter.parse(args[0], inputformat);
            }
			// The attribute value is parsed with the same input format and is also given the
			// current time. The number returned is c2.compare(c1), with the attribute date first.
			c2 = StringUtils.parseDate(param, DateConverter.now(), inputformat);
			return String.valueOf(c2.compare(c1));
		} catch (Exception e) {
			throw new RSBException (StringUtils.nameOf (this), StringUtils.describe (e));
		}
    }
}
