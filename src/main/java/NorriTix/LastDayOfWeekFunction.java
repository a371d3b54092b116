/*
 * LDWEEK: returns the last day of the week containing a date (default today), optionally moved by
 * whole weeks.
 */
package NorriTix;

/**
 * LDWEEK function
 */
public class LastDayOfWeekFunction extends BaseFunction
{
    
    public LastDayOfWeekFunction()
    {
        super ("LDWEEK", java.sql.Types.TIMESTAMP, 1, 2);
    }
    
    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        
        DateConverter dt = ValueConverter.asDate(args[0], DateConverter.today());
            
        // With a zero-based day of week, day 2 gives 7 - 3 = 4 days forward, reaching day 6.
        int add = 7 - (dt.getDayOfWeek() + 1);
        
        dt.addDays(add);
        
        if (args.length >= 2)
        {
            dt.addDays(7 * ValueConverter.asInt(args[1], 0));
        }
        
        return new DateConverter(dt.getYear(), dt.getMonth(), dt.getDay());
    }
    
}
