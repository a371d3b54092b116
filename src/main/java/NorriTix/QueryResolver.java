package NorriTix;

/**
 * Resolves a query: to the database it runs in (the daemon's DatabaseResolver), and the local
 * views it reads to the queries they stand for.
 */
public interface QueryResolver {
    /**
     * The database the request runs in.
     */
    Database resolve(QueryRequest request) throws Exception;

    /**
     * Whether the query reads a local view of the command's connection.
     */
    static boolean isResolvable(SelectListSource select, AbstractRowSource command) throws Exception {
        for (TableRef t : select.getTables()) {
            if (t.isTable() && command.getSettings().getViews().rewriteNestedQuery(t, true) != t) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the request whose local views are subqueries of their queries.
     */
    static QueryRequest resolve(QueryRequest request, AbstractRowSource command) throws Exception {
        QueryRequest copy = (QueryRequest) request.clone();
        SelectListSource select = copy.getSelect();
        ColumnDefList<TableRef> tables = select.getTables();
        for (int i = 0; i < tables.size(); i++) {
            TableRef t = tables.get(i);
            if (t.isTable()) {
                tables.set(i, command.getSettings().getViews().rewriteNestedQuery(t, true));
            }
        }
        return copy;
    }
}
