package NorriTix;

/**
 * Implements the NEXT_N_DAYS function.
 *
 */
class NextNDaysRange extends DateRangeBase {

	/**
	 * Creates an instance of NextNDaysRange
	 * 
	 * @param context The date context
	 */
	public NextNDaysRange(DateContext context) {
		super(context);
	}

	/**
	 * Returns the name of this date function.
	 * 
	 * @return NEXT_N_DAYS
	 */
	@Override
	public String getName() {
		return "NEXT_N_DAYS";
	}

	/**
	 * Returns the start of the current day.
	 * 
	 * @return The start date
	 */
	@Override
	public ColumnRef getStartDate() {
		DateConverter today = new DateConverter();
		// Rebuilt with zero hour, minute and second so the range starts at the beginning of today,
		// not the current time.
		DateConverter date = new DateConverter(today.getYear(), today.getMonth(), today.getDay(), 0, 0,
				0);
		return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(date));
	}

	/**
	 * Returns the start of the day that lies the given number of days after today.
	 * 
	 * @return The end date
	 */
	@Override
	public ColumnRef getEndDate() {
		DateConverter today = new DateConverter();
		// The end is also truncated to midnight: with days = 7, a call at any time today ends at
		// 00:00 seven days later.
		today.addDays(days);
		DateConverter date = new DateConverter(today.getYear(), today.getMonth(), today.getDay(), 0, 0,
				0);
		return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(date));
	}
}
