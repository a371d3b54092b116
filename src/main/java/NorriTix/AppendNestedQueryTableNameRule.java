package NorriTix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Names the queries of FROM clauses that have no alias after the table they read, so each source
 * can be told by its name: SELECT a.x FROM (SELECT x FROM a) becomes SELECT a.x FROM (SELECT x FROM
 * a) AS a. A name the FROM clause already has gets the first number after it that is free; a query
 * that reads no table is named subquery. Queries nested at any depth are named too.
 */
final class AppendNestedQueryTableNameRule extends NormalizingRule {
    public AppendNestedQueryTableNameRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.AppendNestedQueryTableName, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        if (node instanceof UnionQuery2) {
            apply(((UnionQuery2) node).getLeft());
            apply(((UnionQuery2) node).getRight());
            return;
        }
        if (node instanceof SelectListSource) {
            ColumnDefList<TableRef> tables = ((SelectListSource) node).getTables();
            Set<String> used = new HashSet<String>();
            for (TableRef t : tables) {
                collect(t, used);
            }
            for (int i = 0; i < tables.size(); i++) {
                tables.set(i, named(tables.get(i), used));
            }
        }
        try {
            node.accept(new StatementVisitor() {
                @Override
                public void visit(BaseStatement stmt, SchemaProvider context) {
                    apply(stmt);
                }
            });
        } catch (Exception e) {
            errors.add(e);
        }
    }

    private static void collect(TableRef t, Set<String> used) {
        for (; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            if (t.getAlias() != null) {
                used.add(t.getAlias().toLowerCase());
            }
            collect(t.getNested(), used);
        }
    }

    private static TableRef named(TableRef t, Set<String> used) {
        String alias = t.getAlias();
        if (t.isSubquery() && alias == null) {
            String base = t.getSubquery().getTableName() == null ? "subquery" : t.getSubquery().getTableName();
            alias = base;
            for (int n = 1; used.contains(alias.toLowerCase()); n++) {
                alias = base + n;
            }
            used.add(alias.toLowerCase());
        }
        SelectStatement j = t.getJoin();
        SelectStatement next = j == null ? null
                : new SelectStatement(j.getJoinType(), named(j.getTable(), used), j.getCondition(), j.getUsing(), j.isNatural());
        TableRef nested = t.isNested() ? named(t.getNested(), used) : null;
        return new TableRef(t.getCatalog(), t.getSchema(), t.isSubquery() ? alias : t.getTableName(), alias, next, nested,
                t.getSubquery(), t.getFunction(), t.getTableOptions());
    }
}
