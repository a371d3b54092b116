package NorriTix;

import java.util.List;

final class IsNullFunction extends AbstractFunction {

	private ResponseInfo cachedType;
	
	public IsNullFunction(FunctionCall parsedFunctionInExpr, List<ResourceProvider> args) {
		super(parsedFunctionInExpr, "ISNULL", args);
	}

	@Override
	public Object evaluate(RequestContext requestContext, ResultSet2 rs) throws Exception {
		Object val = super.evaluate(requestContext, rs);
		// A null result passes through without conversion.
		if (val == null) {
			return null;
		}
		// Non-null results are converted to the first argument's type and size.
		ResponseInfo type = getType(requestContext);
		return requestContext.getConverter().convert(val, type.dataType, type.size, null);
	}

	@Override
	public ResponseInfo getType(RequestContext requestContext) throws Exception {
		// The type is computed once. Later calls reuse it and ignore their requestContext.
		if (cachedType == null) {
			cachedType = this.getArg(0).describe(requestContext);
		}
		return cachedType;
	}
}
