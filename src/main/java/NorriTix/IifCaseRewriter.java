/*
 * Rewrites a three-argument IIF call into a CASE call whose arguments are a leading null then
 * IIF's three arguments, keeping the alias if renamed; other items pass through. isSupported
 * matches only FunctionCall items named IIF in any case with exactly three arguments, and
 * resolve's cast and argument reads depend on that.
 */
package NorriTix;

final class IifCaseRewriter implements ItemResolver {

	private final static String iifName = "IIF";

	@Override
	public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception {
		if (StringUtils.equalsIgnoreCase(iifName, item.getName())) {
			FunctionCall call = (FunctionCall) item;
			ColumnDefList newArgs = new ColumnDefList();
			newArgs.add(null);
			newArgs.add(call.getArguments().get(0));
			newArgs.add(call.getArguments().get(1));
			newArgs.add(call.getArguments().get(2));
			if (item.isRenamed()) {
				return new FunctionCall("CASE",	call.getAlias(), newArgs);
			} else {
				return new FunctionCall("CASE", newArgs);
			}
		} else {
			return item;
		}
	}

	@Override
	public boolean isSupported(BaseNamedItem item) {
		if (!(item instanceof FunctionCall)) {
			return false;
		} else {
			FunctionCall call = (FunctionCall) item;
			return StringUtils.equalsIgnoreCase(iifName, call.getName()) && 3 == call.getArguments().size();
		}
	}

}
