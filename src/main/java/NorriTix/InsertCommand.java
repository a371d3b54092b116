package NorriTix;

import java.util.List;

/**
 * INSERT or UPSERT: INSERT INTO t [(columns)] VALUES (...), (...), or INSERT INTO t [(columns)]
 * followed by a query that gives the rows.
 */
public class InsertCommand extends BaseStatement implements SubqueryCondition {
    private boolean upsert;
    private ColumnDefList<String> columnNames = new ColumnDefList<String>();
    private ColumnDefList<AbstractKeyParameter[]> values;
    private ColumnDefList<ColumnRef> parameters = new ColumnDefList<ColumnRef>();
    private KeyMaterial query;

    public InsertCommand(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * Parses from the INSERT or UPSERT keyword.
     */
    public InsertCommand(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        upsert = tks.next().matches("UPSERT");
        tks.accept("INTO");
        setTable(dialect.parseTableName(tks));
        if (tks.peek().type == TokenType.Open && !dialect.startsQuery(tks)) {
            tks.next();
            do {
                columnNames.add(dialect.parseName(tks));
            } while (tks.accept(","));
            tks.expect(")");
        }
        if (tks.accept("VALUES")) {
            values = new ColumnDefList<AbstractKeyParameter[]>();
            do {
                tks.expect("(");
                ColumnDefList<AbstractKeyParameter> row = new ColumnDefList<AbstractKeyParameter>();
                do {
                    AbstractKeyParameter value = dialect.parseExpression(tks);
                    if (value instanceof ColumnRef && ((ColumnRef) value).isParameter()) {
                        parameters.add((ColumnRef) value);
                    }
                    row.add(value);
                } while (tks.accept(","));
                tks.expect(")");
                values.add(row.toArray(new AbstractKeyParameter[0]));
            } while (tks.accept(","));
            // one row of as many values as named columns: its items (name = value) are the columns
            if (values.size() == 1 && values.get(0).length == columnNames.size()) {
                for (int i = 0; i < columnNames.size(); i++) {
                    columns.add(new AliasedExpr(columnNames.get(i), values.get(0)[i]));
                }
            }
        } else if (dialect.startsQuery(tks)) {
            query = dialect.parseQuery(tks);
        } else {
            throw tks.error(Messages.get("Expected VALUES or a query."));
        }
    }

    public ColumnDefList<String> getColumnNames() {
        return columnNames;
    }

    /**
     * The rows of the VALUES clause, or null when a query gives the rows.
     */
    public ColumnDefList<AbstractKeyParameter[]> getValues() {
        return values;
    }

    public void setValues(ColumnDefList<AbstractKeyParameter[]> values) {
        this.values = values;
    }

    /**
     * The parameters among the values, in the order written.
     */
    public ColumnDefList<ColumnRef> getParameters() {
        return parameters;
    }

    /**
     * The query that gives the rows, or null.
     */
    @Override
    public KeyMaterial getQuery() {
        return query;
    }

    @Override
    public OperationType getType() {
        return upsert ? OperationType.UPSERT : OperationType.INSERT;
    }

    @Override
    protected void collectNested(List<KeyMaterial> out) {
        if (values != null) {
            for (AbstractKeyParameter[] row : values) {
                for (AbstractKeyParameter value : row) {
                    collectNested(value, out);
                }
            }
        }
        if (query != null) {
            out.add(query);
        }
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(upsert ? "UPSERT INTO " : "INSERT INTO ").append(table);
        if (columnNames.size() > 0) {
            out.append(" (");
            for (int i = 0; i < columnNames.size(); i++) {
                out.append(i > 0 ? ", " : "").append(out.quote(columnNames.get(i)));
            }
            out.append(")");
        }
        if (values != null) {
            out.append(" VALUES ");
            for (int i = 0; i < values.size(); i++) {
                out.append(i > 0 ? ", (" : "(");
                AbstractKeyParameter[] row = values.get(i);
                for (int j = 0; j < row.length; j++) {
                    out.append(j > 0 ? ", " : "").append(row[j]);
                }
                out.append(")");
            }
        } else {
            out.append(" ").append(query);
        }
    }

    @Override
    public Object clone() {
        InsertCommand copy = new InsertCommand(dialect);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        InsertCommand s = (InsertCommand) source;
        upsert = s.upsert;
        columnNames = (ColumnDefList<String>) s.columnNames.clone();
        values = s.values == null ? null : (ColumnDefList<AbstractKeyParameter[]>) s.values.clone();
        parameters = (ColumnDefList<ColumnRef>) s.parameters.clone();
        query = s.query;
    }
}
