package NorriTix;

/**
 * CREATE TABLE [IF NOT EXISTS] t (column definitions). The columns are ColumnDef2 items.
 */
public class CreateTableCommand extends BaseStatement {
    private boolean ifNotExists;

    public CreateTableCommand(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * Parses from the CREATE keyword.
     */
    public CreateTableCommand(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("CREATE");
        tks.expect("TABLE");
        if (tks.accept("IF")) {
            tks.expect("NOT");
            tks.expect("EXISTS");
            ifNotExists = true;
        }
        setTable(dialect.parseTableName(tks));
        tks.expect("(");
        do {
            columns.add(dialect.parseColumnDefinition(tks));
        } while (tks.accept(","));
        tks.expect(")");
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(ifNotExists ? "CREATE TABLE IF NOT EXISTS " : "CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            out.append(i > 0 ? ", " : "").append(SqlFormatter.formatColumn((ColumnDef2) columns.get(i), out.getSqlType()).substring(1));
        }
        out.append(")");
    }

    @Override
    public Object clone() {
        CreateTableCommand copy = new CreateTableCommand(dialect);
        copy.copyFrom(this);
        copy.ifNotExists = ifNotExists;
        return copy;
    }
}
