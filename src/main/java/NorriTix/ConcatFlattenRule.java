package NorriTix;

import java.util.List;

/**
 * Flattens CONCAT calls nested in CONCAT calls: CONCAT(CONCAT(a, b), c) becomes CONCAT(a, b, c).
 */
final class ConcatFlattenRule extends NormalizingRule {
    public ConcatFlattenRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.ConcatFlatten, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected BaseNamedItem rewriteFunction(BaseNamedItem item) throws Exception {
                BaseNamedItem result = super.rewriteFunction(item);
                if (!isConcat(result)) {
                    return result;
                }
                FunctionCall f = (FunctionCall) result;
                ColumnDefList args = new ColumnDefList();
                boolean nested = false;
                for (Object arg : f.getArguments()) {
                    if (isConcat(arg) && !((FunctionCall) arg).hasAlias()) {
                        args.addAll(((FunctionCall) arg).getArguments());
                        nested = true;
                    } else {
                        args.add(arg);
                    }
                }
                return nested ? new FunctionCall(f.getName(), f.getAlias(), args) : result;
            }
        });
    }

    private static boolean isConcat(Object e) {
        return e instanceof FunctionCall && StringUtils.equalsIgnoreCase("CONCAT", ((FunctionCall) e).getName());
    }
}
