package NorriTix;

/**
 * Resolves the local views a query reads to the queries they stand for.
 */
public class QueryResolver {
    /**
     * Whether the query reads a local view of the command's connection.
     */
    public static boolean isResolvable(SelectListSource select, AbstractRowSource command) throws Exception {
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
    public static QueryRequest resolve(QueryRequest request, AbstractRowSource command) throws Exception {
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
