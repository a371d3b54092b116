package NorriTix;

/**
 * Receives the parts of a query whose metadata a command gathers: the statement, each table
 * with its columns, each source table, and the end of the query.
 */
public interface QueryVisitor {
    void visitStatement(ItemKey query) throws Exception;

    void visitTable(TableRef table, ColumnInfo[] columns) throws Exception;

    void visitSource(TableRef table) throws Exception;

    void finish() throws Exception;
}
