package NorriTix;

/**
 * ALTER USER [IF EXISTS] account [IDENTIFIED BY 'password'], or ALTER DATABASE name [options],
 * read from the word USER or DATABASE on.
 */
public class AlterUserStatement extends BaseStatement {
    String objectType;
    Endpoint account;
    String name;
    String password;
    boolean ifExists;
    String options;

    private AlterUserStatement() {
        super(null);
    }

    public AlterUserStatement(AlterParser tks) throws Exception {
        super(null);
        objectType = tks.next().text.toUpperCase();
        if (objectType.equals("USER")) {
            if (tks.accept("IF")) {
                tks.expect("EXISTS");
                ifExists = true;
            }
            CredentialsParser credentials = new CredentialsParser(tks);
            credentials.parse();
            account = credentials.getEndpoint();
            password = CreateUserStatement.parseIdentifiedBy(tks);
        } else {
            name = ParameterCheck.readName(tks);
        }
        options = ParameterCheck.readRest(tks);
    }

    @Override
    public Object clone() {
        AlterUserStatement copy = new AlterUserStatement();
        copy.copyFrom(this);
        copy.objectType = objectType;
        copy.account = account;
        copy.name = name;
        copy.password = password;
        copy.ifExists = ifExists;
        copy.options = options;
        return copy;
    }
}
