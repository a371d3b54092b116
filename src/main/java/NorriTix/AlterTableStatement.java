package NorriTix;

/**
 * ALTER TABLE t followed by one action, which the dialect parses and writes.
 */
public class AlterTableStatement extends BaseStatement {
    private DdlAction action;

    private AlterTableStatement(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * Parses from the ALTER keyword.
     */
    public AlterTableStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("ALTER");
        tks.expect("TABLE");
        setTable(dialect.parseTableName(tks));
        action = dialect.parseAlterAction(tks);
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("ALTER TABLE ").append(table).append(out.getDialect().formatAlterAction(action));
    }

    @Override
    public Object clone() {
        AlterTableStatement copy = new AlterTableStatement(dialect);
        copy.copyFrom(this);
        copy.action = action;
        return copy;
    }
}
