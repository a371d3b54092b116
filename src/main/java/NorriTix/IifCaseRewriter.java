package NorriTix;

final class IifCaseRewriter implements ItemResolver {

	private final static String iifName = "IIF";

	@Override
	public AbstractKeyParameter resolve(BaseNamedItem mcol) throws Exception {
		if (StringUtils.equalsIgnoreCase(iifName, mcol.getName())) {
			FunctionCall call = (FunctionCall) mcol;
			ColumnDefList newArgs = new ColumnDefList();
			newArgs.add(null);
			newArgs.add(call.getArguments().get(0));
			newArgs.add(call.getArguments().get(1));
			newArgs.add(call.getArguments().get(2));
			if (mcol.isRenamed()) {
				return new FunctionCall("CASE",	call.getAlias(), newArgs);
			} else {
				return new FunctionCall("CASE", newArgs);
			}
		} else {
			return mcol;
		}
	}

	@Override
	public boolean isSupported(BaseNamedItem mcol) {
		if (!(mcol instanceof FunctionCall)) {
			return false;
		} else {
			FunctionCall call = (FunctionCall) mcol;
			return StringUtils.equalsIgnoreCase(iifName, call.getName()) && 3 == call.getArguments().size();
		}
	}

}
