package NorriTix;

/**
 * CREATE DATABASE|SCHEMA [IF NOT EXISTS] name [options], read from the word DATABASE on.
 */
public class CreateDatabaseStatement extends BaseStatement {
    String name;
    boolean ifNotExists;
    String options;

    private CreateDatabaseStatement() {
        super(null);
    }

    public CreateDatabaseStatement(AlterParser tks) throws Exception {
        super(null);
        tks.next();
        if (tks.accept("IF")) {
            tks.expect("NOT");
            tks.expect("EXISTS");
            ifNotExists = true;
        }
        name = ParameterCheck.readName(tks);
        options = ParameterCheck.readRest(tks);
    }

    @Override
    public Object clone() {
        CreateDatabaseStatement copy = new CreateDatabaseStatement();
        copy.copyFrom(this);
        copy.name = name;
        copy.ifNotExists = ifNotExists;
        copy.options = options;
        return copy;
    }
}
