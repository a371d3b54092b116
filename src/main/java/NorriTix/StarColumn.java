package NorriTix;

/**
 * A * in a select list, or t.* when qualified by a table.
 */
public class StarColumn extends BaseNamedItem {
    private final TableRef parent;

    public StarColumn() {
        this(null);
    }

    public StarColumn(TableRef parent) {
        super("*", null);
        this.parent = parent;
    }

    @Override
    public TableRef getParent() {
        return parent;
    }

    @Override
    public boolean matches(String targetName) {
        return false;
    }

    @Override
    public Object clone() {
        return new StarColumn(parent);
    }
}
