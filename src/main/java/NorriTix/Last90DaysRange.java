package NorriTix;

/**
 * Implementation LAST_90_DAYS.
 *  
 */
class Last90DaysRange extends DateRangeBase {

	/**
	 * Creates an instance of Last90DaysRange.
	 * 
	 * @param context The date context
	 */
	public Last90DaysRange(DateContext context) {
		super(context);
	}

	/**
	 * Returns the name of this date function.
	 * 
	 * @return LAST_90_DAYS name
	 */
	@Override
	public String getName() {
		return "LAST_90_DAYS";
	}

	/**
	 * Returns the start of the day 90 days before today.
	 * 
	 * @return The start date
	 */
	@Override
	public ColumnRef getStartDate() {
		DateConverter today = new DateConverter();
		// The date is moved back 90 days before truncation, so the start is 00:00 of that day
		// whatever the current time.
		today.addDays(-90);
		DateConverter date = new DateConverter(today.getYear(), today.getMonth(), today.getDay(), 0, 0,
				0);
		return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(date));
	}

	/**
	 * Returns the start of the current day.
	 * 
	 * @return The end date
	 */
	@Override
	public ColumnRef getEndDate() {
		DateConverter today = new DateConverter();
		// The end is 00:00 today, not the current time.
		DateConverter date = new DateConverter(today.getYear(), today.getMonth(), today.getDay(), 0, 0,
				0);
		return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(date));
	}
}
