package NorriTix;

import java.util.List;

/**
 * Turns the tests x IN (SELECT y FROM b ...) that WHERE joins by AND into semi joins, and x NOT IN
 * (...) into anti joins, hung on the end of the FROM chain: SELECT x FROM a WHERE a.id IN (SELECT
 * a_id FROM b WHERE y > 1) becomes SELECT x FROM a LEFT SEMI JOIN b ON b.y > 1 AND a.id = b.a_id.
 * As NOT IN is not true when x or a value of the subquery is NULL, the anti join matches those too:
 * ON x = b.y OR x IS NULL OR b.y IS NULL. A test stays where the tree cannot hold it as a join:
 * see source and canJoin; and where a column written without its table cannot be told apart.
 */
final class SemiAntiJoinINRule extends NormalizingRule {
    public SemiAntiJoinINRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.SemiAntiJoinIN, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        if (node instanceof UnionQuery2) {
            apply(((UnionQuery2) node).getLeft());
            apply(((UnionQuery2) node).getRight());
            return;
        }
        if (!(node instanceof SelectListSource)) {
            return;
        }
        SelectListSource select = (SelectListSource) node;
        ColumnDefList<AbstractKeyParameter> parts = new ColumnDefList<AbstractKeyParameter>();
        ColumnDefList<AbstractKeyParameter> kept = new ColumnDefList<AbstractKeyParameter>();
        MinimizeCriteriaRule.split(select.getWhere(), LogicalOperator.And, parts);
        // Columns of x written without a table belong to the FROM only when it is one source.
        TableRef from = select.getTables().size() == 1 && !select.getFrom().hasJoin() ? select.getFrom() : null;
        try {
            for (AbstractKeyParameter part : parts) {
                if (!(part instanceof BetweenCondition && ((BetweenCondition) part).getOperator().equals("IN")
                        && toJoin(select, from, (BetweenCondition) part))) {
                    kept.add(part);
                }
            }
        } catch (Exception e) {
            errors.add(e);
            return;
        }
        if (kept.size() < parts.size()) {
            select.setWhere(MinimizeCriteriaRule.join(kept, LogicalOperator.And));
        }
    }

    private boolean toJoin(SelectListSource select, TableRef from, BetweenCondition in) throws Exception {
        KeyMaterial query = in.getQuery();
        TableRef inner = source(query);
        if (inner == null || !canJoin(select, inner) || query.getColumns().size() != 1
                || !EquiInnerJoinRule.isColumn((AbstractKeyParameter) query.getColumns().get(0))) {
            return false;
        }
        AbstractKeyParameter column = qualify((AbstractKeyParameter) query.getColumns().get(0), inner, inner.getAlias(), source);
        AbstractKeyParameter value = qualify(in.getExpression(), from, from == null ? null : from.getAlias(), source);
        Condition where = (Condition) qualify(query.getCriteria(), inner, inner.getAlias(), source);
        if (column == null || value == null || where == null && query.getCriteria() != null) {
            return false;
        }
        Condition on = new ComparisonCondition(value, ComparisonOperator.EQUAL, column);
        if (in.isNegated()) {
            on = new CompositeCondition(new CompositeCondition(on, LogicalOperator.Or,
                    new ComparisonCondition((AbstractKeyParameter) value.clone(), ComparisonOperator.IS, new ColumnRef(AlgorithmParams.nullValue()))),
                    LogicalOperator.Or,
                    new ComparisonCondition((AbstractKeyParameter) column.clone(), ComparisonOperator.IS, new ColumnRef(AlgorithmParams.nullValue())));
        }
        on = where == null ? on : new CompositeCondition(where, LogicalOperator.And, on);
        select.setFrom(JoinFactory.createJoin(select.getFrom(), inner, in.isNegated() ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI, on, null, false));
        return true;
    }

    /**
     * The one table a subquery reads, when it can be joined in its place: a SELECT from one table
     * with no join, without GROUP BY, HAVING, ORDER BY, LIMIT or OFFSET, whose WHERE holds no
     * subquery. Null for any other query.
     */
    static TableRef source(KeyMaterial query) {
        if (!(query instanceof SelectListSource)) {
            return null;
        }
        SelectListSource s = (SelectListSource) query;
        if (s.getTables().size() != 1 || s.getGroupBy().size() > 0 || s.getHaving() != null || s.getOrderBy().size() > 0
                || s.getLimit() != null || s.getOffset() != null || !s.getFrom().isTable() || s.getFrom().hasJoin()) {
            return null;
        }
        ColumnDefList<KeyMaterial> nested = new ColumnDefList<KeyMaterial>();
        BaseStatement.collectNested(s.getWhere(), nested);
        return nested.isEmpty() ? s.getFrom() : null;
    }

    /**
     * True when a source can be joined to the select: its FROM is one chain with no comma in it, as
     * a join binds only the source before the comma, and no source in it goes by the source's alias.
     */
    static boolean canJoin(SelectListSource select, TableRef source) {
        if (select.getTables().size() != 1) {
            return false;
        }
        for (TableRef t : DataTypeMapper.getTables(select, new BooleanTableFilter(false))) {
            if (StringUtils.equalsIgnoreCase(t.getAlias(), source.getAlias()) || t.hasJoin() && t.getJoin().getJoinType() == JoinType.COMMA) {
                return false;
            }
        }
        return true;
    }

    /**
     * The expression with its columns of from qualified by alias: those written without a table,
     * and those written with the alias of from. Null when a column is written without a table and
     * from or alias is null, or the schema tells that from has no column of that name.
     */
    static AbstractKeyParameter qualify(AbstractKeyParameter e, final TableRef from, final String alias, final SchemaProvider schema)
            throws Exception {
        final boolean[] failed = { false };
        AbstractKeyParameter result = new SqlQueryRewriter() {
            private ColumnInfo[] columns;

            AbstractKeyParameter qualify(AbstractKeyParameter e) throws Exception {
                return rewriteExpression(e);
            }

            @Override
            protected BaseNamedItem rewriteFunction(BaseNamedItem node) throws Exception {
                if (!(node instanceof AliasedExpr) || node.getParentItem() != null) {
                    return super.rewriteFunction(node);
                }
                TableRef parent = node.getParent();
                if (parent != null) {
                    boolean rename = from != null && StringUtils.equalsIgnoreCase(parent.getAlias(), from.getAlias())
                            && !parent.getAlias().equals(alias);
                    return rename ? new AliasedExpr(new TableRef(alias), node.getName(), node.getAlias()) : node;
                }
                if (from == null || alias == null || !hasColumn(node.getName())) {
                    failed[0] = true;
                    return node;
                }
                return new AliasedExpr(new TableRef(alias), node.getName(), node.getAlias());
            }

            private boolean hasColumn(String name) throws Exception {
                if (schema == null || !from.isTable()) {
                    return true;
                }
                if (columns == null) {
                    columns = schema.getColumns(from.getCatalog(), from.getSchema(), from.getTableName());
                }
                for (ColumnInfo c : columns) {
                    if (StringUtils.equalsIgnoreCase(c.getRemarks(), name)) {
                        return true;
                    }
                }
                return columns.length == 0;
            }
        }.qualify(e);
        return failed[0] ? null : result;
    }
}
