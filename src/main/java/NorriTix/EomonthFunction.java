/*
 * SQL function EOMONTH with a DATE result. It computes the same end-of-month date as the formatter
 * but returns the DateConverter itself rather than text, and yields null when the first argument
 * is null.
 */
package NorriTix;

public class EomonthFunction extends BaseFunction {

	public EomonthFunction() {
		super("EOMONTH", java.sql.Types.DATE, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArguments(args);
		// A null start date gives SQL null instead of an error.
		if (isNull(args[0])) return null;

		String startDate = ValueConverter.asString(args[0], (String)null);
		String toDateAdd = "";
		if (args.length > 1) {
			toDateAdd = ValueConverter.asString(args[1], (String)null);
		}

		DateConverter dt;
		int monthAdd = 0;

		if (startDate != null && startDate.length() > 0) {
			try {
				dt = ValueConverter.asDate(startDate, new DateConverter(0L));
			} catch (Exception e) {
				throw ExceptionFactory.create("Function", ExceptionFactory.format("The value for start_date is not a valid date."));
			}

			try {
				if (toDateAdd != null && toDateAdd.length() > 0) {
					monthAdd = ValueConverter.asInt(toDateAdd, 0);
				}
			} catch (Exception e2) {
				throw ExceptionFactory.create("Function", ExceptionFactory.format("The value for month_to_add must be an integer."));
			}

			// first day of the following month, minus one day
			dt.addMonths(monthAdd + 1);
			// Day 1 is forced here, so a start on day 31 behaves exactly like day 1 of that month.
			DateConverter dt2 = new DateConverter(dt.getYear(), dt.getMonth(), 1);
			dt2.addDays(-1);
			return dt2;
		} else {
			throw ExceptionFactory.create("Function", ExceptionFactory.format("The value for start_date is not a valid date."));
		}
	}
}
