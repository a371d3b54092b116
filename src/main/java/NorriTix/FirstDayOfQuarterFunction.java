/*
 * FDQUARTER: returns the first day of the quarter containing a date (default today), optionally
 * shifted by a number of quarters.
 */
package NorriTix;

/**
 * FDQUARTER function
 */
public class FirstDayOfQuarterFunction extends BaseFunction
{
    
    public FirstDayOfQuarterFunction()
    {
        super ("FDQUARTER", java.sql.Types.TIMESTAMP, 1, 2);
    }
    
    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        
        DateConverter dt = ValueConverter.asDate(args[0], DateConverter.today());
        
        if (args.length >= 2)
        {
            dt.addMonths(ValueConverter.asInt(args[1], 0) * 3);
        }
            
        // Months back to the quarter start: with 1-based months, May (5) gives -4 % 3 = -1, which
        // lands on April.
        int m = -1 * (dt.getMonth() - 1) % 3;
        dt.addMonths(m);

        dt = new DateConverter(dt.getYear(), dt.getMonth(), 1);
        
        return dt;
    }
}
