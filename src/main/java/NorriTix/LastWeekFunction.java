/*
 * LAST_WEEK: takes no arguments and returns the date seven days before today.
 */
package NorriTix;

/**
 * LAST_WEEK function.
 */
public class LastWeekFunction extends BaseFunction
{
    
    public LastWeekFunction()
    {
        super ("LAST_WEEK", java.sql.Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] arg) throws Exception
    {
        checkArguments(arg);
        
        DateConverter dt = DateConverter.today();
        // Rebuilt from year, month and day only before going back seven days.
        dt = new DateConverter(dt.getYear(), dt.getMonth(), dt.getDay());
        dt.addDays(-7);
        return dt;
    }

}
