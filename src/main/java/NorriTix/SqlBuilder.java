package NorriTix;

/**
 * Writes statements and expressions as SQL text, for a dialect and a flavour of quotes. Every
 * expression a statement holds is written through the dialect's formatExpression, so a dialect
 * that writes some expressions its own way does so wherever they stand.
 */
public class SqlBuilder {
    private SqlDialectBase dialect;
    private SqlType sqlType;
    private final StringBuilder sql = new StringBuilder();
    private final SqlBuilderOptions options = new SqlBuilderOptions();
    /**
     * The context the parameters of the statement bound last are evaluated in, or null.
     */
    private RequestContext values;

    private SqlBuilder(SqlDialectBase dialect) {
        this.dialect = dialect;
        this.sqlType = dialect.getSqlType();
    }

    /**
     * A builder for the base dialect.
     */
    public static SqlBuilder create() {
        return new SqlBuilder(new SqlDialectBase());
    }

    public static SqlBuilder create(SqlDialectBase dialect) {
        return new SqlBuilder(dialect == null ? new SqlDialectBase() : dialect);
    }

    /**
     * A builder for the dialect of the name: Sqlite (NativeSqliteDialect), else the base dialect.
     */
    public static SqlBuilder forDialect(String name) {
        return create("Sqlite".equalsIgnoreCase(name) ? new NativeSqliteDialect() : null);
    }

    /**
     * Writes what follows for the dialect, in its quotes.
     */
    public void setDialect(SqlDialectBase dialect) {
        this.dialect = dialect;
        this.sqlType = dialect.getSqlType();
    }

    public SqlDialectBase getDialect() {
        return dialect;
    }

    public SqlBuilderOptions getOptions() {
        return options;
    }

    /**
     * A copy of the flavour the builder writes, to be set and handed back through setSqlType.
     */
    public SqlType getSqlType() {
        return sqlType.copy();
    }

    public void setSqlType(SqlType sqlType) {
        this.sqlType = sqlType;
    }

    public SqlBuilder append(String text) {
        sql.append(text);
        return this;
    }

    public SqlBuilder append(AbstractKeyParameter expression) throws Exception {
        sql.append(dialect.formatExpression(expression));
        return this;
    }

    public SqlBuilder append(BaseStatement statement) throws Exception {
        sql.append(dialect.formatStatement(statement));
        return this;
    }

    /**
     * Writes a source with the sources joined to it.
     */
    public SqlBuilder append(TableRef table) throws Exception {
        writeSource(table);
        for (TableRef t = table; t.hasJoin(); t = t.getJoin().getTable()) {
            SelectStatement join = t.getJoin();
            sql.append(joinWords(join));
            writeSource(join.getTable());
            if (join.getCondition() != null) {
                sql.append(" ON ").append(dialect.formatExpression(join.getCondition()));
            }
            if (join.getUsing() != null) {
                sql.append(" USING (");
                for (int i = 0; i < join.getUsing().size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(quote(join.getUsing().get(i)));
                }
                sql.append(")");
            }
        }
        for (AppliedFunction f = table.getApplied(); f != null; f = f.getNext()) {
            sql.append(" CROSS APPLY ");
            writeFunction(f.getFunction());
            sql.append(" AS ").append(quote(f.getAlias()));
        }
        return this;
    }

    /**
     * The expression as SQL; "" for none.
     */
    public String render(AbstractKeyParameter expression) throws Exception {
        return expression == null ? "" : format(expression);
    }

    /**
     * Takes the values the statement's parameters are bound to (the context it runs in), which a
     * resolved builder writes in place of the parameters.
     */
    public void bind(BaseStatement statement) {
        values = statement.getContext();
    }

    /**
     * The part as the dialect writes it; in a resolved builder with values bound, as the builder
     * writes it, so that the parameters in it are written as their values too.
     */
    private String format(AbstractKeyParameter e) throws Exception {
        if (values == null || !sqlType.isResolved()) {
            return dialect.formatExpression(e);
        }
        SqlBuilder b = clone();
        b.writeExpression(e);
        return b.toString();
    }

    /**
     * A builder of the same dialect and quotes, with nothing written.
     */
    @Override
    public SqlBuilder clone() {
        SqlBuilder b = new SqlBuilder(dialect);
        b.sqlType = sqlType;
        b.values = values;
        return b;
    }

    /**
     * A source with the sources joined to it as SQL; "" for none.
     */
    public String formatTable(TableRef table) throws Exception {
        return table == null ? "" : clone().append(table).toString();
    }

    public String formatCriteria(Condition criteria) throws Exception {
        return render(criteria);
    }

    /**
     * ORDER BY items as SQL, separated by commas, each with its direction.
     */
    public String formatOrderBy(ColumnDefList<SelectItem> items) throws Exception {
        SqlBuilder b = clone();
        for (int i = 0; items != null && i < items.size(); i++) {
            b.sql.append(i > 0 ? ", " : "");
            b.writeOrderItem(items.get(i));
        }
        return b.toString();
    }

    /**
     * GROUP BY expressions as SQL, separated by commas.
     */
    public String formatGroupBy(ColumnDefList<AbstractKeyParameter> items) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; items != null && i < items.size(); i++) {
            b.append(i > 0 ? ", " : "").append(dialect.formatExpression(items.get(i)));
        }
        return b.toString();
    }

    public String formatStatement(BaseStatement statement) throws Exception {
        return dialect.formatStatement(statement);
    }

    /**
     * Select list items as SQL, separated by commas, each with its alias.
     */
    public String formatColumns(ColumnDefList columns) throws Exception {
        SqlBuilder b = new SqlBuilder(dialect);
        b.sqlType = sqlType;
        for (int i = 0; i < columns.size(); i++) {
            b.sql.append(i > 0 ? ", " : "");
            b.writeItem((AbstractKeyParameter) columns.get(i));
        }
        return b.toString();
    }

    /**
     * The name, in quotes when it is not a plain word or when it is a keyword (always, QUOTED).
     */
    public String quote(String name) {
        return quote(name, sqlType);
    }

    public static String quote(String name, SqlType sqlType) {
        if (name == null) {
            return "";
        }
        if ((sqlType == null || !sqlType.isQuoteAll()) && name.matches("[A-Za-z_][A-Za-z0-9_$#]*") && !SqlDialectBase.isReserved(name)) {
            return name;
        }
        return (sqlType == null ? SqlType.DEFAULT : sqlType).quoteIdentifier(name);
    }

    @Override
    public String toString() {
        return sql.toString();
    }

    public String getSql() {
        return sql.toString();
    }

    // ---- statements ----

    void writeSelect(SelectListSource s) throws Exception {
        sql.append(s.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        if (s.getColumns().size() == 0) {
            sql.append("*");
        }
        for (int i = 0; i < s.getColumns().size(); i++) {
            sql.append(i > 0 ? ", " : "");
            writeItem((AbstractKeyParameter) s.getColumns().get(i));
        }
        if (s.getTables().size() > 0) {
            sql.append(" FROM ");
            for (int i = 0; i < s.getTables().size(); i++) {
                sql.append(i > 0 ? ", " : "");
                append(s.getTables().get(i));
            }
        }
        if (s.getWhere() != null) {
            sql.append(" WHERE ").append(dialect.formatExpression(s.getWhere()));
        }
        if (s.getGroupBy() != null && s.getGroupBy().size() > 0) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < s.getGroupBy().size(); i++) {
                sql.append(i > 0 ? ", " : "").append(dialect.formatExpression(s.getGroupBy().get(i)));
            }
            if (s.getGroupByMode()) {
                sql.append(" WITH ROLLUP");
            }
        }
        if (s.getHaving() != null) {
            sql.append(" HAVING ").append(dialect.formatExpression(s.getHaving()));
        }
        writeOrderLimit(s);
    }

    void writeUnion(UnionQuery2 u) throws Exception {
        writeQueryTerm(u.getLeft());
        sql.append(u.isAll() ? " UNION ALL " : " UNION ");
        writeQueryTerm(u.getRight());
        writeOrderLimit(u);
    }

    private void writeQueryTerm(KeyMaterial q) throws Exception {
        boolean parens = q.isNested() || q.getOrderBy().size() > 0 || q.getLimit() != null;
        sql.append(parens ? "(" : "").append(dialect.formatStatement(q)).append(parens ? ")" : "");
    }

    private void writeOrderLimit(KeyMaterial q) throws Exception {
        if (q.getOrderBy() != null && q.getOrderBy().size() > 0) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < q.getOrderBy().size(); i++) {
                sql.append(i > 0 ? ", " : "");
                writeOrderItem(q.getOrderBy().get(i));
            }
        }
        if (q.getLimit() != null) {
            sql.append(" LIMIT ").append(dialect.formatExpression(q.getLimit()));
        }
        if (q.getOffset() != null) {
            sql.append(" OFFSET ").append(dialect.formatExpression(q.getOffset()));
        }
    }

    private void writeOrderItem(SelectItem item) throws Exception {
        sql.append(dialect.formatExpression(item.getExpression()));
        if (item.getDirection() == SortDirection.Desc) {
            sql.append(" DESC");
        } else if (item.getDirection() == SortDirection.Asc) {
            sql.append(" ASC");
        }
        if (item.getNullOrder() != null) {
            sql.append(" NULLS ").append(item.getNullOrder());
        }
    }

    private void writeSource(TableRef t) throws Exception {
        if (t.isSubquery()) {
            sql.append("(").append(dialect.formatStatement(t.getSubquery())).append(")");
        } else if (t.isNested()) {
            sql.append("(");
            append(t.getNested());
            sql.append(")");
        } else if (t.getFunction() != null) {
            writeFunction(t.getFunction());
        } else {
            writeName(t);
        }
        String alias = t.getAlias();
        if (alias != null && !alias.equals(t.getTableName()) || alias != null && (t.isSubquery() || t.isNested())) {
            sql.append(" AS ").append(quote(alias));
        }
        if (t.getTableOptions() != null) {
            sql.append(" ").append(t.getTableOptions());
        }
    }

    private void writeName(TableRef t) {
        if (t.getCatalog() != null) {
            sql.append(quote(t.getCatalog())).append('.');
        }
        if (t.getSchema() != null) {
            sql.append(quote(t.getSchema())).append('.');
        }
        sql.append(quote(t.getTableName()));
    }

    private static String joinWords(SelectStatement join) {
        if (join.getJoinType() == JoinType.COMMA) {
            return ", ";
        }
        StringBuilder words = new StringBuilder(" ");
        if (join.isNatural()) {
            words.append("NATURAL ");
        }
        switch (join.getJoinType()) {
            case LEFT: words.append("LEFT JOIN "); break;
            case RIGHT: words.append("RIGHT JOIN "); break;
            case FULL: words.append("FULL JOIN "); break;
            case CROSS: words.append("CROSS JOIN "); break;
            case LEFT_SEMI: words.append("LEFT SEMI JOIN "); break;
            case LEFT_ANTI: words.append("LEFT ANTI JOIN "); break;
            case NATURAL: words.append("JOIN "); break;
            default: words.append("INNER JOIN "); break;
        }
        return words.toString();
    }

    // ---- expressions ----

    /**
     * Writes a select list item: the expression, then its alias when it has one of its own.
     */
    void writeItem(AbstractKeyParameter item) throws Exception {
        sql.append(dialect.formatExpression(item));
        String alias = null;
        if (item instanceof AliasedExpr) {
            AliasedExpr col = (AliasedExpr) item;
            if (col.hasAlias() && (col.getParentItem() != null || !col.getAlias().equals(col.getColumnName()))) {
                alias = col.getAlias();
            }
        } else if (item instanceof BaseNamedItem && !(item instanceof StarColumn)) {
            alias = ((BaseNamedItem) item).getAlias();
        }
        if (alias != null) {
            sql.append(" AS ").append(quote(alias));
        }
    }

    /**
     * Writes an expression; the parts it holds are written through the dialect.
     */
    void writeExpression(AbstractKeyParameter e) throws Exception {
        if (e == null) {
            sql.append("NULL");
        } else if (e instanceof ColumnRef) {
            ColumnRef c = (ColumnRef) e;
            if (c.isParameter() && values != null && sqlType.isResolved()) {
                Object v = values.evaluate(c, null);
                sql.append(literal(new AlgorithmParams(v == null ? DataType.NULL : v instanceof Boolean ? DataType.BOOLEAN
                        : v instanceof Number ? DataType.NUMBER : DataType.STRING, v)));
            } else {
                sql.append(c.isParameter() ? c.getParameterName() : literal(c.evaluateValue()));
            }
        } else if (e instanceof StarColumn) {
            if (((StarColumn) e).getParent() != null) {
                writeQualifier(((StarColumn) e).getParent());
            }
            sql.append("*");
        } else if (e instanceof AliasedExpr) {
            AliasedExpr col = (AliasedExpr) e;
            if (col.getParentItem() != null) {
                sql.append(format(col.getParentItem()));
            } else {
                if (col.getParent() != null) {
                    writeQualifier(col.getParent());
                }
                sql.append(quote(col.getColumnName()));
            }
        } else if (e instanceof FunctionCall) {
            writeFunction((FunctionCall) e);
        } else if (e instanceof NamedExpression) {
            sql.append(format(((NamedExpression) e).getValue()));
        } else if (e instanceof CastExpr) {
            sql.append(format(((CastExpr) e).getExpression()));
        } else if (e instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) e;
            int p = b.getOperator().getPrecedence();
            writeOperand(b.getLeft(), b.getLeft() instanceof BinaryExpr
                    && ((BinaryExpr) b.getLeft()).getOperator().getPrecedence() < p);
            sql.append(' ').append(b.getOperator().getSymbol()).append(' ');
            writeOperand(b.getRight(), b.getRight() instanceof BinaryExpr
                    && ((BinaryExpr) b.getRight()).getOperator().getPrecedence() <= p);
        } else if (e instanceof UnaryExpr) {
            UnaryExpr u = (UnaryExpr) e;
            boolean parens = !(u.getOperand() instanceof AliasedExpr || u.getOperand() instanceof FunctionCall);
            if (u.isPostfix()) {
                writeOperand(u.getOperand(), parens);
                sql.append(' ').append(u.getOperator());
            } else {
                sql.append(u.getOperator());
                writeOperand(u.getOperand(), parens);
            }
        } else if (e instanceof ArrayExpr) {
            sql.append("(");
            AbstractKeyParameter[] elements = ((ArrayExpr) e).getElements();
            for (int i = 0; i < elements.length; i++) {
                sql.append(i > 0 ? ", " : "").append(format(elements[i]));
            }
            sql.append(")");
        } else if (e instanceof StreamKeyParameter) {
            sql.append("(").append(dialect.formatStatement(((StreamKeyParameter) e).getDelegate())).append(")");
        } else if (e instanceof SourceHolder) {
            sql.append("EXISTS (").append(dialect.formatStatement(((SourceHolder) e).getSource())).append(")");
        } else if (e instanceof BetweenCondition) {
            BetweenCondition b = (BetweenCondition) e;
            writeOperand(b.getExpression(), b.getExpression() instanceof Condition);
            sql.append(b.isNegated() ? " NOT " : " ").append(b.getOperator());
            sql.append(" (").append(dialect.formatStatement(b.getQuery())).append(")");
        } else if (e instanceof CompositeCondition) {
            CompositeCondition c = (CompositeCondition) e;
            writeOperand(c.getLeft(), needsParens(c.getLeft(), c.getOperator()));
            sql.append(c.getOperator() == LogicalOperator.Or ? " OR " : " AND ");
            writeOperand(c.getRight(), needsParens(c.getRight(), c.getOperator()));
        } else if (e instanceof NotCondition) {
            AbstractKeyParameter op = ((NotCondition) e).getOperand();
            sql.append("NOT ");
            writeOperand(op, op instanceof CompositeCondition);
        } else if (e instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) e;
            writeOperand(c.getLeft(), c.getLeft() instanceof Condition);
            if (c.getRight() != null) {
                sql.append(' ').append(c.getOperator()).append(' ');
                writeOperand(c.getRight(), c.getRight() instanceof Condition);
                if (c.getEscape() != null) {
                    sql.append(" ESCAPE ").append(format(c.getEscape()));
                }
            } else if (!StringUtils.isNullOrEmpty(c.getOperator())) {
                sql.append(' ').append(c.getOperator());
            }
        } else {
            throw new RuntimeException(Messages.format("Cannot write a {0} as SQL.", e.getClass().getSimpleName()));
        }
    }

    /**
     * Writes a call: CASE, CAST and EXTRACT in their own forms, any other as name(arguments).
     */
    void writeFunction(FunctionCall f) throws Exception {
        ColumnDefList args = f.getArguments();
        String name = f.getName();
        if (name.equalsIgnoreCase("CASE")) {
            sql.append("CASE");
            if (args.size() > 0 && args.get(0) != null) {
                sql.append(' ').append(format((AbstractKeyParameter) args.get(0)));
            }
            int i = 1;
            for (; i + 1 < args.size(); i += 2) {
                sql.append(" WHEN ").append(format((AbstractKeyParameter) args.get(i)));
                sql.append(" THEN ").append(format((AbstractKeyParameter) args.get(i + 1)));
            }
            if (i < args.size()) {
                sql.append(" ELSE ").append(format((AbstractKeyParameter) args.get(i)));
            }
            sql.append(" END");
            return;
        }
        if ((name.equalsIgnoreCase("CAST") || name.equalsIgnoreCase("EXTRACT")) && args.size() == 2) {
            boolean cast = name.equalsIgnoreCase("CAST");
            AbstractKeyParameter word = (AbstractKeyParameter) args.get(cast ? 1 : 0);
            AbstractKeyParameter value = (AbstractKeyParameter) args.get(cast ? 0 : 1);
            if (word instanceof ColumnRef && word.getType().getType() == DataType.STRING) {
                String w = word.getType().getString("");
                sql.append(name.toUpperCase()).append('(');
                if (cast) {
                    sql.append(format(value)).append(" AS ").append(w);
                } else {
                    sql.append(w).append(" FROM ").append(format(value));
                }
                sql.append(')');
                return;
            }
        }
        if (name.equalsIgnoreCase("NEGATE") && args.size() == 1) {
            SqlBuilder operand = new SqlBuilder(dialect);
            operand.sqlType = sqlType;
            operand.values = values;
            operand.writeExpression((AbstractKeyParameter) args.get(0));
            sql.append("-(").append(operand).append(")");
            return;
        }
        sql.append(quote(name)).append('(');
        if (f.isDistinct()) {
            sql.append("DISTINCT ");
        }
        for (int i = 0; i < args.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(format((AbstractKeyParameter) args.get(i)));
        }
        sql.append(')');
        if (f.getFilter() != null) {
            sql.append(" FILTER (WHERE ").append(format(f.getFilter())).append(")");
        }
    }

    private void writeQualifier(TableRef t) {
        if (t.getAlias() != null && !t.getAlias().equals(t.getTableName())) {
            sql.append(quote(t.getAlias()));
        } else {
            writeName(t);
        }
        sql.append('.');
    }

    private void writeOperand(AbstractKeyParameter operand, boolean parens) throws Exception {
        String text = format(operand);
        if (parens || text.startsWith("-") && sql.length() > 0 && sql.charAt(sql.length() - 1) == '-') {
            sql.append('(').append(text).append(')');
        } else {
            sql.append(text);
        }
    }

    private static boolean needsParens(AbstractKeyParameter side, LogicalOperator op) {
        return side instanceof CompositeCondition && ((CompositeCondition) side).getOperator() != op;
    }

    private String literal(AlgorithmParams value) {
        Object v = value.getValue();
        switch (value.getType()) {
            case NUMBER:
                return v.toString();
            case BOOLEAN:
                return value.asBoolean(false) ? "TRUE" : "FALSE";
            case STRING:
            case DATETIME:
                return "'" + dialect.escapeQuoted(v.toString(), "'", "'") + "'";
            default:
                return v == null ? "NULL" : "'" + dialect.escapeQuoted(v.toString(), "'", "'") + "'";
        }
    }
}
