package NorriTix;

/**
 * UPDATE t SET column = value, ... [WHERE ...]. Each column set is an AliasedExpr whose parent
 * item is the value.
 */
public class ExistsSubquery extends BaseStatement {

    public ExistsSubquery(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * Parses from the UPDATE keyword.
     */
    public ExistsSubquery(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("UPDATE");
        setTable(dialect.parseTableName(tks));
        tks.expect("SET");
        do {
            String column = dialect.parseName(tks);
            tks.expect("=");
            columns.add(new AliasedExpr(null, column, null, dialect.parseExpression(tks)));
        } while (tks.accept(","));
        if (tks.accept("WHERE")) {
            criteria = dialect.parseCondition(tks);
        }
    }

    /**
     * The SELECT the rows of the UPDATE come from; this grammar's UPDATE takes none.
     */
    public KeyMaterial getSelectQuery() {
        return null;
    }

    @Override
    public OperationType getType() {
        return OperationType.UPDATE;
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            AliasedExpr set = (AliasedExpr) columns.get(i);
            out.append(i > 0 ? ", " : "").append(out.quote(set.getColumnName())).append(" = ").append(set.getParentItem());
        }
        if (criteria != null) {
            out.append(" WHERE ").append(criteria);
        }
    }

    @Override
    public Object clone() {
        ExistsSubquery copy = new ExistsSubquery(dialect);
        copy.copyFrom(this);
        return copy;
    }
}
