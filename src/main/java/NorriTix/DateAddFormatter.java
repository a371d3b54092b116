/*
 * Parses a date string, shifts it by a signed count of one chosen unit, and prints the result. The
 * four optional arguments are interval, count, output format and input format, and info publishes
 * them with the same defaults that format applies.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class DateAddFormatter extends BaseFormatter implements RSBFormatter {

    @Override
    public String info() {
        return "<rsb:info title='[rss:attr | "
                + StringUtils.nameOf(this)
                + "([interval][, integer_value][, outputformat][, inputformat])]' "
                + "desc='Returns a string value of the datetime that results from adding the specified number interval (a signed integer) to the specified date part of the date.'>"
                + "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />"
                + "<input name='interval' desc='The optional interval you want to add.  Specify year, month, day, hour, minute, second, or millisecond.' default='Minute' values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>"
                + "<input name='value' desc='The optional number of intervals you want to add. Can either be positive for dates in the future or negative for dates in the past.' default='1'/>"
                + "<input name='outputformat' desc='The optional output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), "
                + "F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern)"
                + ", t(short time pattern), T(long time pattern), file(Windows file time), MM/dd/yy, etc.' />"
                + "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"
                + "<output desc='String representation of the modified date and time.'/>"
                + "</rsb:info>";
    }

    @Override
    public String format(String value, String[] args) throws RSBException {
        try{
            String interval = "Minute";
            int ivalue = 1;
            String outputFormat = null;
            String inputFormat = null;
            // When args is null, every default holds, including a null outputFormat.
            if(args != null) {
                if(args.length > 0)
                    interval = StringUtils.defaultIfEmpty(args[0], "Minute");
                if(args.length > 1)
                    ivalue = StringUtils.toInt(args[1], 1);
                if(args.length > 2)
                    outputFormat = args[2];
                if(args.length > 3)
                    inputFormat = args[3];
                // An empty output format reuses the input format, so a date read with MM/dd/yy is
                // written back the same way unless another format is given.
                if(StringUtils.isNullOrEmpty(outputFormat))
                    outputFormat = inputFormat;
            }
            // DateConverter.now() is passed as the second argument, and a null inputFormat leaves
            // format detection to parseDate.
            DateConverter dc = StringUtils.parseDate(value, DateConverter.now(), inputFormat);
            // Lower-casing makes the interval match regardless of case, so "DAY" and "day" both
            // add days.
            interval = interval.toLowerCase();
            if(interval.equals("year"))
            	dc.addYears(ivalue);
            else if(interval.equals("month"))
            	dc.addMonths(ivalue);
            else if(interval.equals("day"))
            	dc.addDays(ivalue);
            else if(interval.equals("hour"))
            	dc.addHours(ivalue);
            else if(interval.equals("minute"))
            	dc.addMinutes(ivalue);
            else if(interval.equals("second"))
            	dc.addSeconds(ivalue);
            else if(interval.equals("millisecond"))
            	dc.addMilliseconds(ivalue);
            else
                throw new RSBException(StringUtils.nameOf(this), "Wrong interval specified.");
            return dc.format(outputFormat);
        }catch(Exception ex){
            throw new RSBException(StringUtils.nameOf(this), StringUtils.describe(ex));
        }
    }
	
}
