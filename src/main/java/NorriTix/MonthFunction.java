package NorriTix;

public class MonthFunction extends BaseFunction {
	public MonthFunction() {
		super("MONTH", 4, 1, 1);
	}
	
	@Override
	public Object invoke(EvalContext context, Object[] args) throws Exception {
		checkArgs(args);

		// A null argument yields null rather than an error.
		if (isNull(args[0])) return null;
		
		CalendarDate targetDate = converter.toDate(args[0], 
			new CalendarDate());
		
		return targetDate.getMonth();
	}
}
