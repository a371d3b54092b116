package NorriTix;

import java.util.List;

/**
 * Two queries joined by UNION, or UNION ALL when all is set.
 */
public class UnionQuery2 extends KeyMaterial {
    private KeyMaterial left;
    private KeyMaterial right;
    private boolean all;

    public UnionQuery2(SqlDialectBase dialect, KeyMaterial left, KeyMaterial right, boolean all) {
        super(dialect);
        this.left = left;
        this.right = right;
        this.all = all;
    }

    public KeyMaterial getLeft() {
        return left;
    }

    public KeyMaterial getRight() {
        return right;
    }

    public boolean isAll() {
        return all;
    }

    /**
     * The columns of a union are those of its first query.
     */
    @Override
    public ColumnDefList getColumns() {
        return left.getColumns();
    }

    @Override
    public void setColumns(ColumnDefList columns) {
        left.setColumns(columns);
    }

    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
        left.accept(visitor);
        right.accept(visitor);
    }

    @Override
    protected void collectNested(List<KeyMaterial> out) {
        left.collectNested(out);
        right.collectNested(out);
        for (SelectItem item : orderBy) {
            collectNested(item.getExpression(), out);
        }
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.writeUnion(this);
    }

    @Override
    public Object clone() {
        UnionQuery2 copy = new UnionQuery2(dialect, (KeyMaterial) left.clone(), (KeyMaterial) right.clone(), all);
        copy.copyFrom(this);
        return copy;
    }
}
