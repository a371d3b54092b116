/*
 * Rewrites a two-argument IFNULL call, matched case-insensitively, into a CASE call meaning "when
 * the first argument is not null use it, else use the second". Any alias is kept. resolve casts
 * without checking, so it relies on isSupported to choose which items it receives.
 */
package NorriTix;

final class IfNullCaseRewriter implements ItemResolver {
	private static final String IFNULL_FUNCTION = "IFNULL";

	@Override
	public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception {
		FunctionCall ifNull = (FunctionCall) item;
		AbstractKeyParameter param1 = (AbstractKeyParameter) ifNull.getArguments().get(0);
		AbstractKeyParameter param2 = (AbstractKeyParameter) ifNull.getArguments().get(1);

		// The argument order is a leading null entry, then the condition, the then-value and the
		// else-value. For example, IFNULL(a, 0) AS x becomes CASE(null, a IS NOT NULL, a, 0) with
		// alias x.
		ColumnDefList<AbstractKeyParameter> caseWhenThen = new ColumnDefList<AbstractKeyParameter>();
		caseWhenThen.add(null);
		ComparisonCondition when = new ComparisonCondition(param1, ComparisonOperator.IS_NOT, new ColumnRef(AlgorithmParams.nullValue()));
		caseWhenThen.add(when);
		caseWhenThen.add(param1);
		caseWhenThen.add(param2);

		if (ifNull.hasAlias()) {
			return new FunctionCall("CASE", ifNull.getAlias(), caseWhenThen);
		} else {
			return new FunctionCall("CASE", caseWhenThen);
		}
	}

	@Override
	public boolean isSupported(BaseNamedItem item) {
		if (!(item instanceof FunctionCall)) {
			return false;
		}

		FunctionCall func = (FunctionCall) item;

		return StringUtils.equalsIgnoreCase(IFNULL_FUNCTION, func.getName())
				&& 2 == func.getArguments().size();
	}

}
