package NorriTix;

import java.util.List;

/**
 * A query: a SELECT or a UNION of queries, with its ORDER BY, LIMIT and OFFSET.
 */
public abstract class KeyMaterial extends BaseStatement {
    protected ColumnDefList<SelectItem> orderBy = new ColumnDefList<SelectItem>();
    protected AbstractKeyParameter limit;
    protected AbstractKeyParameter offset;
    private boolean nested;

    protected KeyMaterial(SqlDialectBase dialect) {
        super(dialect);
    }

    public ColumnDefList<SelectItem> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(ColumnDefList<SelectItem> orderBy) {
        this.orderBy = orderBy;
    }

    public AbstractKeyParameter getLimit() {
        return limit;
    }

    public void setLimit(AbstractKeyParameter limit) {
        this.limit = limit;
    }

    /**
     * The LIMIT when it is a constant, else 0.
     */
    public int getKeysetLimit() {
        return constant(limit);
    }

    /**
     * The OFFSET when it is a constant, else 0.
     */
    public int getKeysetCursor() {
        return constant(offset);
    }

    private static int constant(AbstractKeyParameter value) {
        return value instanceof ColumnRef && ((ColumnRef) value).isConstant() ? StringUtils.toInt(value.toString(), 0) : 0;
    }

    public AbstractKeyParameter getOffset() {
        return offset;
    }

    public void setOffset(AbstractKeyParameter offset) {
        this.offset = offset;
    }

    /**
     * True when the select list holds a * or t.*.
     */
    public boolean hasStarColumns() {
        for (Object item : getColumns()) {
            if (item instanceof StarColumn) {
                return true;
            }
        }
        return false;
    }

    /**
     * The named items of the select list (columns, with their aliases).
     */
    public BaseNamedItem[] getAttributes() {
        java.util.ArrayList<BaseNamedItem> res = new java.util.ArrayList<BaseNamedItem>();
        for (Object item : getColumns()) {
            if (item instanceof BaseNamedItem) {
                res.add((BaseNamedItem) item);
            }
        }
        return res.toArray(new BaseNamedItem[0]);
    }

    /**
     * True for a query written in parentheses.
     */
    public boolean isNested() {
        return nested;
    }

    void setNested(boolean nested) {
        this.nested = nested;
    }

    @Override
    public OperationType getType() {
        return OperationType.SELECT;
    }

    @Override
    protected void collectNested(List<KeyMaterial> out) {
        super.collectNested(out);
        for (SelectItem item : orderBy) {
            collectNested(item.getExpression(), out);
        }
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        KeyMaterial q = (KeyMaterial) source;
        this.orderBy = (ColumnDefList<SelectItem>) q.orderBy.clone();
        this.limit = q.limit;
        this.offset = q.offset;
        this.nested = q.nested;
    }
}
