package NorriTix;

/**
 * Resolves the local views a query reads to the queries they stand for.
 */
public class QueryResolver {
    /**
     * Whether the query reads a local view of the command's connection.
     */
    public static boolean isResolvable(SelectListSource select, AbstractRowSource command) {
        for (TableRef t : select.getTables()) {
            if (t.isTable() && command.getSettings().getLocalViews().containsKey(t.getTableName().toLowerCase())) {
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
            String view = t.isTable() ? command.getSettings().getLocalViews().get(t.getTableName().toLowerCase()) : null;
            if (view != null) {
                KeyMaterial query = QueryRequest.parse(view).getQuery();
                String alias = StringUtils.isNullOrEmpty(t.getAlias()) ? t.getTableName() : t.getAlias();
                tables.set(i, new TableRef(null, null, t.getTableName(), alias, t.getJoin(), null, query, null, null));
            }
        }
        return copy;
    }
}
