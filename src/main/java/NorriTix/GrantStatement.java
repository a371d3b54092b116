package NorriTix;

/**
 * GRANT privileges ON object TO accounts [WITH GRANT OPTION], read after the word GRANT.
 */
public class GrantStatement extends BaseStatement {
    private ColumnDefList<String> privileges = new ColumnDefList<String>();
    private String object;
    private ColumnDefList<Endpoint> accounts = new ColumnDefList<Endpoint>();
    private boolean grantOption;

    private GrantStatement() {
        super(null);
    }

    public GrantStatement(AlterParser tks) throws Exception {
        super(null);
        object = parsePrivileges(tks, privileges);
        tks.expect("TO");
        parseAccounts(tks, accounts);
        if (tks.accept("WITH")) {
            tks.expect("GRANT");
            tks.expect("OPTION");
            grantOption = true;
        }
    }

    /**
     * Reads privilege [, privilege] ON object into the list and gives the object as written.
     */
    static String parsePrivileges(AlterParser tks, ColumnDefList<String> privileges) throws Exception {
        StringBuilder privilege = new StringBuilder();
        while (!tks.peek().matches("ON")) {
            KeywordToken tk = tks.next();
            if (tk.isEnd()) {
                throw tks.error(Messages.get("Expected ON."));
            }
            if (tk.type == TokenType.Comma) {
                privileges.add(privilege.toString());
                privilege.setLength(0);
            } else {
                privilege.append(privilege.length() > 0 && tk.type != TokenType.Open && tk.type != TokenType.Close
                        && privilege.charAt(privilege.length() - 1) != '(' ? " " : "").append(tk.text.toUpperCase());
            }
        }
        if (privilege.length() == 0) {
            throw tks.error(Messages.get("Expected a privilege."));
        }
        privileges.add(privilege.toString());
        tks.expect("ON");
        int start = tks.getPosition();
        while (!tks.isAtEnd() && !tks.peek().matches("TO") && !tks.peek().matches("FROM")) {
            tks.next();
        }
        return tks.getSql().substring(start, tks.getPosition()).trim();
    }

    static void parseAccounts(AlterParser tks, ColumnDefList<Endpoint> accounts) throws Exception {
        do {
            CredentialsParser credentials = new CredentialsParser(tks);
            credentials.parse();
            accounts.add(credentials.getEndpoint());
        } while (tks.accept(","));
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("GRANT ").append(String.join(", ", privileges)).append(" ON ").append(object).append(" TO ");
        for (int i = 0; i < accounts.size(); i++) {
            out.append(i > 0 ? ", " : "").append(accounts.get(i).toString());
        }
        if (grantOption) {
            out.append(" WITH GRANT OPTION");
        }
    }

    @Override
    public Object clone() {
        GrantStatement copy = new GrantStatement();
        copy.copyFrom(this);
        copy.privileges = privileges;
        copy.object = object;
        copy.accounts = accounts;
        copy.grantOption = grantOption;
        return copy;
    }
}
