package NorriTix;

/**
 * REVOKE privileges ON object FROM accounts, read after the word REVOKE.
 */
public class RevokeStatement extends BaseStatement {
    private ColumnDefList<String> privileges = new ColumnDefList<String>();
    private String object;
    private ColumnDefList<Endpoint> accounts = new ColumnDefList<Endpoint>();

    private RevokeStatement() {
        super(null);
    }

    public RevokeStatement(AlterParser tks) throws Exception {
        super(null);
        object = GrantStatement.parsePrivileges(tks, privileges);
        tks.expect("FROM");
        GrantStatement.parseAccounts(tks, accounts);
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("REVOKE ").append(String.join(", ", privileges)).append(" ON ").append(object).append(" FROM ");
        for (int i = 0; i < accounts.size(); i++) {
            out.append(i > 0 ? ", " : "").append(accounts.get(i).toString());
        }
    }

    @Override
    public Object clone() {
        RevokeStatement copy = new RevokeStatement();
        copy.copyFrom(this);
        copy.privileges = privileges;
        copy.object = object;
        copy.accounts = accounts;
        return copy;
    }
}
