package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a request on a connection's properties: the command of the engine that runs it
 * (QueryFactory), the licence check among its steps.
 *
 * Made on a statement, it plans the statement's query (UnionQuery plans a UNION): its tables,
 * its source items, its columns (each source's columns, as * expands them), its ORDER BY items
 * and its key parameters (prepare), and pages the rows of its source as the statement's LIMIT
 * and OFFSET say (page). Subclasses change the steps.
 */
public class QueryPlanner {
    protected DateContext contexts;
    protected DataSource source;
    private BaseStatement statement;
    protected RefinementList<DateContext> refinements;
    protected PlannerSettings settings;

    private final ColumnDefList<BaseNamedItem> columns = new ColumnDefList<BaseNamedItem>();
    protected ArrayList<TableRef> uniqueTables = new ArrayList<TableRef>();
    protected ColumnDefList<BaseNamedItem> sourceItems;
    protected ColumnDefList<AbstractKeyParameter> keyParameters;
    private ColumnDefList<SelectItem> orderBy;

    public QueryPlanner() {
    }

    /**
     * A planner of the statement: contexts is what its rows are read in, source gives the columns
     * of its tables.
     */
    protected QueryPlanner(DateContext contexts, DataSource source, BaseStatement statement,
            RefinementList<DateContext> refinements, PlannerSettings settings) {
        this.contexts = contexts;
        this.source = source;
        this.statement = statement;
        this.refinements = refinements;
        this.settings = settings;
    }

    public AbstractRowSource plan(ConnectionProperties connection, QueryRequest request) throws Exception {
        return connection.getRowSourceFactory().createRowSource(connection, 1, request.getText());
    }

    /**
     * A source of a plan: its position among the sources, the name its columns are read by and
     * its table.
     */
    public static class TableNode {
        private final int index;
        private final String name;
        private final TableRef table;

        public TableNode(int index, String name, TableRef table) {
            this.index = index;
            this.name = name;
            this.table = table;
        }

        public String getName() {
            return name;
        }

        public TableRef getTable() {
            return table;
        }
    }

    protected BaseStatement getStatement() {
        return statement;
    }

    /**
     * Plans the statement: its table (resolved) and the others it reads, the distinct ones, its
     * source items, its columns, its ORDER BY items and its key parameters.
     */
    public void prepare() throws Exception {
        ArrayList<TableRef> tables = new ArrayList<TableRef>();
        tables.add(resolveTable(statement, getTable(statement)));
        collectTables(statement, tables);
        ArrayList<TableRef> unique = new ArrayList<TableRef>();
        for (TableRef t : tables) {
            if (!unique.contains(t)) {
                unique.add(t);
            }
        }
        setUniqueTables(unique);
        sourceItems = getSourceItems(statement);
        buildColumns(columns, tables);
        orderBy = getSelectItems(statement);
        keyParameters = getKeyParameters(statement);
    }

    /**
     * The rows of the statement's source, as its LIMIT and OFFSET page them.
     */
    public ExecutionOptions page(ExecutionOptions rows) throws Exception {
        QueryBuilder builder = new QueryBuilder(contexts, rows);
        applyPaging(statement, builder);
        return builder.getResultSet();
    }

    /**
     * The columns of the plan, in order.
     */
    public ColumnDefList<BaseNamedItem> getColumns() {
        return columns;
    }

    /**
     * The ORDER BY items of the plan.
     */
    public ColumnDefList<SelectItem> getOrderBy() {
        return orderBy;
    }

    /**
     * The columns of the plan: those of each of its tables, as * expands them.
     */
    protected void buildColumns(ColumnDefList<BaseNamedItem> c, ArrayList<TableRef> tables) throws Exception {
        for (int i = 0; i < tables.size(); i++) {
            TableRef t = tables.get(i);
            String name = t == null ? null : StringUtils.isNullOrEmpty(t.getAlias()) ? t.getTableName() : t.getAlias();
            for (ExpandedColumn column : expandColumns(new TableNode(i, name, t), null, null, tables.size() > 1, tables)) {
                addColumn(column, tables);
            }
        }
    }

    /**
     * The table the statement works on.
     */
    protected TableRef getTable(BaseStatement statement) {
        return statement.getTable();
    }

    /**
     * The table a statement's table stands for.
     */
    protected TableRef resolveTable(BaseStatement statement, TableRef currentTable) {
        return currentTable;
    }

    /**
     * Adds the tables the statement reads besides its own: the tables joined to it.
     */
    protected void collectTables(BaseStatement statement, ArrayList<TableRef> tables) throws Exception {
        TableRef t = tables.get(0);
        for (SelectStatement j = t == null ? null : t.getJoin(); j != null; j = j.getTable().getJoin()) {
            tables.add(j.getTable());
        }
    }

    protected void setUniqueTables(ArrayList<TableRef> uniqueList) {
        uniqueTables = uniqueList;
    }

    /**
     * The items the plan reads its rows from; none of a statement's own.
     */
    protected ColumnDefList<BaseNamedItem> getSourceItems(BaseStatement statement) throws Exception {
        return new ColumnDefList<BaseNamedItem>();
    }

    /**
     * The ORDER BY items of a query.
     */
    protected ColumnDefList<SelectItem> getSelectItems(BaseStatement statement) throws Exception {
        return statement instanceof KeyMaterial ? ((KeyMaterial) statement).getOrderBy() : new ColumnDefList<SelectItem>();
    }

    /**
     * The parameters the statement's rows are looked up by; none of a statement's own.
     */
    protected ColumnDefList<AbstractKeyParameter> getKeyParameters(BaseStatement statement) throws Exception {
        return new ColumnDefList<AbstractKeyParameter>();
    }

    /**
     * Pages the rows as a query's LIMIT and OFFSET say.
     */
    protected void applyPaging(BaseStatement statement, QueryBuilder builder) throws Exception {
        if (statement instanceof KeyMaterial) {
            builder.setLimit(((KeyMaterial) statement).getLimit());
            builder.setOffset(((KeyMaterial) statement).getOffset());
        }
    }

    /**
     * The columns of a source as * expands them (or t.*, star, where it names the source; null:
     * all): the columns given, else those the data source gives for the source's table, each
     * named by its label, qualified by the source's name when qualify is set.
     */
    protected List<ExpandedColumn> expandColumns(TableNode node, StarColumn star, ColumnInfo[] given, boolean qualify,
            ArrayList<TableRef> tables) throws Exception {
        List<ExpandedColumn> res = new ArrayList<ExpandedColumn>();
        if (star != null && star.getParent() != null && !StringUtils.equalsIgnoreCase(star.getParent().getTableName(), node.getName())) {
            return res;
        }
        for (ColumnInfo c : given != null ? given : source.getColumns(node.getTable())) {
            String label = c.getAlias() == null ? c.getRemarks() : c.getAlias();
            res.add(new ExpandedColumn(node, c, qualify ? node.getName() + "." + label : label));
        }
        return res;
    }

    /**
     * Adds the column to the plan's columns.
     */
    protected void addColumn(ExpandedColumn column, ArrayList<TableRef> tables) throws Exception {
        columns.add(column);
    }
}
