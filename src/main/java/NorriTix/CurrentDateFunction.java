/*
 * SQL CURRENT_DATE function: takes no arguments and returns today's date as a DateConverter.
 */
package NorriTix;

/**
 * CURRENT_DATE function.
 */
public class CurrentDateFunction extends BaseFunction
{
    
    public CurrentDateFunction()
    {
        super ("CURRENT_DATE", java.sql.Types.DATE, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] arg) throws Exception
    {
        checkArguments(arg);
        
        DateConverter dt = DateConverter.today();
        // Built from year, month and day only, so only those fields of today() carry over.
        return new DateConverter(dt.getYear(), dt.getMonth(), dt.getDay()); 
    }
}
