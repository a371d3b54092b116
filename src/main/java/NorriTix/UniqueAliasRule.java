package NorriTix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the output names of a select list unique: an item whose name, in any case, an item before
 * it already has gets that name with the first number after it that is free, as the engine names
 * result columns: SELECT a.id, b.id, x AS ID becomes SELECT a.id, b.id AS id1, x AS ID2.
 */
final class UniqueAliasRule extends NormalizingRule {

    public UniqueAliasRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.UniqueAlias, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        makeUnique(node.getColumns(), false);
    }

    /**
     * Renames the items that repeat an earlier name; with aliasesOnly, only items whose alias was
     * written.
     */
    static void makeUnique(ColumnDefList columns, boolean aliasesOnly) {
        Set<String> used = new HashSet<String>();
        for (int i = 0; i < columns.size(); i++) {
            Object item = columns.get(i);
            String name = outputName(item);
            if (name == null) {
                continue;
            }
            String unique = name;
            if (!aliasesOnly || isAliasWritten((BaseNamedItem) item)) {
                for (int next = 1; used.contains(unique.toLowerCase()); next++) {
                    unique = name + next;
                }
            }
            if (!unique.equals(name)) {
                columns.set(i, AnonymousAliasRule.withAlias((BaseNamedItem) item, unique));
            }
            used.add(unique.toLowerCase());
        }
    }

    /**
     * The name a select list item gives its column: its alias, or a column's name; null for an
     * item without either and for *.
     */
    static String outputName(Object item) {
        if (!(item instanceof BaseNamedItem) || item instanceof StarColumn) {
            return null;
        }
        BaseNamedItem named = (BaseNamedItem) item;
        return named.hasAlias() ? named.getAlias() : named instanceof AliasedExpr ? named.getName() : null;
    }

    private static boolean isAliasWritten(BaseNamedItem item) {
        if (item instanceof AliasedExpr && item.getParentItem() == null) {
            return item.hasAlias() && !item.getAlias().equals(item.getName());
        }
        return item.hasAlias();
    }
}
