/*
 * Formatter that returns the last day of start_date's month, optionally shifted by month_to_add
 * months, as yyyy-MM-dd text. It checks that one or two parameters are given, parses the date and
 * the integer offset, then moves to the month after the target and steps back one day from its
 * first day. Missing, empty or unparseable values fail with a formatter exception.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class EomonthFormatter extends BaseFormatter implements RSBFormatter {

	public EomonthFormatter() {
	}

	@Override
	public String info() {
		return "<rsb:info title='EOMONTH(start_date [, integer_month_to_add ])' desc='Returns the last day of the month that contains the specified date with an optional offset.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><input name='start_date' desc='The datetime expression specifying the date for which to return the last day of the month.' req=true /><input name='month_to_add' desc='The optional integer expression specifying the number of months to add to start_date.' /><output desc='The date of the last day of the month.' xs:type='date'/></rsb:info>";
	}

	@Override
	public String format(String[] attributes) throws RSBException {
		if (attributes.length < 1) throw ExceptionFactory.create(StringUtils.nameOf(this), "At least one parameter is required.");
		// Together with the previous check, this limits the accepted parameter count to one or
		// two.
		if (attributes.length > 2) throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set two parameters.");
		String startDate = attributes[0];
		String toDateAdd = "";
		if (attributes.length > 1) {
			toDateAdd = attributes[1];
		}
		DateConverter dt;
		int monthAdd = 0;
		// A null or empty start_date gets the same invalid-date error as an unparseable one.
		if (startDate != null && startDate.length() > 0) {
			try {
				dt = DateConverter.parse(startDate);
			} catch (Exception e) {
				throw ExceptionFactory.create(StringUtils.nameOf(this), "The value for start_date is not a valid date.");
			}

			try {
				// A missing or empty offset leaves monthAdd at 0, meaning start_date's own month.
				if (toDateAdd != null && toDateAdd.length() > 0) {
					monthAdd = Integer.parseInt(toDateAdd);
				}
			} catch (Exception e2) {
				throw ExceptionFactory.create(StringUtils.nameOf(this), "The value for month_to_add must be an integer.");
			}
			// first day of the following month, minus one day
			dt.addMonths(monthAdd + 1);
			// Only the year and month of dt are kept, so the start day does not matter. For
			// example, offset 1 from month 1 moves dt to month 3, and day 1 of month 3 minus one
			// day is the last day of month 2.
			DateConverter dt2 = new DateConverter(dt.getYear(), dt.getMonth(), 1);
			dt2.addDays(-1);
			return dt2.format("yyyy-MM-dd");
		} else {
			throw ExceptionFactory.create(StringUtils.nameOf(this), "The value for start_date is not a valid date.");
		}
	}
}
