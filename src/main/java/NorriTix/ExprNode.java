package NorriTix;

import java.util.List;

/**
 * Function node for EXPR expressions.
 */
final class ExprNode extends FunctionNode {

    /**
     * Set on the first describe call and returned by every later call. execute also relies on it
     * to convert its result to the described type and scale.
     */
    private ResponseInfo cachedInfo;

    /**
     * Public ExprNode Constructor.
     * 
     * @param fun is the function node we are describing
     * @param nodes is any nodes that are a part of this function.
     */
    public ExprNode(final FunctionCall fun, final List<ResourceProvider> nodes) {

        super(fun, "EXPR", nodes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see FunctionNode#describe(RequestContext)
     */
    @Override
    public ResponseInfo describe(final RequestContext root) throws Exception {

        // fill in cache once
        if (cachedInfo == null) {

            // argument type
            int cType = -99;

            // might provoke a self reference time thing
            final ColumnInfo col = root.findColumn((BaseNamedItem) this.function);

            // check reference
            if (null != col) {

                // report
                cType = col.getDataType();

            } else {

                // calculate
                final int aCount = this.getArgCount();

                // is this a binary expression ?
                if (3 == aCount) {
                    // the first argument is the operator symbol
                    final String sym = (String) getArg(0).execute(root, (ExecutionOptions)null);

                    // With three arguments, argument 0 is evaluated as the operator symbol. CONCAT
                    // always yields VARCHAR whatever the operand types.
                    if (OperatorType.fromSymbol(sym) == OperatorType.CONCAT) {
                        cType = java.sql.Types.VARCHAR;
                    } else {
                        // Any other operator takes the promotion of the two operand types.
                        cType = TypeRules.promote(getArg(1).describe(root).dataType,
                                getArg(2).describe(root).dataType);
                    }

                    // is this a unary expression ?
                } else if (1 == aCount) {
                    // A single argument passes its own type through. Any other count with no
                    // matching column leaves cType at its initial -99.
                    cType = getArg(0).describe(root).dataType;
                }
            }

            // get at local types
            final int[] size = ScriptProvider.sizes(cType, 0);

            // get a response
            this.cachedInfo = new ResponseInfo(cType, size[0], size[1], size[2]);
        }

        // save me a lot of work
        return this.cachedInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see FunctionNode#execute(RequestContext, ExecutionOptions)
     */
    @Override
    public Object execute(final RequestContext root, ExecutionOptions rowOpts) throws Exception {

        // just pass down
        final Object res = super.execute(root, rowOpts);

        // convert
        final ResponseInfo size = describe(root);

        // and convert
        return root.getConverter().convert(res, size.dataType, size.scale, null);
    }
}
