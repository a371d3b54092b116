package NorriTix;

import java.util.List;

/**
 * Flattens CONCAT calls nested in CONCAT calls: CONCAT(CONCAT(a, b), c) becomes CONCAT(a, b, c).
 */
final class ConcatFlattenRule extends ExpressionHandler {
    private final List<Exception> errors;

    public ConcatFlattenRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.ConcatFlatten, source);
        this.errors = errors;
    }

    @Override
    protected boolean accepts(BaseStatement node) {
        return isValidNode(node);
    }

    @Override
    protected void apply(BaseStatement node) {
        try {
            new SqlQueryRewriter() {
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
            }.rewriteStatement(node);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    private static boolean isConcat(Object e) {
        return e instanceof FunctionCall && StringUtils.equalsIgnoreCase("CONCAT", ((FunctionCall) e).getName());
    }
}
