package NorriTix;

/**
 * An INSERT into the statement's table built from options rather than parsed: the rows come from a
 * SubQuerySource, or are the items of its options.
 */
public class InsertStatement extends BaseStatement {
    private AbstractRequestOptions options;

    public InsertStatement(SqlDialectBase dialect) {
        super(dialect);
    }

    public AbstractRequestOptions getOptions() {
        return options;
    }

    public void setSource(AbstractRequestOptions options) {
        this.options = options;
    }

    /**
     * A rename (its source's table the new name, RENAME_TABLE) as ALTER TABLE t RENAME TO name.
     */
    @Override
    public void serialize(SqlBuilder out) throws Exception {
        if (options instanceof SubQuerySource && options.getSource() == TableAlterType.RENAME_TABLE) {
            out.append("ALTER TABLE ").append(table).append(" RENAME TO ").append(((SubQuerySource) options).getTable());
        } else {
            super.serialize(out);
        }
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(dialect);
        copy.copyFrom(this);
        copy.options = options;
        return copy;
    }
}
