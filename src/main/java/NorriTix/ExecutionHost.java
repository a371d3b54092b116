package NorriTix;

import java.sql.PreparedStatement;

/**
 * A cache database statements write rows into in batches (StatementExecutor, UpsertStatement).
 */
public interface ExecutionHost {
    String getConnectionId();

    /**
     * The name in the database's quotes.
     */
    String quote(String name) throws Exception;

    PreparedStatement prepare(String sql) throws Exception;

    /**
     * A statement that writes a row of the columns into the table, replacing the row of the same
     * key; the table is made, or given the columns it lacks, first.
     */
    PreparedStatement prepareUpsert(TableRef table, ColumnInfo[] columns) throws Exception;

    /**
     * What statements on the database lock on while they run.
     */
    Object getLock();

    /**
     * A statement on the table starts: what it writes is kept back until it ends.
     */
    void beginStatement(TableRef table) throws Exception;

    /**
     * The statement on the table ends: what it wrote is kept.
     */
    void endStatement(TableRef table) throws Exception;

    /**
     * Binds the values to the statement's parameters in order.
     */
    void bindParameters(PreparedStatement statement, Object[] values) throws Exception;
}
