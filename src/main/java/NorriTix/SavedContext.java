package NorriTix;

/**
 * The statement and clause a rewriter was in when it went into a nested statement.
 */
public class SavedContext {
    public final BaseStatement statement;
    public final ClauseType clauseType;

    public SavedContext(BaseStatement statement, ClauseType clauseType) {
        this.statement = statement;
        this.clauseType = clauseType;
    }
}
