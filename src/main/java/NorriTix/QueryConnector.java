package NorriTix;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The engine's connection to the provider's tables: it runs a SELECT (or UNION) over the rows the
 * tables' scripts push. It reads the sources of FROM, joins them, filters by WHERE, groups and
 * aggregates, filters by HAVING, projects the select list, removes duplicates, orders and limits.
 * Values are compared and converted by the ValueConverter; expressions are evaluated by the
 * RequestContext.
 */
public class QueryConnector implements DbConnection {
    private final ProviderConnection connection;
    private final String providerName;

    /**
     * Whether tables are read from the cache database rather than the live source; Offline
     * connections always read them from there.
     */
    public boolean fromCache;

    public QueryConnector(ProviderConnection connection, String providerName) {
        this.connection = connection;
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * The driver connection whose tables this runs on.
     */
    public ProviderConnection getConnection() {
        return connection;
    }

    @Override
    public SequencedSource prepare(SequencedItem item) throws Exception {
        return new SequencedSource(connection, item);
    }

    @Override
    public ExecutionOptions execute(SequencedSource statement, ParameterList parameters, int options) throws Exception {
        QueryRequest request = statement.getRequest();
        BaseStatement s = request.getStatement();
        if (s == null) {
            request = QueryRequest.parse(request.getText());
            s = request.getStatement();
        }
        LocalViewSchema views = connection.getViews();
        if (request.getCreateLocalView() != null) {
            views.createView(s.getTable().getTableName(), request.getCreateLocalView().getQuery());
            return new InMemoryResultSet(connection, new ColumnInfo[0], new ArrayList<Object[]>());
        }
        if (request.getAlterLocalView() != null) {
            views.alterView(s.getTable().getTableName(), request.getAlterLocalView().getQuery());
            return new InMemoryResultSet(connection, new ColumnInfo[0], new ArrayList<Object[]>());
        }
        if (request.getDropStatement() != null && "LOCAL VIEW".equalsIgnoreCase(request.getDropStatement().getObjectType())) {
            views.dropView(s.getTable().getTableName());
            return new InMemoryResultSet(connection, new ColumnInfo[0], new ArrayList<Object[]>());
        }
        if (s instanceof InsertCommand && TableStore.isTemporary(s.getTable().getTableName())) {
            return insertTemporary((InsertCommand) s, new RequestContext(connection, parameters, s));
        }
        if (s instanceof CreateTableCommand) {
            return createTable((CreateTableCommand) s, new RequestContext(connection, parameters, s));
        }
        if (!(s instanceof KeyMaterial)) {
            throw new RSBException("Query", "The statement [" + request.getText() + "] is not supported.");
        }
        return select((KeyMaterial) s, new RequestContext(connection, parameters, s));
    }

    /**
     * INSERT ... VALUES into a temporary table the connection keeps (name#TEMP), which its first
     * INSERT makes; a column it does not have yet is added. Gives a row for each row inserted.
     */
    private ExecutionOptions insertTemporary(InsertCommand insert, RequestContext ctx) throws Exception {
        if (insert.getValues() == null) {
            throw new RSBException("Query", "The statement [" + insert.getTable().getTableName() + "] takes its rows from VALUES only.");
        }
        TableStore store = connection.getProperties().getTableStore();
        ColumnInfo[] columns = store.getColumns(insert.getTable());
        if (columns == null) {
            store.createTable(insert.getTable(), columns = new ColumnInfo[0]);
        }
        List<Object[]> inserted = new ArrayList<Object[]>();
        for (AbstractKeyParameter[] row : insert.getValues()) {
            RSBItem item = ItemFactory.create();
            for (int i = 0; i < row.length; i++) {
                if (insert.getColumnNames().size() == 0 && i >= columns.length) {
                    throw new RSBException("Query", "The INSERT into [" + insert.getTable().getTableName() + "] must name its columns.");
                }
                String column = insert.getColumnNames().size() > 0 ? insert.getColumnNames().get(i) : columns[i].getRemarks();
                Object value = ctx.evaluate(row[i], null);
                item.setAttr(column, value == null ? null : ctx.getConverter().toText(value, null));
            }
            store.insertItem(insert.getTable().getTableName(), item);
            inserted.add(new Object[0]);
        }
        return new InMemoryResultSet(ctx, new ColumnInfo[0], inserted);
    }

    /**
     * CREATE TABLE: the table's schema file, written in Location with the columns given
     * (RestCreateTableOperation); with IF NOT EXISTS a file that is there stays as it is. Gives a
     * row for the table made.
     */
    private ExecutionOptions createTable(CreateTableCommand create, RequestContext ctx) throws Exception {
        RSBItem input = ItemFactory.create();
        input.setAttr(CreateSchemaOperation.LOCATION_PARAM, connection.getLocation());
        input.setAttr(CreateSchemaOperation.TABLE_NAME_PARAM, create.getTable().getTableName());
        input.setAttr(CreateSchemaOperation.CREATE_NOT_EXIST_PARAM, String.valueOf(create.isIfNotExists()));
        for (Object c : create.getColumns()) {
            ColumnDef2 column = (ColumnDef2) c;
            String[] size = StringUtils.defaultIfEmpty(column.size, "").split(",");
            input.appendAttr(CreateSchemaOperation.COLUMN_NAMES_PARAM, column.name);
            input.appendAttr(CreateSchemaOperation.COLUMN_DATA_TYPES_PARAM, column.typeName);
            input.appendAttr(CreateSchemaOperation.COLUMN_SIZES_PARAM, size[0].trim());
            input.appendAttr(CreateSchemaOperation.COLUMN_SCALES_PARAM, size.length > 1 ? size[1].trim() : "");
            input.appendAttr(CreateSchemaOperation.COLUMN_IS_KEYS_PARAM, String.valueOf(column.primaryKey));
            input.appendAttr(CreateSchemaOperation.COLUMN_IS_NULLS_PARAM, String.valueOf(!column.notNull && !column.primaryKey));
            input.appendAttr(CreateSchemaOperation.COLUMN_DEFAULTS_PARAM, "");
            input.appendAttr(CreateSchemaOperation.COLUMN_AUTO_INCREMENTS_PARAM, "false");
        }
        rssbus.RSBContext context = new rssbus.RSBContext();
        context.setObject("connection", connection.getProperties());
        context.setInputItem(input);
        List<Object[]> made = new ArrayList<Object[]>();
        context.setCallback(item -> {
            if (StringUtils.toInt(item.getAttr(CreateSchemaOperation.AFFECTED_TABLES_PARAM), 0) > 0) {
                made.add(new Object[0]);
            }
        });
        new RestCreateTableOperation().exec(context);
        return new InMemoryResultSet(ctx, new ColumnInfo[0], made);
    }

    @Override
    public ExecutionOptions executeQuery(SequencedSource statement, int fetchOptions, int pageSize) throws Exception {
        return execute(statement, statement.getItem().getParameters(), fetchOptions);
    }

    /**
     * The columns of the table (of every table for null) as the scripts give them: the source the
     * metadata cache asks.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        ScriptProvider provider = connection.getProvider();
        if (table != null) {
            return provider.readColumns(catalog, schema, table, null);
        }
        List<ColumnInfo> res = new ArrayList<ColumnInfo>();
        for (ItemKey t : getTables(catalog, schema, null, new String[] { "TABLE" })) {
            res.addAll(java.util.Arrays.asList(provider.readColumns(t.getSiteUrl(), t.getLibraryName(), t.getFolderPath(), null)));
        }
        return res.toArray(new ColumnInfo[0]);
    }

    /**
     * The tables as the scripts list them, each with its description as a property.
     */
    @Override
    public ItemKey[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
        List<ItemKey> res = new ArrayList<ItemKey>();
        for (String[] t : connection.getProvider().readTables()) {
            if ((catalog == null || catalog.equalsIgnoreCase(t[0])) && (schema == null || schema.equalsIgnoreCase(t[1]))
                    && (table == null || table.equalsIgnoreCase(t[2])) && (types == null || StringUtils.indexOfIgnoreCase(types, t[3]) >= 0)) {
                res.add(new ItemKey(t[0], t[1], t[2], t[3], null, null, false, java.util.Arrays.asList("Description=" + t[4])));
            }
        }
        return res.toArray(new ItemKey[0]);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        List<ProcedureInfo> res = new ArrayList<ProcedureInfo>();
        for (ProcedureInfo p : connection.getProvider().readProcedures()) {
            if (procedure == null || procedure.equalsIgnoreCase(p.getName())) {
                res.add(p);
            }
        }
        return res.toArray(new ProcedureInfo[0]);
    }

    @Override
    public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        List<ProcedureColumn> res = new ArrayList<ProcedureColumn>();
        for (ProcedureInfo p : getProcedures(catalog, schema, procedure)) {
            res.addAll(p.getColumns());
        }
        return res.toArray(new ProcedureColumn[0]);
    }

    /**
     * Whether the query groups its rows: it has GROUP BY, or an aggregate in its select list or
     * HAVING.
     */
    public static boolean isAggregate(SelectListSource s) throws Exception {
        List<FunctionCall> calls = new ArrayList<FunctionCall>();
        aggregates(s.getColumns(), calls);
        aggregates(s.getHaving(), calls);
        return !s.getGroupBy().isEmpty() || !calls.isEmpty();
    }

    /**
     * The aggregate calls in an expression, outside subqueries.
     */
    private static void aggregates(Object e, List<FunctionCall> out) throws Exception {
        if (e instanceof FunctionCall && DataTypeMapper.isAggregate(((FunctionCall) e).getName())) {
            out.add((FunctionCall) e);
        } else if (e instanceof List) {
            for (Object o : (List) e) {
                aggregates(o, out);
            }
        } else if (e instanceof FunctionCall) {
            aggregates(((FunctionCall) e).getArguments(), out);
        } else if (e instanceof AliasedExpr) {
            aggregates(((AliasedExpr) e).getParentItem(), out);
        } else if (e instanceof CastExpr) {
            aggregates(((CastExpr) e).getExpression(), out);
        } else if (e instanceof BinaryExpr) {
            aggregates(((BinaryExpr) e).getLeft(), out);
            aggregates(((BinaryExpr) e).getRight(), out);
        } else if (e instanceof UnaryExpr) {
            aggregates(((UnaryExpr) e).getOperand(), out);
        } else if (e instanceof CompositeCondition) {
            aggregates(((CompositeCondition) e).getLeft(), out);
            aggregates(((CompositeCondition) e).getRight(), out);
        } else if (e instanceof NotCondition) {
            aggregates(((NotCondition) e).getOperand(), out);
        } else if (e instanceof ComparisonCondition) {
            aggregates(((ComparisonCondition) e).getLeft(), out);
            aggregates(((ComparisonCondition) e).getRight(), out);
        }
    }

    // ---- SELECT

    /**
     * The rows of a SELECT or UNION.
     */
    public InMemoryResultSet select(KeyMaterial statement, RequestContext ctx) throws Exception {
        if (statement instanceof UnionQuery2) {
            return union((UnionQuery2) statement, ctx);
        }
        SelectListSource s = (SelectListSource) statement;
        InMemoryResultSet source = from(s, ctx);
        ColumnInfo[] sourceColumns = source.getColumns();
        ctx.setColumns(sourceColumns);
        List<Object[]> rows = new ArrayList<Object[]>();
        while (source.next()) {
            if (s.getWhere() == null || Boolean.TRUE.equals(ctx.test(s.getWhere(), source))) {
                rows.add(source.getRow());
            }
        }

        // the rows the select list is evaluated on: source rows, or one per group
        List<Object[]> bases = rows;
        List<Hashtable<String, Object>> groupAggregates = null;
        if (isAggregate(s)) {
            List<FunctionCall> calls = new ArrayList<FunctionCall>();
            aggregates(s.getColumns(), calls);
            aggregates(s.getHaving(), calls);
            for (SelectItem item : s.getOrderBy()) {
                aggregates(item.getExpression(), calls);
            }
            Map<List<String>, List<Object[]>> groups = new LinkedHashMap<List<String>, List<Object[]>>();
            InMemoryResultSet view = new InMemoryResultSet(ctx, sourceColumns, rows);
            while (view.next()) {
                List<String> key = new ArrayList<String>();
                for (AbstractKeyParameter g : s.getGroupBy()) {
                    key.add(keyOf(ctx.evaluate(groupColumn(g, s), view)));
                }
                groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(view.getRow());
            }
            if (groups.isEmpty() && s.getGroupBy().isEmpty()) {
                groups.put(Collections.<String>emptyList(), new ArrayList<Object[]>());
            }
            bases = new ArrayList<Object[]>();
            groupAggregates = new ArrayList<Hashtable<String, Object>>();
            for (List<Object[]> group : groups.values()) {
                Hashtable<String, Object> values = aggregate(calls, group, sourceColumns, ctx);
                Object[] base = group.isEmpty() ? new Object[sourceColumns.length] : group.get(0);
                if (s.getHaving() != null) {
                    ctx.setAggregates(values);
                    if (!Boolean.TRUE.equals(ctx.test(s.getHaving(), single(sourceColumns, base, ctx)))) {
                        continue;
                    }
                }
                bases.add(base);
                groupAggregates.add(values);
            }
        }

        // the select list, with * and t.* expanded
        List<AbstractKeyParameter> items = new ArrayList<AbstractKeyParameter>();
        List<String> labels = new ArrayList<String>();
        for (Object o : s.getColumns()) {
            if (o instanceof StarColumn) {
                TableRef parent = ((StarColumn) o).getParent();
                for (ColumnInfo c : sourceColumns) {
                    if (parent == null || parent.getTableName().equalsIgnoreCase(c.getTableName())
                            || parent.getTableName().equalsIgnoreCase(c.getBaseTableName())) {
                        items.add(new AliasedExpr(new TableRef(c.getTableName()), c.getRemarks()));
                        labels.add(c.getRemarks());
                    }
                }
            } else {
                AbstractKeyParameter e = (AbstractKeyParameter) o;
                items.add(e);
                labels.add(labelOf(e));
            }
        }

        // project, keeping the keys ORDER BY sorts by
        List<SelectItem> orderBy = s.getOrderBy();
        InMemoryResultSet baseView = new InMemoryResultSet(ctx, sourceColumns, bases);
        List<Object[]> out = new ArrayList<Object[]>();
        List<Object[]> sortKeys = new ArrayList<Object[]>();
        Object[] samples = new Object[items.size()];
        for (int r = 0; baseView.next(); r++) {
            ctx.setAggregates(groupAggregates == null ? null : groupAggregates.get(r));
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = ctx.evaluate(items.get(i), baseView);
                samples[i] = samples[i] == null ? values[i] : samples[i];
            }
            Object[] keys = new Object[orderBy.size()];
            for (int k = 0; k < keys.length; k++) {
                int ordinal = outputOrdinal(orderBy.get(k).getExpression(), labels, items);
                keys[k] = ordinal >= 0 ? values[ordinal] : ctx.evaluate(orderBy.get(k).getExpression(), baseView);
            }
            out.add(values);
            sortKeys.add(keys);
        }

        ColumnInfo[] columns = new ColumnInfo[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = outputColumn(i, items.get(i), labels.get(i), samples[i], ctx);
        }
        convert(out, columns);
        ctx.setAggregates(null);
        if (s.isDistinct()) {
            distinct(out, sortKeys);
        }
        sort(out, sortKeys, orderBy);
        return (InMemoryResultSet) new QueryBuilder(ctx, new InMemoryResultSet(ctx, columns, out)).setLimit(s.getLimit()).setOffset(s.getOffset()).getResultSet();
    }

    /**
     * A GROUP BY entry: a column, or the ordinal or alias of a select item.
     */
    private static AbstractKeyParameter groupColumn(AbstractKeyParameter g, SelectListSource s) throws Exception {
        List<String> labels = new ArrayList<String>();
        List<AbstractKeyParameter> items = new ArrayList<AbstractKeyParameter>();
        for (Object o : s.getColumns()) {
            if (o instanceof StarColumn) {
                return g;
            }
            items.add((AbstractKeyParameter) o);
            labels.add(labelOf((AbstractKeyParameter) o));
        }
        int ordinal = outputOrdinal(g, labels, items);
        if (ordinal < 0 || g instanceof AliasedExpr && items.get(ordinal) instanceof AliasedExpr) {
            return g;
        }
        AbstractKeyParameter item = items.get(ordinal);
        return item instanceof CastExpr ? ((CastExpr) item).getExpression() : item;
    }

    /**
     * The select item an ORDER BY or GROUP BY entry names by its position (1 for the first) or by
     * its label, or -1.
     */
    private static int outputOrdinal(AbstractKeyParameter e, List<String> labels, List<AbstractKeyParameter> items) {
        if (e instanceof ColumnRef && !((ColumnRef) e).isParameter()) {
            Object v = RequestContext.literal(((ColumnRef) e).evaluateValue());
            if (v instanceof Integer && (Integer) v >= 1 && (Integer) v <= labels.size()) {
                return (Integer) v - 1;
            }
        }
        if (e instanceof AliasedExpr && e.getClass() == AliasedExpr.class && ((AliasedExpr) e).getParent() == null
                && ((AliasedExpr) e).getParentItem() == null) {
            String name = ((AliasedExpr) e).getName();
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The label of a select item: its alias, the column's name, or the expression as written.
     */
    static String labelOf(AbstractKeyParameter e) throws Exception {
        if (e instanceof BaseNamedItem) {
            BaseNamedItem n = (BaseNamedItem) e;
            if (n.hasAlias() && !StringUtils.isNullOrEmpty(n.getAlias())) {
                return n.getAlias();
            }
            if (e.getClass() == AliasedExpr.class && ((AliasedExpr) e).getParentItem() == null) {
                return n.getName();
            }
        }
        AbstractKeyParameter x = e instanceof CastExpr ? ((CastExpr) e).getExpression() : e;
        return SqlBuilder.create().render(x instanceof FunctionCall
                ? new FunctionCall(((FunctionCall) x).getName(), null, ((FunctionCall) x).getArguments(), ((FunctionCall) x).isDistinct(), ((FunctionCall) x).getFilter())
                : x);
    }

    /**
     * The column of a select item: that of the source column it names, or one of the type of its
     * values.
     */
    private ColumnInfo outputColumn(int ordinal, AbstractKeyParameter e, String label, Object sample, RequestContext ctx) throws Exception {
        if (e instanceof AliasedExpr && e.getClass() == AliasedExpr.class && ((AliasedExpr) e).getParentItem() == null) {
            ColumnInfo c = ctx.findColumn((AliasedExpr) e);
            if (c != null) {
                return ColumnFilter.derive(ordinal, c.getBaseTableName(), c.getTableName(), c.getRemarks(), label, c);
            }
        }
        int type = ctx.typeOf(e, sample);
        int[] sizes = ScriptProvider.sizes(type, 0);
        return new ColumnFilter(ordinal, "", "", "", "", label, label, type, 0, sizes[0], sizes[1], sizes[2], false, false,
                true, true, true, false, false, null, null, null);
    }

    private static void convert(List<Object[]> rows, ColumnInfo[] columns) throws Exception {
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                row[i] = ValueConverter.INSTANCE.convert(row[i], columns[i].getDataType(), 0, null);
            }
        }
    }

    /**
     * The values of the aggregate calls over the rows of a group.
     */
    private Hashtable<String, Object> aggregate(List<FunctionCall> calls, List<Object[]> group, ColumnInfo[] columns,
            RequestContext ctx) throws Exception {
        Hashtable<String, Object> res = new Hashtable<String, Object>();
        ValueConverter c = ctx.getConverter();
        for (FunctionCall call : calls) {
            String name = call.getName().toUpperCase();
            ColumnDefList args = call.getArguments();
            AbstractKeyParameter arg = args.isEmpty() ? null : (AbstractKeyParameter) args.get(0);
            List<Object> values = new ArrayList<Object>();
            InMemoryResultSet view = new InMemoryResultSet(ctx, columns, group);
            while (view.next()) {
                Object v = arg == null || arg instanceof StarColumn ? Boolean.TRUE : ctx.evaluate(arg, view);
                if (v != null && (!call.isDistinct() || !contains(values, v, c))) {
                    values.add(v);
                }
            }
            Object result = null;
            switch (name) {
            case "COUNT":
                result = values.size();
                break;
            case "COUNT_BIG":
                result = (long) values.size();
                break;
            case "SUM":
            case "AVG":
                BigDecimal sum = BigDecimal.ZERO;
                boolean whole = true;
                for (Object v : values) {
                    whole &= v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
                    sum = sum.add(c.toDecimal(v));
                }
                if (!values.isEmpty()) {
                    result = name.equals("AVG") ? (Object) (sum.doubleValue() / values.size()) : whole ? (Object) sum.longValue()
                            : values.get(0) instanceof BigDecimal ? (Object) sum : (Object) sum.doubleValue();
                }
                break;
            case "MIN":
            case "MAX":
                for (Object v : values) {
                    int cmp = result == null ? 0 : c.compare(v, result, false);
                    if (result == null || (name.equals("MIN") ? cmp < 0 : cmp > 0)) {
                        result = v;
                    }
                }
                break;
            default:
                throw new RSBException("Query", "The aggregate [" + call.getName() + "] is not supported.");
            }
            res.put(RequestContext.keyOf(call), result == null ? NULL : result);
        }
        return res;
    }

    /**
     * Stands for a null aggregate in a table, which holds no nulls.
     */
    static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };

    private static boolean contains(List<Object> values, Object v, ValueConverter c) throws RSBException {
        for (Object x : values) {
            if (c.compare(x, v, false) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key that is the same for equal values: numbers by their value, others by their text.
     */
    private static String keyOf(Object v) {
        if (v == null || v == NULL) {
            return "\u0000null";
        }
        if (v instanceof Number) {
            BigDecimal d = ValueConverter.INSTANCE.toDecimal(v).stripTrailingZeros();
            return "n" + d.toPlainString();
        }
        return "s" + ValueConverter.INSTANCE.toText(v, null);
    }

    private static void distinct(List<Object[]> rows, List<Object[]> sortKeys) {
        Map<List<String>, Boolean> seen = new LinkedHashMap<List<String>, Boolean>();
        for (int i = 0; i < rows.size(); i++) {
            List<String> key = new ArrayList<String>();
            for (Object v : rows.get(i)) {
                key.add(keyOf(v));
            }
            if (seen.put(key, Boolean.TRUE) != null) {
                rows.remove(i);
                sortKeys.remove(i);
                i--;
            }
        }
    }

    /**
     * Orders the rows by their keys: nulls first when ascending, last when descending, unless the
     * entry says NULLS FIRST or NULLS LAST.
     */
    private static void sort(List<Object[]> rows, List<Object[]> sortKeys, List<SelectItem> orderBy) throws Exception {
        if (orderBy.isEmpty()) {
            return;
        }
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        final Exception[] failure = new Exception[1];
        java.util.Arrays.sort(order, (a, b) -> {
            for (int k = 0; k < orderBy.size(); k++) {
                boolean desc = orderBy.get(k).getDirection() == SortDirection.Desc;
                Object x = sortKeys.get(a)[k];
                Object y = sortKeys.get(b)[k];
                String nulls = orderBy.get(k).getNullOrder();
                int cmp;
                if (x == null || y == null) {
                    cmp = x == y ? 0 : x == null ? -1 : 1;
                    if (nulls != null && cmp != 0) {
                        return nulls.toUpperCase().contains("FIRST") ? cmp : -cmp;
                    }
                } else {
                    try {
                        cmp = ValueConverter.INSTANCE.compare(x, y, false);
                    } catch (Exception ex) {
                        failure[0] = ex;
                        cmp = 0;
                    }
                }
                if (cmp != 0) {
                    return desc ? -cmp : cmp;
                }
            }
            return 0;
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        List<Object[]> sorted = new ArrayList<Object[]>();
        for (Integer i : order) {
            sorted.add(rows.get(i));
        }
        rows.clear();
        rows.addAll(sorted);
    }

    /**
     * UNION [ALL]: the rows of both queries, without duplicates unless ALL, as UnionQuery plans
     * them over the queries' select lists as they came out (* expanded): as many columns in each,
     * the columns of the first, the ORDER BY (by position or label), LIMIT and OFFSET.
     */
    private InMemoryResultSet union(UnionQuery2 u, RequestContext ctx) throws Exception {
        InMemoryResultSet left = select(u.getLeft(), ctx.child(null));
        InMemoryResultSet right = select(u.getRight(), ctx.child(null));
        UnionQuery2 planned = (UnionQuery2) u.clone();
        planned.getLeft().setColumns(labels(left.getColumns()));
        planned.getRight().setColumns(labels(right.getColumns()));
        UnionQuery plan = new UnionQuery(ctx, table -> left.getColumns(), planned, null, null);
        plan.prepare();
        ColumnInfo[] columns = new ColumnInfo[plan.getColumns().size()];
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < columns.length; i++) {
            columns[i] = ((ExpandedColumn) plan.getColumns().get(i)).getColumn();
            labels.add(plan.getColumns().get(i).getName());
        }
        List<Object[]> rows = new ArrayList<Object[]>(left.getRows());
        for (Object[] row : right.getRows()) {
            rows.add(row.clone());
        }
        convert(rows, columns);
        List<Object[]> keys = new ArrayList<Object[]>();
        List<AbstractKeyParameter> none = new ArrayList<AbstractKeyParameter>(Collections.<AbstractKeyParameter>nCopies(columns.length, null));
        List<SelectItem> orderBy = plan.getOrderBy();
        for (Object[] row : rows) {
            Object[] k = new Object[orderBy.size()];
            for (int i = 0; i < k.length; i++) {
                int ordinal = outputOrdinal(orderBy.get(i).getExpression(), labels, none);
                if (ordinal < 0) {
                    throw new RSBException("Query", "ORDER BY of a UNION names a column of its result by position or name.");
                }
                k[i] = row[ordinal];
            }
            keys.add(k);
        }
        if (!u.isAll()) {
            distinct(rows, keys);
        }
        sort(rows, keys, orderBy);
        return (InMemoryResultSet) plan.page(new InMemoryResultSet(ctx, columns, rows));
    }

    /**
     * A select list of the columns' labels.
     */
    private static ColumnDefList<BaseNamedItem> labels(ColumnInfo[] columns) {
        ColumnDefList<BaseNamedItem> list = new ColumnDefList<BaseNamedItem>();
        for (ColumnInfo c : columns) {
            list.add(new AliasedExpr(c.getAlias() == null ? c.getRemarks() : c.getAlias()));
        }
        return list;
    }

    // ---- FROM

    /**
     * The rows of FROM: the sources of each chain of joins, chains joined to each other as a cross
     * join; one row of no columns when there is no FROM.
     */
    private InMemoryResultSet from(SelectListSource s, RequestContext ctx) throws Exception {
        InMemoryResultSet result = null;
        for (TableRef t : s.getTables()) {
            InMemoryResultSet part = chain(t, s, ctx);
            result = result == null ? part : join(result, part, JoinType.CROSS, null, null, ctx);
        }
        if (result == null) {
            List<Object[]> one = new ArrayList<Object[]>();
            one.add(new Object[0]);
            result = new InMemoryResultSet(ctx, new ColumnInfo[0], one);
        }
        return result;
    }

    private InMemoryResultSet chain(TableRef t, SelectListSource s, RequestContext ctx) throws Exception {
        InMemoryResultSet current = source(t, s, ctx);
        for (SelectStatement j = t.getJoin(); j != null; j = j.getTable().getJoin()) {
            InMemoryResultSet right = source(j.getTable(), s, ctx);
            current = join(current, right, j.getJoinType(), j.getCondition(), j.getUsing(), ctx);
        }
        return current;
    }

    /**
     * The rows of one source: a subquery, a nested join, a local view or a table.
     */
    private InMemoryResultSet source(TableRef t, SelectListSource s, RequestContext ctx) throws Exception {
        String reference = StringUtils.isNullOrEmpty(t.getAlias()) ? t.getTableName() : t.getAlias();
        InMemoryResultSet rows;
        String name = t.getTableName();
        if (t.isCrossApply()) {
            throw new RSBException("Query", "The table-valued function [" + t.getApplied().getFunction().getName() + "] is not supported.");
        } else if (t.isSubquery()) {
            rows = select(t.getSubquery(), ctx.child(null));
        } else if (t.isNested()) {
            return chain(t.getNested(), s, ctx);
        } else if (t.getFunction() != null) {
            throw new RSBException("Query", "The table-valued function [" + t.getFunction().getName() + "] is not supported.");
        } else if (connection.getViews().rewriteNestedQuery(t, true) != t) {
            KeyMaterial view = connection.getViews().rewriteNestedQuery(t, true).getSubquery();
            rows = select(view, new RequestContext(connection, null, view));
        } else if (connection.getProperties().getTableStore().getColumns(t) != null) {
            TableStore store = connection.getProperties().getTableStore();
            rows = new InMemoryResultSet(ctx, store.getColumns(t), store.getRows(t));
            rows.load();
        } else {
            ExecutionOptions system = SystemTables.read(name, this, s, ctx.getParameters());
            rows = system == null ? table(name, inputs(s, t, ctx), s.getTables().size() == 1 && s.getFrom() == t && t.getJoin() == null ? s : null, ctx) : rows(system, ctx);
        }
        ColumnInfo[] columns = rows.getColumns();
        ColumnInfo[] qualified = new ColumnInfo[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo c = columns[i];
            String label = c.getAlias() == null ? c.getRemarks() : c.getAlias();
            qualified[i] = ColumnFilter.derive(i, name, reference, label, label, c);
        }
        return new InMemoryResultSet(ctx, qualified, rows.getRows());
    }

    /**
     * The inputs a table's script gets from WHERE: each condition column = value joined by AND at
     * its top, on a column of the table.
     */
    private Hashtable<String, String> inputs(SelectListSource s, TableRef t, RequestContext ctx) throws Exception {
        Hashtable<String, String> res = new Hashtable<String, String>();
        List<AbstractKeyParameter> conjuncts = new ArrayList<AbstractKeyParameter>();
        conjuncts(s.getWhere(), conjuncts);
        String reference = StringUtils.isNullOrEmpty(t.getAlias()) ? t.getTableName() : t.getAlias();
        for (AbstractKeyParameter c : conjuncts) {
            if (c instanceof ComparisonCondition && ((ComparisonCondition) c).getState() == ComparisonOperator.EQUAL) {
                ComparisonCondition cc = (ComparisonCondition) c;
                if (cc.getLeft() instanceof AliasedExpr && cc.getLeft().getClass() == AliasedExpr.class && cc.getRight() instanceof ColumnRef) {
                    AliasedExpr col = (AliasedExpr) cc.getLeft();
                    boolean mine = col.getParent() == null ? s.getTables().size() == 1 && t.getJoin() == null
                            : col.getParent().getTableName().equalsIgnoreCase(reference);
                    Object v = ctx.evaluate(cc.getRight(), null);
                    if (mine && v != null) {
                        res.put(col.getName(), ctx.getConverter().toText(v, null));
                    }
                }
            }
        }
        return res;
    }

    private static void conjuncts(AbstractKeyParameter c, List<AbstractKeyParameter> out) {
        if (c instanceof CompositeCondition && ((CompositeCondition) c).getOperator() == LogicalOperator.And) {
            conjuncts(((CompositeCondition) c).getLeft(), out);
            conjuncts(((CompositeCondition) c).getRight(), out);
        } else if (c != null) {
            out.add(c);
        }
    }

    /**
     * The rows a table's script pushes, as its columns; a script that declares no columns has one
     * text column for each attribute its items hold. The script reads the table for the statement,
     * the SELECT that reads it alone, or else for SELECT * FROM the table (null).
     */
    public InMemoryResultSet table(String name, Hashtable<String, String> input, SelectListSource statement, RequestContext ctx) throws Exception {
        if (fromCache || connection.getBoolean("Offline", false)) {
            return rows(connection.getLocalCache().read(name), ctx);
        }
        ScriptProvider provider = connection.getProvider();
        if (statement != null) {
            // the values of its parameters, which the script's [_query.ResolvedCriteria] writes
            statement.setContext(ctx);
        }
        List<RSBItem> items = provider.readTable(name, input, statement);
        ColumnInfo[] columns = provider.getColumns(null, null, name, null);
        if (columns.length == 0) {
            List<String> names = new ArrayList<String>();
            for (RSBItem item : items) {
                if (item instanceof ItemImpl) {
                    for (String n : ((ItemImpl) item).getSource().getNames()) {
                        if (StringUtils.indexOfIgnoreCase(names.toArray(new String[0]), n) < 0) {
                            names.add(n);
                        }
                    }
                }
            }
            columns = new ColumnFilter[names.size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnFilter(i, ScriptProvider.CATALOG, ScriptProvider.SCHEMA, name, name, names.get(i), names.get(i),
                        Types.VARCHAR, 0, 2000, 2000, 0, false, false, false, true, true, false, false, null, null, null);
            }
        }
        return rows(new RSBItemCursor(columns, items, ValueConverter.INSTANCE), ctx);
    }

    /**
     * The rows of a result, held in memory.
     */
    private static InMemoryResultSet rows(ExecutionOptions result, RequestContext ctx) throws Exception {
        ColumnInfo[] columns = result.getColumns();
        List<Object[]> rows = new ArrayList<Object[]>();
        while (result.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = result.getObject(i);
            }
            rows.add(row);
        }
        return new InMemoryResultSet(ctx, columns, rows);
    }

    /**
     * The rows of two sources side by side: those the condition (or USING, or NATURAL) keeps, and
     * for outer joins the rows of the outer side without a match, with nulls for the other.
     */
    private InMemoryResultSet join(InMemoryResultSet left, InMemoryResultSet right, JoinType type, Condition condition,
            List<String> using, RequestContext ctx) throws Exception {
        ColumnInfo[] lc = left.getColumns();
        ColumnInfo[] rc = right.getColumns();
        ColumnInfo[] columns = new ColumnInfo[lc.length + rc.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo c = i < lc.length ? lc[i] : rc[i - lc.length];
            columns[i] = ColumnFilter.derive(i, c.getBaseTableName(), c.getTableName(), c.getRemarks(), c.getAlias(), c);
        }
        ColumnInfo[] saved = ctx.getColumns();
        ctx.setColumns(columns);
        List<Object[]> rows = new ArrayList<Object[]>();
        List<Object[]> candidate = new ArrayList<Object[]>();
        candidate.add(null);
        InMemoryResultSet view = new InMemoryResultSet(ctx, columns, candidate);
        boolean[] rightMatched = new boolean[right.getRows().size()];
        for (Object[] l : left.getRows()) {
            boolean matched = false;
            for (int r = 0; r < right.getRows().size(); r++) {
                Object[] row = concat(l, right.getRows().get(r), columns.length);
                candidate.set(0, row);
                view.absolute(0);
                if (matches(row, lc.length, columns, condition, using, type, view, ctx)) {
                    rows.add(row);
                    matched = true;
                    rightMatched[r] = true;
                }
            }
            if (!matched && (type == JoinType.LEFT || type == JoinType.FULL)) {
                rows.add(concat(l, new Object[rc.length], columns.length));
            }
        }
        if (type == JoinType.RIGHT || type == JoinType.FULL) {
            for (int r = 0; r < rightMatched.length; r++) {
                if (!rightMatched[r]) {
                    rows.add(concat(new Object[lc.length], right.getRows().get(r), columns.length));
                }
            }
        }
        ctx.setColumns(saved);
        return new InMemoryResultSet(ctx, columns, rows);
    }

    private boolean matches(Object[] row, int split, ColumnInfo[] columns, Condition condition, List<String> using, JoinType type,
            InMemoryResultSet view, RequestContext ctx) throws Exception {
        if (condition != null) {
            return Boolean.TRUE.equals(ctx.test(condition, view));
        }
        List<String> names = using == null ? new ArrayList<String>() : new ArrayList<String>(using);
        if (type == JoinType.NATURAL && names.isEmpty()) {
            for (int i = 0; i < split; i++) {
                for (int j = split; j < columns.length; j++) {
                    if (columns[i].getRemarks().equalsIgnoreCase(columns[j].getRemarks())) {
                        names.add(columns[i].getRemarks());
                    }
                }
            }
        }
        for (String n : names) {
            Object a = null;
            Object b = null;
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].getRemarks().equalsIgnoreCase(n)) {
                    if (i < split) {
                        a = row[i];
                    } else {
                        b = row[i];
                    }
                }
            }
            if (a == null || b == null || ctx.getConverter().compare(a, b, false) != 0) {
                return false;
            }
        }
        return true;
    }

    private static Object[] concat(Object[] a, Object[] b, int length) {
        Object[] row = new Object[length];
        System.arraycopy(a, 0, row, 0, a.length);
        System.arraycopy(b, 0, row, a.length, b.length);
        return row;
    }

    /**
     * A view of one row of the columns, to evaluate an expression on.
     */
    private static InMemoryResultSet single(ColumnInfo[] columns, Object[] row, RequestContext ctx) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(row);
        InMemoryResultSet view = new InMemoryResultSet(ctx, columns, rows);
        view.next();
        return view;
    }
}
