package NorriTix;

/**
 * The source a union's plan reads (UnionQuery): the rows of the union's queries as one derived
 * table, named after the table the union stands on (its alias, else its name), or "UNION"
 * without one.
 */
public class UnionSourceItem extends BaseNamedItem {
    private final TableRef table;

    public UnionSourceItem() {
        this(null);
    }

    public UnionSourceItem(TableRef table) {
        super(table == null ? "UNION" : StringUtils.isNullOrEmpty(table.getAlias()) ? table.getTableName() : table.getAlias(), null);
        this.table = table;
    }

    /**
     * True for the source's name, in any case.
     */
    @Override
    public boolean matches(String targetName) {
        return StringUtils.equalsIgnoreCase(getName(), targetName);
    }

    @Override
    public Object clone() {
        return new UnionSourceItem(table);
    }
}
