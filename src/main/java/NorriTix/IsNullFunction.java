/*
 * Runs the ISNULL function through FunctionNode and converts any non-null result to the type
 * reported for its first argument.
 */
package NorriTix;

import java.util.List;

final class IsNullFunction extends FunctionNode {

	private ResponseInfo cachedType;
	
	public IsNullFunction(FunctionCall parsedFunctionInExpr, List<ResourceProvider> args) {
		super(parsedFunctionInExpr, "ISNULL", args);
	}

	@Override
	public Object execute(RequestContext requestContext, ExecutionOptions rs) throws Exception {
		Object val = super.execute(requestContext, rs);
		if (val == null) {
			return null;
		}
		ResponseInfo type = describe(requestContext);
		return requestContext.getConverter().convert(val, type.dataType, type.columnSize, null);
	}

	@Override
	public ResponseInfo describe(RequestContext requestContext) throws Exception {
		// The first argument's description is computed once and reused on every later call.
		if (cachedType == null) {
			cachedType = this.getArg(0).describe(requestContext);
		}
		return cachedType;
	}
}
