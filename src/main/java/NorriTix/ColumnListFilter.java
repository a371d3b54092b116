/*
 * Filters the column list of the outermost COLUMNS clause. When includeGenerated is false, every
 * NamedExpression item is dropped. If nothing survives, or the list was empty to begin with, one
 * fallback column is added where one can be found, chosen from the statement's table through the
 * schema provider. Lists where nothing was removed come back unchanged.
 */
package NorriTix;

/**
 * Helper class to filter generated columns from column list when
 * `SELECT *` expanded.
 */
final class ColumnListFilter extends SqlQueryRewriter {
    private SchemaProvider columnProvider;
    private boolean includeGenerated;
    private QueryRequest context;

    public ColumnListFilter(QueryRequest baseContext, boolean includeGenerated, SchemaProvider columnProvider) {
        context = baseContext;
        this.includeGenerated = includeGenerated;
        this.columnProvider = columnProvider;
    }

    @Override
    protected <T> ColumnDefList<T> rewriteItems(ColumnDefList<T> list) throws Exception {
        // Items of any other clause pass through untouched.
        if (clauseKind != ClauseType.COLUMNS)
            return list;

        // Skip nested clauses
        if (!contextStack.empty() && contextStack.peek().clauseType != ClauseType.NONE)
            return list;

        boolean anyRemoved = false;

        ColumnDefList<T> result = new ColumnDefList<T>();
        for(T x : list) {

            if (x instanceof NamedExpression) {
                //item was expanded from '*' item
                if (!includeGenerated) {
                    anyRemoved = true;
                    continue;
                }
            }
            result.add(x);
        }
        // An empty incoming list also takes the fallback path, even with includeGenerated true.
        if (anyRemoved || list.size() == 0) {
            // If any non-generated item survived, no fallback is added.
            if (result.size() > 0)
                return result;
            //add a fallback column
            TableRef source = context.getStatement().getTable();

            // Without a provider, the fallback is the constant 1 under the name COLUMN0.
            if (columnProvider == null) {
                //fallback logic -- insert '1' if no columns available
                result.add( (T) new NamedExpression("COLUMN0", new ColumnRef(DataType.NUMBER, "1")));
                return result;
            }

            // With a provider but no table, the empty list is returned as it is.
            if( null == source) {
                return result;
            }

            ColumnInfo[] columns = columnProvider.getColumns(source.getCatalog(), source.getSchema(), source.getTableName());

            BaseNamedItem item = null;
            //find some signed number column
            for(ColumnInfo c : columns) {
                if (c.isSigned()){
                    // Prefers the first signed column; its remarks value is passed as both name
                    // arguments.
                    item = new AliasedExpr(source, c.getRemarks(), c.getRemarks());

                    break;
                }
            }
            if (item == null) {
                // With no signed column, falls back to the first column; with no columns at all,
                // to the constant 1.
                if (columns.length > 0) {
                    item = new AliasedExpr(source, columns[0].getRemarks(), columns[0].getRemarks());
                }
                else {
                    //no columns selected -- return constant value
                    item = new NamedExpression("COLUMN0", new ColumnRef(DataType.NUMBER, "1"));
                }
            }
            result.add((T) item);
            return result;
        }

        // Returns the original list instance, not the copy.
        return list;

    }
}
