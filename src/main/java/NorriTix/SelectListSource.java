package NorriTix;

import java.util.List;

/**
 * A SELECT: its select list, its FROM sources, WHERE, GROUP BY and HAVING. Sources written apart
 * with commas are kept apart; a source joined to another hangs on it.
 */
public class SelectListSource extends KeyMaterial {
    private boolean distinct;
    private ColumnDefList<TableRef> tables = new ColumnDefList<TableRef>();
    private ColumnDefList<AbstractKeyParameter> groupBy = new ColumnDefList<AbstractKeyParameter>();
    private boolean groupByMode;
    private Condition having;

    public SelectListSource(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * A select of the columns from the source, filtered by the WHERE condition (null for none).
     */
    public SelectListSource(ColumnDefList columns, TableRef from, Condition where) {
        super(null);
        setColumns(columns);
        setFrom(from);
        setWhere(where);
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * The FROM sources, as written apart by commas.
     */
    public ColumnDefList<TableRef> getTables() {
        return tables;
    }

    public void setTables(ColumnDefList<TableRef> tables) {
        this.tables = tables;
    }

    /**
     * The first FROM source, with the sources joined to it; null without FROM.
     */
    public TableRef getFrom() {
        return tables.size() > 0 ? tables.get(0) : null;
    }

    /**
     * Puts the first FROM source in place, or clears the FROM clause with null.
     */
    public void setFrom(TableRef from) {
        if (from == null) {
            tables.clear();
        } else if (tables.size() > 0) {
            tables.set(0, from);
        } else {
            tables.add(from);
        }
    }

    @Override
    public TableRef getTable() {
        return getFrom();
    }

    @Override
    public void setTable(TableRef table) {
        setFrom(table);
    }

    @Override
    public String getTableName() {
        TableRef from = getFrom();
        return from == null ? null : from.getTableName();
    }

    /**
     * The columns of the select list that are named.
     */
    public BaseNamedItem[] getItems() {
        java.util.ArrayList<BaseNamedItem> items = new java.util.ArrayList<BaseNamedItem>();
        if (getColumns() != null) {
            for (Object c : getColumns()) {
                if (c instanceof BaseNamedItem) {
                    items.add((BaseNamedItem) c);
                }
            }
        }
        return items.toArray(new BaseNamedItem[0]);
    }

    /**
     * The joins hanging on the first FROM source, in order.
     */
    public ColumnDefList<SelectStatement> getJoins() {
        ColumnDefList<SelectStatement> joins = new ColumnDefList<SelectStatement>();
        for (TableRef t = getFrom(); t != null && t.hasJoin(); t = t.getJoin().getTable()) {
            joins.add(t.getJoin());
        }
        return joins;
    }

    /**
     * Hangs the given joins on the first FROM source in place of the ones it has.
     */
    public void setJoins(ColumnDefList<SelectStatement> joins) {
        TableRef from = getFrom();
        if (from == null) {
            return;
        }
        SelectStatement next = null;
        for (int i = joins.size() - 1; i >= 0; i--) {
            SelectStatement j = joins.get(i);
            next = new SelectStatement(j.getJoinType(), j.getTable().withJoin(next), j.getCondition(), j.getUsing(),
                    j.isNatural());
        }
        setFrom(from.withJoin(next));
    }

    public Condition getWhere() {
        return criteria;
    }

    public void setWhere(Condition where) {
        this.criteria = where;
    }

    public ColumnDefList<AbstractKeyParameter> getGroupBy() {
        return groupBy;
    }

    /**
     * mode is set for GROUP BY ... WITH ROLLUP.
     */
    public void setGroupBy(ColumnDefList<AbstractKeyParameter> groupBy, boolean mode) {
        this.groupBy = groupBy;
        this.groupByMode = mode;
    }

    public boolean getGroupByMode() {
        return groupByMode;
    }

    public Condition getHaving() {
        return having;
    }

    public void setHaving(Condition having) {
        this.having = having;
    }

    /**
     * True when a column that no source holds, or that two sources hold, is an error: that is
     * unless a source is a table-valued function, whose columns are known only when it runs.
     */
    public boolean isStrict() {
        for (TableRef from : tables) {
            for (TableRef t = from; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
                if (t.getFunction() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
        for (TableRef t : tables) {
            visitor.visit(t);
        }
        for (Object item : columns) {
            ((AbstractKeyParameter) item).accept(visitor);
        }
        if (criteria != null) {
            criteria.accept(visitor);
        }
        if (having != null) {
            having.accept(visitor);
        }
    }

    @Override
    protected void collectNested(List<KeyMaterial> out) {
        for (Object item : columns) {
            collectNested(item, out);
        }
        for (TableRef t : tables) {
            collectNested(t, out);
        }
        collectNested(criteria, out);
        for (AbstractKeyParameter g : groupBy) {
            collectNested(g, out);
        }
        collectNested(having, out);
        for (SelectItem item : orderBy) {
            collectNested(item.getExpression(), out);
        }
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.writeSelect(this);
    }

    @Override
    public Object clone() {
        SelectListSource copy = new SelectListSource(dialect);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        SelectListSource s = (SelectListSource) source;
        this.distinct = s.distinct;
        this.tables = (ColumnDefList<TableRef>) s.tables.clone();
        this.groupBy = (ColumnDefList<AbstractKeyParameter>) s.groupBy.clone();
        this.groupByMode = s.groupByMode;
        this.having = s.having;
    }
}
