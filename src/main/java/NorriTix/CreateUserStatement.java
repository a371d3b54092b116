package NorriTix;

/**
 * CREATE USER [IF NOT EXISTS] account [IDENTIFIED BY 'password'], read from the word USER on.
 */
public class CreateUserStatement extends BaseStatement {
    Endpoint account;
    String password;
    boolean ifNotExists;

    private CreateUserStatement() {
        super(null);
    }

    public CreateUserStatement(AlterParser tks) throws Exception {
        super(null);
        tks.expect("USER");
        if (tks.accept("IF")) {
            tks.expect("NOT");
            tks.expect("EXISTS");
            ifNotExists = true;
        }
        CredentialsParser credentials = new CredentialsParser(tks);
        credentials.parse();
        account = credentials.getEndpoint();
        password = parseIdentifiedBy(tks);
    }

    /**
     * Reads [IDENTIFIED BY 'password'] and gives the password, or null.
     */
    static String parseIdentifiedBy(AlterParser tks) throws Exception {
        if (!tks.accept("IDENTIFIED")) {
            return null;
        }
        tks.expect("BY");
        if (tks.peek().type != TokenType.Str) {
            throw tks.error(Messages.get("Expected the password as a string."));
        }
        return tks.next().text;
    }

    @Override
    public Object clone() {
        CreateUserStatement copy = new CreateUserStatement();
        copy.copyFrom(this);
        copy.account = account;
        copy.password = password;
        copy.ifNotExists = ifNotExists;
        return copy;
    }
}
