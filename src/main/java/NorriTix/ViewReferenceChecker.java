package NorriTix;

import java.util.List;

/**
 * Looks in a query for the views of schemas: whether it reads one of them.
 */
public class ViewReferenceChecker {
    private final boolean checkSubqueries;
    private final boolean checkJoins;
    private boolean nestedView;

    public ViewReferenceChecker(boolean checkSubqueries, boolean checkJoins) {
        this.checkSubqueries = checkSubqueries;
        this.checkJoins = checkJoins;
    }

    /**
     * Looks through the query's sources for a view of the LocalViewSchemas in the list.
     */
    public void check(List schemas, QueryRequest query) throws Exception {
        nestedView = false;
        if (query.getQuery() != null) {
            check(schemas, query.getQuery());
        }
    }

    private void check(List schemas, KeyMaterial query) throws Exception {
        if (query instanceof UnionQuery2) {
            check(schemas, ((UnionQuery2) query).getLeft());
            check(schemas, ((UnionQuery2) query).getRight());
            return;
        }
        for (TableRef t : ((SelectListSource) query).getTables()) {
            for (TableRef s = t; s != null; s = checkJoins && s.getJoin() != null ? s.getJoin().getTable() : null) {
                if (s.isSubquery() && checkSubqueries) {
                    check(schemas, s.getSubquery());
                } else if (s.isTable()) {
                    for (Object schema : schemas) {
                        nestedView |= StringUtils.indexOfIgnoreCase(((LocalViewSchema) schema).getViewNames(null), s.getTableName()) >= 0;
                    }
                }
            }
        }
    }

    public boolean hasNestedView() {
        return nestedView;
    }
}
