/*
 * Query rewrite stage that restricts the query to one table. It first runs an
 * InformationSchemaFilter pass over the statement, and only when that pass reports complete does
 * TableSchemaFilter add TABLE_NAME and TABLE_SCHEMA equality conditions. The request is then
 * passed to the parent stage, if any, so stages run as a chain. A failure in this stage is only
 * logged, and the chain continues.
 */
package NorriTix;

final class TableFilterStage extends AbstractNodeVisitor {

    public TableFilterStage(AbstractNodeVisitor prev) {
        super(prev);
    }

    @Override
    public QueryRequest rewrite(QueryRequest sr) {
        InformationSchemaFilter c = new InformationSchemaFilter();
        try {

        sr.getStatement().accept(c);
        if (c.isComplete()) {
            //rewrite the statement.
            TableSchemaFilter ref = new TableSchemaFilter(c.getTableName(), c.getSchemaName(), c.getTable());
            ref.rewriteRequest(sr);
        }

        } catch(Exception e) {
        	// Errors are logged, when a root exists, rather than rethrown, so the parent stage
        	// still receives the request.
        	if (root!=null) root.log(2,label,StringUtils.describe(e));
        }

        if (parent != null) {
            return parent.rewrite(sr);
        } else {
            return sr;
        }
    }

    class TableSchemaFilter extends SqlQueryRewriter {
        private final AlgorithmParams tableNameExpr;
        private final AlgorithmParams tableSchemaExpr;
        private final TableRef tableRef;

        public TableSchemaFilter(AlgorithmParams tableName, AlgorithmParams schema, TableRef ref) {
            this.tableNameExpr = tableName;
            this.tableSchemaExpr = schema;
            this.tableRef = ref;

        }

        @Override
        protected SelectListSource rewriteSelect(SelectListSource select) throws Exception {
            // When the FROM clause has a join statement, that statement gets unqualified
            // TABLE_NAME = name AND TABLE_SCHEMA = schema conditions.
            SelectStatement def = select.getFrom().getJoin();
            if(def != null) {
                CompositeCondition cond = new CompositeCondition(
                        new ComparisonCondition(new AliasedExpr("TABLE_NAME"), ComparisonOperator.EQUAL,
                                new ColumnRef(tableNameExpr)), LogicalOperator.And,
                        new ComparisonCondition(new AliasedExpr("TABLE_SCHEMA"), ComparisonOperator.EQUAL,
                                new ColumnRef(tableSchemaExpr)));
                def.addCondition(cond);
            }

            CompositeCondition c2 = new CompositeCondition(
                    new ComparisonCondition(new AliasedExpr(new TableRef(tableRef.getAlias()), "TABLE_NAME"),
                    ComparisonOperator.EQUAL, new ColumnRef(tableNameExpr)),
                    LogicalOperator.And,
                    new ComparisonCondition(new AliasedExpr(new TableRef(tableRef.getAlias()), "TABLE_SCHEMA"),
                    ComparisonOperator.EQUAL, new ColumnRef(tableSchemaExpr)));

            // An existing WHERE is kept and placed first: WHERE x becomes x AND alias.TABLE_NAME =
            // name AND alias.TABLE_SCHEMA = schema, with alias taken from the table reference.
            if(select.getWhere() != null) {
                c2 = new CompositeCondition(select.getWhere(), LogicalOperator.And, c2);
            }

            return new SelectListSource(select.getColumns(), select.getFrom(), c2);
        }

        @Override
        protected Condition rewriteCondition(Condition c) throws Exception {

            return super.rewriteCondition(c);
        }
    }
}
