package NorriTix;

/**
 * The GETDELETED part of a CACHE statement: the query whose rows are those the source has
 * deleted, which CacheStatement.getDeleted removes from the cached table.
 */
public class DeletedStatement extends BaseStatement {
    private final KeyMaterial query;

    public DeletedStatement(SqlDialectBase dialect, KeyMaterial query) {
        super(dialect);
        this.query = query;
        if (query != null) {
            setTable(query.getTable());
        }
    }

    /**
     * Written as its query, which the source runs.
     */
    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(query);
    }

    @Override
    public Object clone() {
        DeletedStatement copy = new DeletedStatement(dialect, query == null ? null : (KeyMaterial) query.clone());
        copy.copyFrom(this);
        return copy;
    }
}
