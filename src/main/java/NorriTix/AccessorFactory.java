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

        /**
         * The SQL function a call names, else null.
         */
        @Override
        public BaseFunction createRequest(RequestContext req) throws Exception {
            ResourceProvider function = expression instanceof FunctionCall ? RequestContext.lookupFunction((FunctionCall) expression) : null;
            return function == null ? null : function.createRequest(req);
        }

        /**
         * Known before the query runs: a literal, and an operation, a cast or a call of a function
         * (no aggregate) over such values whose node is.
         */
        @Override
        public boolean isReady() throws Exception {
            return isReady(expression);
        }

        private static boolean isReady(AbstractKeyParameter e) throws Exception {
            if (e instanceof ColumnRef) {
                return !((ColumnRef) e).isParameter();
            }
            if (e instanceof BinaryExpr) {
                return isReady(((BinaryExpr) e).getLeft()) && isReady(((BinaryExpr) e).getRight());
            }
            if (e instanceof UnaryExpr) {
                return isReady(((UnaryExpr) e).getOperand());
            }
            if (e instanceof CastExpr) {
                return isReady(((CastExpr) e).getExpression());
            }
            if (e instanceof NamedExpression) {
                return isReady(((NamedExpression) e).getValue());
            }
            if (e instanceof FunctionCall && !DataTypeMapper.isAggregate(((FunctionCall) e).getName().toUpperCase())) {
                ResourceProvider function = RequestContext.lookupFunction((FunctionCall) e);
                return function != null && function.isReady();
            }
            return false;
        }
    }
}
