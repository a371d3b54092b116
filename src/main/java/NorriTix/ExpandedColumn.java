package NorriTix;

/**
 * A column of a plan's source as * expands it (QueryPlanner.expandColumns): the column the source
 * gives, on the source's table, under the name given.
 */
public class ExpandedColumn extends AliasedExpr {
    private final QueryPlanner.TableNode node;
    private final ColumnInfo column;

    public ExpandedColumn(QueryPlanner.TableNode node, ColumnInfo column, String name) {
        super(node.getTable(), name);
        this.node = node;
        this.column = column;
    }

    /**
     * The column the source gives.
     */
    public ColumnInfo getColumn() {
        return column;
    }

    @Override
    public Object clone() {
        ExpandedColumn copy = new ExpandedColumn(node, column, getName());
        copy.copyFrom(this);
        return copy;
    }
}
