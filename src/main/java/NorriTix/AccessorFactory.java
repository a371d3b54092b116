package NorriTix;

/**
 * Gives the select items of a statement that are no plain columns (function calls and named
 * values) the provider that works out their values on a row of the wrapped result.
 */
public class AccessorFactory {
    /**
     * The provider of the item's values, or null for an item read from the wrapped result.
     */
    public ResourceProvider getProvider(BaseNamedItem item) throws Exception {
        if (item instanceof FunctionCall || item instanceof NamedExpression) {
            return new ExpressionValue(item);
        }
        return null;
    }

    /**
     * The values of an expression, evaluated in the statement's context on the wrapped row.
     */
    static class ExpressionValue implements ResourceProvider {
        private final AbstractKeyParameter expression;

        ExpressionValue(AbstractKeyParameter expression) {
            this.expression = expression;
        }

        @Override
        public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
            return req.evaluate(expression, row);
        }

        @Override
        public ResponseInfo describe(RequestContext context) throws Exception {
            int type = context.typeOf(expression, null);
            int[] sizes = ScriptProvider.sizes(type, 0);
            return new ResponseInfo(type, sizes[0], sizes[1], sizes[2]);
        }

        @Override
        public ExecutionOptions createRequest(RequestContext req) throws Exception {
            return null;
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }
}
