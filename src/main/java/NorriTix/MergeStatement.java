package NorriTix;

/**
 * A MERGE, which the rewriter takes as a source statement, as it takes CREATE TABLE and
 * InsertStatement. The parser takes no MERGE, so it makes none.
 */
public abstract class MergeStatement extends BaseStatement {
    protected MergeStatement(SqlDialectBase dialect) {
        super(dialect);
    }
}
