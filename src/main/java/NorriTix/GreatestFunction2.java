package NorriTix;

import java.util.List;

final class GreatestFunction2 extends MultiArgumentFunction {
    private ResponseInfo maximumInfo;

    public GreatestFunction2(FunctionCall function, List<ResourceProvider> args) {
        super(function, "GREATEST", args);
    }

    @Override
    public Object evaluate(RequestContext qc, ExecutionOptions msc) throws Exception {
        Object value = super.evaluate(qc, msc);
        // A null result is returned as null without resolving the result type.
        if (value == null)
            return null;
        ResponseInfo maximum = resolveMaximum(qc);
        // Converts to the type and scale of the highest-ranked argument.
        return qc.getConverter().convert(value, maximum.type, maximum.scale, null);
    }

    /**
     * Resolves the result info from the arguments on first invocation and caches it.
     * @return the resolved result info
     */
    @Override
    public ResponseInfo resolveMaximum(RequestContext qc) throws Exception {
        // Resolved once and cached. An argument replaces the current pick only when
        // TypeRank.isLower(current, argument) holds. With no arguments this throws.
        if (maximumInfo == null) {
            int argCount = getArgCount();
            for(int i=0; i<argCount; i++) {
                ResourceProvider arg = getArg(i);
                ResponseInfo argInfo = arg.resolveMaximum(qc);

                if (maximumInfo == null) {
                    maximumInfo = argInfo;
                } else if (TypeRank.isLower(maximumInfo.type, argInfo.type)) {
                    maximumInfo = argInfo;
                }
            }

            if (maximumInfo == null)
                throw ErrorFactory.create("Formula", "Invalid GREATEST expression.");
        }

        return maximumInfo;
    }
}
