/*
 * TOMORROW range: the start is 00:00:00 on the day one day after a newly created DateConverter,
 * and the end is 00:00:00 two days after. Both are formatted by the context's date formatter. Each
 * getter builds its own DateConverter, so the two ends are computed independently.
 */
package NorriTix;

class TomorrowDateRange extends DateRangeBase {
  public TomorrowDateRange(DateContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "TOMORROW";
  }

  @Override
  public ColumnRef getStartDate() {
    DateConverter dateTimeInUtcNext = new DateConverter();
    dateTimeInUtcNext.addDays(1); // shift day
    // Rebuilding from year, month and day with zero time drops the time of day.
    DateConverter tomorrow = new DateConverter(dateTimeInUtcNext.getYear(),
        dateTimeInUtcNext.getMonth(), dateTimeInUtcNext.getDay(), 0, 0, 0);
    return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(tomorrow));
  }

  @Override
  public ColumnRef getEndDate() {
    DateConverter dateTimeInUtcNext = new DateConverter();
    dateTimeInUtcNext.addDays(2); // shift day
    DateConverter day = new DateConverter(dateTimeInUtcNext.getYear(),
        dateTimeInUtcNext.getMonth(), dateTimeInUtcNext.getDay(), 0, 0, 0);
    return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(day));
  }
}
