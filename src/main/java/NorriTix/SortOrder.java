package NorriTix;

/**
 * The accessors of a statement over rows an aggregate projection has already grouped, ordered and
 * paged: an aggregate or any other function call is read from the projected column of its label.
 */
public class SortOrder extends AccessorFactory {
    @Override
    public ResourceProvider getProvider(BaseNamedItem item) throws Exception {
        if (item instanceof FunctionCall) {
            return new ProjectedValue(item);
        }
        return super.getProvider(item);
    }

    /**
     * The value of the projected column the item's label names.
     */
    static class ProjectedValue extends ExpressionValue {
        private final BaseNamedItem item;

        ProjectedValue(BaseNamedItem item) {
            super(item);
            this.item = item;
        }

        private int ordinal(RequestContext context) throws Exception {
            ColumnInfo column = new ColumnLabels(context.getColumns()).resolve(null, item);
            if (column == null) {
                throw new rssbus.RSBException("Query", "The column [" + QueryConnector.labelOf(item) + "] is not in the result.");
            }
            return java.util.Arrays.asList(context.getColumns()).indexOf(column);
        }

        @Override
        public Object execute(RequestContext req, ExecutionOptions row) throws Exception {
            return row.getObject(ordinal(req));
        }

        @Override
        public ResponseInfo describe(RequestContext context) throws Exception {
            ColumnInfo c = context.getColumns()[ordinal(context)];
            return new ResponseInfo(c.getDataType(), c.getDecimalDigits(), c.getPrecision(), c.getNullable());
        }
    }
}
