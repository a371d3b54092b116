/*
 * Formatter that turns seven string arguments into one formatted datetime string. format checks
 * the argument count and parses each part as an int in the order year, month, day, hour, minute,
 * seconds, milliseconds. It hands the values to DateConverter and returns the formatted text. info
 * returns the XML descriptor of the formatter and its inputs.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class DateTimeFromPartsFormatter extends BaseFormatter implements RSBFormatter
{
	@Override
	public String info()
	{
        // The descriptor lists the seven inputs in the same order in which format reads them from
        // data.
        return "<rsb:info title='"
                + "DATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_milliseconds)"
                + "' " + "desc='Returns the datetime value for the specified year, month, and day.'>"
                + "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />"
                + "<input name='year' desc='The integer expression specifying the year.' req=true/>"
                + "<input name='month' desc='The integer expression specifying the month.' req=true/>"
                + "<input name='day' desc='The integer expression specifying the day.' req=true/>"
                + "<input name='hour' desc='The integer expression specifying the hour.' req=true/>"
                + "<input name='minute' desc='The integer expression specifying the minute.' req=true/>"
                + "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>"
                + "<input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/>"
                + "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>"
                + "</rsb:info>";
	}

	@Override
	public String format(String[] data) throws RSBException
	{
		// The count is checked before any parsing, so six arguments give this message even if some
		// of them are also invalid.
		if (data.length != 7)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set seven parameters.",
                    new Object[0]);
		}

		int year;
		// Each part has its own try block so the error names that part; when several parts are
		// bad, only the first in order is reported.
		try
		{
			// Integer.parseInt accepts an optional sign but not spaces or decimals, so " 5" and
			// "5.0" both fail here; a null element also fails and is reported the same way.
			year = Integer.parseInt(data[0]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Year is not a valid value.", new Object[0]);
		}

		int month;
		try
		{
			month = Integer.parseInt(data[1]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Month is not a valid value.", new Object[0]);
		}

		int day;
		try
		{
			day = Integer.parseInt(data[2]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Day is not a valid value.", new Object[0]);
		}

		int hour;
		try
		{
			hour = Integer.parseInt(data[3]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Hour is not a valid value.", new Object[0]);
		}

		int minute;
		try
		{
			minute = Integer.parseInt(data[4]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Minutes is not a valid value.", new Object[0]);
		}

		int seconds;
		try
		{
			seconds = Integer.parseInt(data[5]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Seconds is not a valid value.", new Object[0]);
		}

		int nanos;
		try
		{
			// The seventh part, described as milliseconds, is passed to DateConverter unchanged.
			nanos = Integer.parseInt(data[6]);
		}
		catch (Exception ex)
		{
            throw ExceptionFactory.create(StringUtils.nameOf(this), "Milliseconds are not a valid value.",
                    new Object[0]);
		}

		// No range checks happen here, and the values reach DateConverter exactly as parsed.
		DateConverter date = new DateConverter(year, month, day, hour, minute, seconds, nanos);
		return date.format("yyyy-MM-dd HH:mm:ss.fff");
	}

}
