/*
 * Evaluates GREATEST by letting the base FunctionNode compute the value and then converting a
 * non-null result to the data type and scale of the argument that ranks highest by TypeRank. That
 * choice is resolved by describe once and then cached in maximumInfo.
 */
package NorriTix;

import java.util.List;

final class GreatestFunction2 extends FunctionNode {
    private ResponseInfo maximumInfo;

    public GreatestFunction2(FunctionCall function, List<ResourceProvider> args) {
        super(function, "GREATEST", args);
    }

    @Override
    public Object execute(RequestContext qc, ExecutionOptions msc) throws Exception {
        Object value = super.execute(qc, msc);
        // A null result is returned without conversion.
        if (value == null)
            return null;
        ResponseInfo maximum = describe(qc);
        return qc.getConverter().convert(value, maximum.dataType, maximum.scale, null);
    }

    /**
     * Resolves the result info from the arguments on first invocation and caches it.
     * @return the resolved result info
     */
    @Override
    public ResponseInfo describe(RequestContext qc) throws Exception {
        // Once set, maximumInfo is returned for every later call, whatever qc is passed. Only a
        // strictly higher rank replaces the current choice, so on a tie the earlier argument wins.
        if (maximumInfo == null) {
            int argCount = getArgCount();
            for(int i=0; i<argCount; i++) {
                ResourceProvider arg = getArg(i);
                ResponseInfo argInfo = arg.describe(qc);

                if (maximumInfo == null) {
                    maximumInfo = argInfo;
                } else if (TypeRank.isLower(maximumInfo.dataType, argInfo.dataType)) {
                    maximumInfo = argInfo;
                }
            }

            // With no arguments nothing is chosen, and the expression is rejected.
            if (maximumInfo == null)
                throw ExceptionFactory.create("Formula", "Invalid GREATEST expression.");
        }

        return maximumInfo;
    }
}
