package NorriTix;

/**
 * HELP 'topic'.
 */
public class HelpStatement extends BaseStatement {
    private String topic;

    private HelpStatement() {
        super(null);
    }

    /**
     * Parses from the HELP keyword.
     */
    public HelpStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("HELP");
        topic = ParameterCheck.readNameOrString(tks);
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("HELP '").append(out.getDialect().escapeQuoted(topic, "'", "'")).append("'");
    }

    @Override
    public Object clone() {
        HelpStatement copy = new HelpStatement();
        copy.copyFrom(this);
        copy.topic = topic;
        return copy;
    }
}
