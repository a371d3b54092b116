/*
 * Rewrites a one-argument MICROSECOND call as an EXTRACT call whose first argument is the constant
 * unit string, then hands it to the shared EXTRACT resolver for evaluation.
 */
package NorriTix;

final class MicrosecondExtractFunction implements ItemResolver
{
	private final static String unitName = "MICROSECOND";
	/**
	 * A single unit expression and resolver are static, so every rewritten call shares them.
	 */
	private final static ColumnRef unitExpression = new ColumnRef(new AlgorithmParams(DataType.STRING, unitName));
	private final static ExtractFunctionResolver evaluator = new ExtractFunctionResolver();

	/**
	 * Rewrites MICROSECOND(x) as EXTRACT(MICROSECOND, x) and resolves it.
	 */
	@Override
	public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception
	{
		FunctionCall func  = (FunctionCall) item;
		FunctionCall exetractCall;
		ColumnDefList args = new ColumnDefList();
		// The unit goes first and the original argument second, the order EXTRACT expects.
		args.add(unitExpression);
		args.add(func.getArguments().get(0));
		// The alias is kept so the rewritten call keeps the column's name.
		if(func.hasAlias())
		{
			exetractCall = new FunctionCall("EXTRACT", func.getAlias(), args);
		}
		else
		{
			exetractCall = new FunctionCall("EXTRACT", args);
		}
		return evaluator.resolve(exetractCall);
	}

	@Override
	public boolean isSupported(BaseNamedItem item)
	{
		// Requiring exactly one argument is what makes get(0) in resolve valid; the name check
		// ignores case.
		return item instanceof FunctionCall && StringUtils.equalsIgnoreCase(unitName, item.getName()) && (((FunctionCall)item).getArguments().size() == 1); 
	}
	
}
