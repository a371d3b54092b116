package NorriTix;

import java.util.Hashtable;

/**
 * The columns of the tables a query reads and the aliases they go by, by qualified name.
 */
public class ColumnMap {
    private final Hashtable<String, String> aliases = new Hashtable<String, String>();

    private static String key(String catalog, String schema, String table, String column) {
        return (StringUtils.defaultIfEmpty(catalog, "") + "." + StringUtils.defaultIfEmpty(schema, "") + "." + table + "." + column).toLowerCase();
    }

    public void addColumn(String catalog, String schema, String table, String column) {
        aliases.put(key(catalog, schema, table, column), column);
    }

    public void addAlias(String catalog, String schema, String table, String column, String alias) {
        aliases.put(key(catalog, schema, table, column), alias);
    }

    /**
     * Names each plain column of the request's select list by its alias, keeping its label.
     */
    public void apply(QueryRequest request) {
        SelectListSource select = request.getSelect();
        if (select == null) {
            return;
        }
        ColumnDefList columns = select.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Object o = columns.get(i);
            if (o instanceof AliasedExpr && o.getClass() == AliasedExpr.class && ((AliasedExpr) o).getParentItem() == null) {
                AliasedExpr col = (AliasedExpr) o;
                for (TableRef t : select.getTables()) {
                    String ref = t.getAlias() == null ? t.getTableName() : t.getAlias();
                    String alias = aliases.get(key(t.getCatalog(), t.getSchema(), t.getTableName(), col.getName()));
                    if (alias != null && (col.getParent() == null || col.getParent().getTableName().equalsIgnoreCase(ref))) {
                        columns.set(i, new AliasedExpr(col.getParent(), alias, col.getAlias()));
                        break;
                    }
                }
            }
        }
    }
}
