package NorriTix;

import java.util.Hashtable;
import java.util.List;

/**
 * A rule of a query planner: for the statement of a context it builds a plan, a query that gives
 * the same rows, or null where it does not apply. The helpers read a select through a derived
 * table: the outer select's columns read the inner select's by the names the inner gives them,
 * through the derived table's alias.
 */
abstract class PlanRule {
    protected final QueryContext context;

    protected PlanRule(QueryContext context) {
        this.context = context;
    }

    /**
     * Whether the derived table of a plan the rule builds may be merged back into the select that
     * reads it.
     */
    public boolean isFlattenAllowed() {
        return true;
    }

    /**
     * The plan for the context's statement, or null where the rule does not apply.
     */
    protected abstract KeyMaterial buildPlan(QueryContext ctx) throws Exception;

    /**
     * Whether the outer select can read each column of the inner select (innerCols) through the
     * alias: each must give a name (its alias, else its name; a wildcard gives none) and no two
     * the same one. The inner columns go to baseCols and, in the same order, the outer columns
     * reading them to resolved; map, when given, takes each name. Each column of subEntities must
     * be among them too.
     */
    protected boolean canFlatten(QueryContext ctx, ColumnDefList innerCols, TableRef alias,
            ColumnDefList<BaseNamedItem> resolved, ColumnDefList<BaseNamedItem> baseCols, Hashtable<String, String> map,
            ColumnDefList<BaseNamedItem> subEntities) throws Exception {
        for (Object o : innerCols) {
            if (!(o instanceof BaseNamedItem) || o instanceof StarColumn) {
                return false;
            }
            String name = nameOf((BaseNamedItem) o);
            if (name == null || indexOf(baseCols, name) >= 0) {
                return false;
            }
            baseCols.add((BaseNamedItem) o);
            resolved.add(new AliasedExpr(new TableRef(alias.getAlias()), name));
            if (map != null) {
                map.put(name, name);
            }
        }
        for (BaseNamedItem e : subEntities) {
            if (indexOf(baseCols, nameOf(e)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds to terms the columns the expression reads that are not there yet. At the top of an
     * ORDER BY item (top), a number is the position of a select-list item and reads no column;
     * orderBy is the ORDER BY clause of the context.
     */
    protected static void collectOrderKeys(AbstractKeyParameter expr, List orderBy, final ColumnDefList terms,
            QueryContext ctx, boolean top) {
        if (expr == null || (top && expr.isLiteral())) {
            return;
        }
        ExpressionTransformer.transform(expr, null, new ExpressionRewriter() {
            @Override
            public boolean accepts(AbstractKeyParameter node, AbstractKeyParameter parent) {
                return node instanceof AliasedExpr && ((AliasedExpr) node).getParentItem() == null;
            }

            @Override
            public AbstractKeyParameter resolve(AbstractKeyParameter node, AbstractKeyParameter parent) {
                for (Object t : terms) {
                    if (t.toString().equals(node.toString())) {
                        return node;
                    }
                }
                terms.add(node);
                return node;
            }
        });
    }

    /**
     * The map from the SQL text of each term to the outer column that reads its value: the one
     * (in baseCols) in the place of the inner column (in flattenedCols) of the term's name, the
     * name first renamed by map where map has it. A term no inner column gives goes to
     * subEntities, the columns the inner select must give besides.
     */
    protected static Hashtable buildAliasMap(QueryContext ctx, ColumnDefList terms, TableRef alias,
            ColumnDefList<BaseNamedItem> baseCols, ColumnDefList<BaseNamedItem> flattenedCols,
            Hashtable<String, String> map, ColumnDefList<BaseNamedItem> subEntities) {
        Hashtable res = new Hashtable();
        for (Object t : terms) {
            AliasedExpr term = (AliasedExpr) t;
            String name = term.getColumnName();
            if (map != null && map.containsKey(name)) {
                name = map.get(name);
            }
            int i = indexOf(flattenedCols, name);
            if (i >= 0 && i < baseCols.size()) {
                res.put(term.toString(), baseCols.get(i));
            } else if (subEntities != null) {
                subEntities.add(term);
            }
        }
        return res;
    }

    /**
     * The expression with each part whose SQL text the map holds put in place by its value.
     */
    protected static AbstractKeyParameter rewriteExpression(AbstractKeyParameter expr, final Hashtable map) {
        return ExpressionTransformer.transform(expr, null, new ExpressionRewriter() {
            @Override
            public boolean accepts(AbstractKeyParameter node, AbstractKeyParameter parent) {
                return map.containsKey(node.toString());
            }

            @Override
            public AbstractKeyParameter resolve(AbstractKeyParameter node, AbstractKeyParameter parent) {
                return (AbstractKeyParameter) map.get(node.toString());
            }
        });
    }

    private static String nameOf(BaseNamedItem item) {
        return item.hasAlias() ? item.getAlias() : item.getName();
    }

    private static int indexOf(ColumnDefList<BaseNamedItem> cols, String name) {
        for (int i = 0; i < cols.size(); i++) {
            if (StringUtils.equalsIgnoreCase(nameOf(cols.get(i)), name)) {
                return i;
            }
        }
        return -1;
    }
}
