/*
 * Scalar MONTH function typed INTEGER: a null argument gives null, otherwise the first argument is
 * converted to a date and its month returned.
 */
package NorriTix;

public class MonthFunction extends BaseFunction {
	public MonthFunction() {
		super("MONTH", java.sql.Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArguments(args);

		if (isNull(args[0])) return null;
		
		DateConverter targetDate = converter.asDate(args[0], 
			new DateConverter());
		
		return targetDate.getMonth();
	}
}
