/*
 * Rewrites a COALESCE call into a CASE call. The CASE argument list starts with a null operator
 * slot, then holds a condition/value pair for each argument except the last, which closes the list
 * as the default. COALESCE(a, b, c) becomes CASE(null, a IS NOT NULL, a, b IS NOT NULL, b, c),
 * keeping any alias.
 */
package NorriTix;

/**
 * Rewrites COALESCE into a CASE with a set of when clauses
 */
final class CoalesceRewriter implements ItemResolver {
    private static final String COALESCE_FUNCTION = "COALESCE";

    @Override
    public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception {
        // Items with any other name are returned unchanged.
        if (!StringUtils.equalsIgnoreCase(COALESCE_FUNCTION, item.getName()))
            return item;

        ColumnDefList whenClauses = new ColumnDefList();
        whenClauses.add(null); //placeholder for case operator

        // The cast assumes isSupported has accepted the item; a non-FunctionCall named COALESCE
        // would throw ClassCastException.
        FunctionCall fcall = (FunctionCall) item;
        // Stops before the last argument so that it is not wrapped in a condition.
        for (int i = 0; i < fcall.getArguments().size() - 1; i++) {
            AbstractKeyParameter clause = (AbstractKeyParameter) fcall.getArguments().get(i);
            whenClauses.add(new ComparisonCondition(
                            clause,
                            ComparisonOperator.IS_NOT,
                            new ColumnRef(AlgorithmParams.nullValue())
                    )
            );
            whenClauses.add(clause);
        }

        whenClauses.add(fcall.getArguments().get(fcall.getArguments().size() - 1));


        if (fcall.hasAlias())
            return new FunctionCall("CASE", fcall.getAlias(), whenClauses);
        else
            return new FunctionCall("CASE", whenClauses);
    }

    @Override
    public boolean isSupported(BaseNamedItem item) {
        if (!(item instanceof FunctionCall))
            return false;
        FunctionCall fcall = (FunctionCall) item;
        // Requires at least two arguments; with only one, the loop would emit no pairs.
        return StringUtils.equalsIgnoreCase(COALESCE_FUNCTION, fcall.getName()) && fcall.getArguments().size() > 1;
    }
}
