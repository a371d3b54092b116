package NorriTix;

/**
 * Sets a user variable: @name := value, or @name = value.
 */
public class UserVariableStatement extends BaseStatement {
    private String variable;
    private AbstractKeyParameter value;

    private UserVariableStatement() {
        super(null);
    }

    /**
     * Parses from the variable.
     */
    public UserVariableStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        variable = tks.next().text;
        if (!tks.accept(":=")) {
            tks.expect("=");
        }
        value = dialect.parseExpression(tks);
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(variable).append(" := ").append(value);
    }

    @Override
    public Object clone() {
        UserVariableStatement copy = new UserVariableStatement();
        copy.copyFrom(this);
        copy.variable = variable;
        copy.value = (AbstractKeyParameter) value.clone();
        return copy;
    }
}
