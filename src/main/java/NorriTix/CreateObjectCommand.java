package NorriTix;

/**
 * CREATE of an object other than a table, which the local cache runs as it is written.
 */
public abstract class CreateObjectCommand extends BaseStatement {
    protected CreateObjectCommand(SqlDialectBase dialect) {
        super(dialect);
    }
}
