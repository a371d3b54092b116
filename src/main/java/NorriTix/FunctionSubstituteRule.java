package NorriTix;

import java.util.List;

/**
 * Puts calls the engine knows in place of the ones it does not: COALESCE, IFNULL and IIF become
 * CASE, NOW() CURRENT_TIMESTAMP(), LENGTH(x) OCTET_LENGTH(x), STR_TO_DATE DATE_FORMAT and TRUNCATE
 * TRUNC, MICROSECOND(x) EXTRACT(MICROSECOND FROM x), wherever they stand in the statement.
 */
final class FunctionSubstituteRule extends NormalizingRule {
    private static final ItemResolver[] RESOLVERS = { new CoalesceRewriter(), new IfNullCaseRewriter(), new IifCaseRewriter(),
            new NowToCurrentTimestamp(), new OctetLengthRewriter(), new StrToDateResolver(), new TruncateOperation(),
            new MicrosecondExtractFunction() };

    public FunctionSubstituteRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.FunctionSubstitute, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected BaseNamedItem rewriteFunction(BaseNamedItem item) throws Exception {
                BaseNamedItem result = super.rewriteFunction(item);
                for (ItemResolver resolver : RESOLVERS) {
                    if (resolver.isSupported(result)) {
                        result = (BaseNamedItem) resolver.resolve(result);
                    }
                }
                return result;
            }
        });
    }
}
