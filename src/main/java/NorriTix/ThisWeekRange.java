/*
 * Gives week bounds as DATETIME column values formatted by the context's date formatter, both
 * truncated to midnight. Each bound starts from a default-constructed DateConverter. The start
 * steps back by the day-of-week number and the end steps forward by 7 minus it, so the two lie 7
 * days apart. For day 3, the start is 3 days back and the end 4 days ahead.
 */
package NorriTix;

class ThisWeekRange extends DateRangeBase {
    public ThisWeekRange(final DateContext context) {
        super(context);
    }
    
    @Override
    public String getName() {
        return "THIS_WEEK";
    }
    
    @Override
    public ColumnRef getStartDate() {
        final DateConverter dateConverter = new DateConverter();
        dateConverter.addDays(-1 * dateConverter.getDayOfWeek());
        final DateConverter dateConverter2 = new DateConverter(dateConverter.getYear(), dateConverter.getMonth(), dateConverter.getDay(), 0, 0, 0);
        return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(dateConverter2));
    }
    
    @Override
    public ColumnRef getEndDate() {
        final DateConverter dateConverter = new DateConverter();
        dateConverter.addDays(7 - dateConverter.getDayOfWeek());
        final DateConverter dateConverter2 = new DateConverter(dateConverter.getYear(), dateConverter.getMonth(), dateConverter.getDay(), 0, 0, 0);
        return new ColumnRef(DataType.DATETIME, context.getDateFormatter().format(dateConverter2));
    }
}
