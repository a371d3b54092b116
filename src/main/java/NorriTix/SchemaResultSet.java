package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns of a query without reading its tables: each select item's column is found in the
 * schema given for its table, or else in the provider's columns of the table; * stands for all of
 * them. The rows are those given.
 */
public class SchemaResultSet extends LazyRows {
    private final ScriptProvider provider;
    private final KeyMaterial query;
    private final List<Object[]> rows;
    private Hashtable schemas = new Hashtable();

    public SchemaResultSet(ScriptProvider provider, KeyMaterial query, List<Object[]> rows) {
        this.provider = provider;
        this.query = query;
        this.rows = rows;
    }

    /**
     * The columns of tables, by lower-cased table name, as ResultCollectors.
     */
    public void setSchemas(Hashtable schemas) {
        this.schemas = schemas;
    }

    private ColumnInfo[] schema(TableRef table) throws Exception {
        ResultCollector known = (ResultCollector) schemas.get(table.getTableName().toLowerCase());
        ColumnInfo[] columns = known != null ? known.toArray() : provider.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null);
        ColumnInfo[] res = new ColumnInfo[columns.length];
        String reference = StringUtils.isNullOrEmpty(table.getAlias()) ? table.getTableName() : table.getAlias();
        for (int i = 0; i < columns.length; i++) {
            res[i] = ColumnFilter.derive(i, table.getTableName(), reference, columns[i].getRemarks(), columns[i].getRemarks(), columns[i]);
        }
        return res;
    }

    @Override
    protected InMemoryResultSet build() throws Exception {
        KeyMaterial first = query;
        while (first instanceof UnionQuery2) {
            first = ((UnionQuery2) first).getLeft();
        }
        SelectListSource select = (SelectListSource) first;
        List<ColumnInfo> source = new ArrayList<ColumnInfo>();
        for (TableRef t : select.getTables()) {
            for (TableRef s = t; s != null; s = s.getJoin() == null ? null : s.getJoin().getTable()) {
                if (s.isTable()) {
                    for (ColumnInfo c : schema(s)) {
                        source.add(c);
                    }
                }
            }
        }
        RequestContext ctx = new RequestContext(null, null, select);
        ctx.setColumns(source.toArray(new ColumnInfo[0]));
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Object o : select.getColumns()) {
            if (o instanceof StarColumn) {
                TableRef parent = ((StarColumn) o).getParent();
                for (ColumnInfo c : source) {
                    if (parent == null || parent.getTableName().equalsIgnoreCase(c.getTableName())) {
                        columns.add(ColumnFilter.derive(columns.size(), c.getBaseTableName(), c.getTableName(), c.getRemarks(), c.getRemarks(), c));
                    }
                }
                continue;
            }
            AbstractKeyParameter item = (AbstractKeyParameter) o;
            String label = QueryConnector.labelOf(item);
            ColumnInfo c = item instanceof AliasedExpr && item.getClass() == AliasedExpr.class ? ctx.findColumn((AliasedExpr) item) : null;
            if (c != null) {
                columns.add(ColumnFilter.derive(columns.size(), c.getBaseTableName(), c.getTableName(), c.getRemarks(), label, c));
            } else {
                int type = ctx.typeOf(item, null);
                int[] sizes = ScriptProvider.sizes(type, 0);
                columns.add(new ColumnFilter(columns.size(), "", "", "", "", label, label, type, 0, sizes[0], sizes[1], sizes[2],
                        false, false, true, true, true, false, false, null, null, null));
            }
        }
        return new InMemoryResultSet(null, columns.toArray(new ColumnInfo[0]), rows);
    }
}
