package NorriTix;

import java.util.List;

/**
 * A parsed SQL statement: the dialect it was parsed with, the text it was parsed from, the table
 * it works on, its column list and its criteria. Statements parse themselves in their
 * constructors, from the token after their keyword unless they say otherwise.
 */
public abstract class BaseStatement implements Cloneable {
    protected SqlDialectBase dialect;
    protected TableRef table;
    protected String tableName;
    protected ColumnDefList columns = new ColumnDefList();
    protected Condition criteria;
    private String text;
    private RequestContext context;

    protected BaseStatement(SqlDialectBase dialect) {
        this.dialect = dialect;
    }

    public SqlDialectBase getDialect() {
        return dialect;
    }

    /**
     * The context the statement runs in (which holds the values its parameters are bound to), set
     * as a table's script is about to read for it; null until then.
     */
    public RequestContext getContext() {
        return context;
    }

    public void setContext(RequestContext context) {
        this.context = context;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
        this.tableName = table == null ? null : table.getTableName();
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The select list, the columns set or inserted, or the columns defined.
     */
    public ColumnDefList getColumns() {
        return columns;
    }

    public void setColumns(ColumnDefList columns) {
        this.columns = columns;
    }

    /**
     * The WHERE condition, or null.
     */
    public Condition getCriteria() {
        return criteria;
    }

    public void setCriteria(Condition criteria) {
        this.criteria = criteria;
    }

    /**
     * The SQL text the statement was parsed from.
     */
    public String getText() {
        return text;
    }

    void setParsedText(String text) {
        this.text = text;
    }

    /**
     * What the statement does when it runs, or null for statements that do not read or change
     * rows.
     */
    public OperationType getType() {
        return null;
    }

    /**
     * Readies the statement in the context it runs in; a statement that needs nothing readied
     * does nothing.
     */
    public void prepare(QueryContext context) throws Exception {
    }

    /**
     * Does in the context what the statement does by itself; a statement the engine runs does
     * nothing here.
     */
    public void execute(QueryContext context) throws Exception {
    }

    /**
     * Shows the visitor this statement, its tables, its column items and its conditions.
     */
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
        if (table != null) {
            visitor.visit(table);
        }
        for (Object item : columns) {
            if (item instanceof AbstractKeyParameter) {
                ((AbstractKeyParameter) item).accept(visitor);
            }
        }
        if (criteria != null) {
            criteria.accept(visitor);
        }
    }

    /**
     * Hands the visitor every query nested in this statement: subqueries in its sources, its
     * columns and its conditions, outermost first and in the order they are written.
     */
    public void accept(StatementVisitor visitor) throws Exception {
        ColumnDefList<KeyMaterial> nested = new ColumnDefList<KeyMaterial>();
        collectNested(nested);
        for (KeyMaterial query : nested) {
            visitor.visit(query, null);
        }
    }

    /**
     * Adds the queries nested directly in this statement.
     */
    protected void collectNested(List<KeyMaterial> out) {
        collectNested(table, out);
        for (Object item : columns) {
            collectNested(item, out);
        }
        collectNested(criteria, out);
    }

    /**
     * Adds the queries nested in a part of a statement: a source with its joins, or an
     * expression.
     */
    protected static void collectNested(Object part, List<KeyMaterial> out) {
        if (part instanceof TableRef) {
            for (TableRef t = (TableRef) part; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
                if (t.isSubquery()) {
                    out.add(t.getSubquery());
                }
                collectNested(t.getNested(), out);
                collectNested(t.getFunction(), out);
                if (t.hasJoin()) {
                    collectNested(t.getJoin().getCondition(), out);
                }
            }
        } else if (part instanceof StreamKeyParameter) {
            out.add(((StreamKeyParameter) part).getDelegate());
        } else if (part instanceof SourceHolder) {
            out.add(((SourceHolder) part).getSource());
        } else if (part instanceof BetweenCondition) {
            collectNested(((BetweenCondition) part).getExpression(), out);
            out.add(((BetweenCondition) part).getQuery());
        } else if (part instanceof CompositeCondition) {
            collectNested(((CompositeCondition) part).getLeft(), out);
            collectNested(((CompositeCondition) part).getRight(), out);
        } else if (part instanceof NotCondition) {
            collectNested(((NotCondition) part).getOperand(), out);
        } else if (part instanceof ComparisonCondition) {
            collectNested(((ComparisonCondition) part).getLeft(), out);
            collectNested(((ComparisonCondition) part).getRight(), out);
        } else if (part instanceof FunctionCall) {
            for (Object arg : ((FunctionCall) part).getArguments()) {
                collectNested(arg, out);
            }
        } else if (part instanceof AliasedExpr) {
            collectNested(((AliasedExpr) part).getParentItem(), out);
        } else if (part instanceof CastExpr) {
            collectNested(((CastExpr) part).getExpression(), out);
        } else if (part instanceof BinaryExpr) {
            collectNested(((BinaryExpr) part).getLeft(), out);
            collectNested(((BinaryExpr) part).getRight(), out);
        } else if (part instanceof UnaryExpr) {
            collectNested(((UnaryExpr) part).getOperand(), out);
        } else if (part instanceof ArrayExpr) {
            for (AbstractKeyParameter e : ((ArrayExpr) part).getElements()) {
                collectNested(e, out);
            }
        }
    }

    /**
     * Writes the statement as SQL; a statement that has no form of its own writes the text it was
     * parsed from.
     */
    public void serialize(SqlBuilder output) throws Exception {
        output.append(text == null ? "" : text);
    }

    @Override
    public abstract Object clone();

    /**
     * Takes over the parts of another statement of the same kind; lists are copied, their items
     * shared.
     */
    protected void copyFrom(BaseStatement source) {
        this.dialect = source.dialect;
        this.table = source.table;
        this.tableName = source.tableName;
        this.columns = source.columns == null ? null : (ColumnDefList) source.columns.clone();
        this.criteria = source.criteria;
        this.text = source.text;
    }

    /**
     * The statement as SQL, written by its dialect.
     */
    @Override
    public String toString() {
        try {
            return (dialect == null ? new SqlDialectBase() : dialect).formatStatement(this);
        } catch (Exception e) {
            return String.valueOf(text);
        }
    }
}
