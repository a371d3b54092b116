package NorriTix;

/**
 * A statement the rewriter takes as a source statement, as it takes CREATE TABLE and
 * InsertStatement. The parser makes none: its DELETE is InSubquery, whose table, criteria and
 * nested query the rewriter walks as a statement's parts.
 */
public abstract class DeleteStatement extends BaseStatement {
    protected DeleteStatement(SqlDialectBase dialect) {
        super(dialect);
    }
}
