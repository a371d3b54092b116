package NorriTix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rssbus.RSBException;

/**
 * The SQL the driver understands: parses statements and expressions from tokens, and writes them
 * back as text. A dialect that adds statements or special forms, or writes some parts its own
 * way, overrides the hooks parseStatement, parseSpecialForm, parseAlterAction, formatStatement,
 * formatExpression, formatAlterAction and escapeQuoted.
 */
public class SqlDialectBase {
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("ALL", "ALTER", "AND", "ANY",
            "AS", "ASC", "BETWEEN", "BY", "CALL", "CASE", "CREATE", "CROSS", "DELETE", "DESC", "DISTINCT", "DROP",
            "ELSE", "END", "ESCAPE", "EXCEPT", "EXEC", "EXECUTE", "EXISTS", "FILTER", "FROM", "FULL", "GROUP",
            "HAVING", "IN", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT",
            "NATURAL", "NOT", "NULL", "NULLS", "OFFSET", "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET",
            "SOME", "TABLE", "THEN", "TOP", "UNION", "UPDATE", "UPSERT", "USING", "VALUES", "VIEW", "WHEN",
            "WHERE", "WITH"));

    /**
     * True for the words that cannot stand as a bare name or alias.
     */
    public static boolean isReserved(String word) {
        return RESERVED.contains(word.toUpperCase());
    }

    /**
     * The quotes names are written in.
     */
    public SqlType getSqlType() {
        return SqlType.DEFAULT;
    }

    // ---- hooks ----

    /**
     * Parses a statement this dialect adds, or returns null, leaving the tokens where they were,
     * for the statements every dialect knows.
     */
    public BaseStatement parseStatement(AlterParser tks) throws Exception {
        return null;
    }

    /**
     * Parses an expression in a form this dialect adds, or returns null, leaving the tokens where
     * they were.
     */
    public AbstractKeyParameter parseSpecialForm(AlterParser tks) throws Exception {
        return null;
    }

    /**
     * Parses what ALTER TABLE t does: ADD [COLUMN] definition, ALTER [COLUMN] definition,
     * DROP CONSTRAINT name, or DROP [COLUMN] name [CASCADE].
     */
    public DdlAction parseAlterAction(AlterParser parser) throws Exception {
        if (parser.accept("ADD")) {
            parser.accept("COLUMN");
            ColumnDefList<ColumnDef2> cdef = new ColumnDefList<ColumnDef2>();
            cdef.add(parseColumnDefinition(parser));
            return new AddColumnAction(cdef, false, false);
        }
        if (parser.accept("ALTER")) {
            parser.accept("COLUMN");
            ColumnDefList<ColumnDef2> cdef = new ColumnDefList<ColumnDef2>();
            cdef.add(parseColumnDefinition(parser));
            return new AlterColumnOperation(cdef);
        }
        if (parser.accept("DROP")) {
            if (parser.accept("CONSTRAINT")) {
                return new DropConstraintCommand(new TableRef(parseName(parser)));
            }
            parser.accept("COLUMN");
            ColumnDefList<ColumnDef2> cdef = new ColumnDefList<ColumnDef2>();
            cdef.add(new ColumnDef2(parseName(parser)));
            return new DropColumnAction(cdef, parser.accept("CASCADE"));
        }
        throw parser.error(Messages.get("Expected ADD, ALTER or DROP."));
    }

    /**
     * Parses name type[(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY].
     */
    public ColumnDef2 parseColumnDefinition(AlterParser parser) throws Exception {
        ColumnDef2 column = new ColumnDef2(parseName(parser));
        if (!parser.peek().isName()) {
            throw parser.error(Messages.get("Expected a data type."));
        }
        column.typeName = parser.next().text.toUpperCase();
        column.dataType = SqlFormatter.typeCode(column.typeName);
        if (parser.accept("(")) {
            StringBuilder size = new StringBuilder(parser.next().text);
            while (parser.accept(",")) {
                size.append(',').append(parser.next().text);
            }
            parser.expect(")");
            column.size = size.toString();
        }
        while (true) {
            if (parser.accept("NOT")) {
                parser.expect("NULL");
                column.notNull = true;
            } else if (parser.accept("NULL")) {
                column.notNull = false;
            } else if (parser.accept("PRIMARY")) {
                parser.expect("KEY");
                column.primaryKey = true;
            } else {
                return column;
            }
        }
    }

    /**
     * The statement as SQL.
     */
    public String formatStatement(BaseStatement stmt) throws Exception {
        SqlBuilder out = SqlBuilder.create(this);
        stmt.serialize(out);
        return out.toString();
    }

    /**
     * The expression as SQL.
     */
    public String formatExpression(AbstractKeyParameter n) throws Exception {
        SqlBuilder out = SqlBuilder.create(this);
        out.writeExpression(n);
        return out.toString();
    }

    /**
     * What ALTER TABLE t does, as SQL that follows the table name.
     */
    public String formatAlterAction(DdlAction oc) throws Exception {
        if (oc instanceof DropConstraintCommand) {
            return " DROP CONSTRAINT " + SqlBuilder.quote(((DropConstraintCommand) oc).getConstraint().getTableName(), getSqlType());
        }
        AbstractRequestOptions co = (AbstractRequestOptions) oc;
        StringBuilder sb = new StringBuilder();
        for (ColumnDef2 column : co.getItems()) {
            switch (co.getSource()) {
                case ADD_COLUMN:
                    sb.append(" ADD").append(SqlFormatter.formatColumn(column, getSqlType()));
                    break;
                case ALTER_COLUMN:
                    sb.append(" ALTER COLUMN").append(SqlFormatter.formatColumn(column, getSqlType()));
                    break;
                default:
                    sb.append(" DROP COLUMN ").append(SqlBuilder.quote(column.name, getSqlType()));
                    if (co.isStrict()) {
                        sb.append(" CASCADE");
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The literal with every closing quote in it doubled, ready to stand between the quotes.
     */
    public String escapeQuoted(String literal, String lquote, String rquote) {
        if (StringUtils.isNullOrEmpty(literal) || StringUtils.isNullOrEmpty(rquote)) {
            return literal;
        }
        return literal.replace(rquote, rquote + rquote);
    }

    // ---- statements ----

    /**
     * Parses one statement that must fill the text, up to an optional ";".
     */
    public BaseStatement parse(String sql) throws Exception {
        AlterParser tks = new AlterParser(sql);
        BaseStatement stmt = readStatement(tks);
        tks.accept(";");
        if (!tks.isAtEnd()) {
            throw tks.error(Messages.get("Expected the end of the statement."));
        }
        return stmt;
    }

    /**
     * Parses the statement that comes next, first as this dialect's own, then as one every
     * dialect knows.
     */
    public BaseStatement readStatement(AlterParser tks) throws Exception {
        int start = tks.getPosition();
        BaseStatement stmt = parseStatement(tks);
        if (stmt == null) {
            stmt = parseCommonStatement(tks);
        }
        stmt.setParsedText(tks.getSql().substring(start, tks.getPosition()).trim());
        return stmt;
    }

    private BaseStatement parseCommonStatement(AlterParser tks) throws Exception {
        KeywordToken tk = tks.peek();
        if (startsQuery(tks)) {
            return parseQuery(tks);
        } else if (tk.matches("INSERT") || tk.matches("UPSERT")) {
            return new InsertCommand(tks, this);
        } else if (tk.matches("UPDATE")) {
            return new ExistsSubquery(tks, this);
        } else if (tk.matches("DELETE")) {
            return new InSubquery(tks, this);
        } else if (tk.matches("EXEC") || tk.matches("EXECUTE") || tk.matches("CALL")) {
            return new ParsedStatement(tks, this);
        } else if (tk.matches("CREATE")) {
            KeywordToken what = tks.peekAfter();
            if (what.matches("TABLE")) {
                return new CreateTableCommand(tks, this);
            } else if (what.matches("VIEW") || what.matches("LOCAL")) {
                return new CreateViewStatement(tks, this);
            }
            tks.next();
            throw tks.error(Messages.get("Expected TABLE, VIEW or LOCAL VIEW."));
        } else if (tk.matches("DROP")) {
            return new DropStatement(tks, this);
        } else if (tk.matches("ALTER")) {
            KeywordToken what = tks.peekAfter();
            if (what.matches("VIEW") || what.matches("LOCAL")) {
                return new CreateViewStatement(tks, this);
            }
            return new AlterTableStatement(tks, this);
        } else if (tk.matches("LOADFOLDER")) {
            return new LoadFolderStatement(tks, this);
        }
        throw tks.error(tk.isEnd() ? Messages.get("The statement is empty.") : Messages.get("Unknown statement."));
    }

    /**
     * True when a query comes next: SELECT, or parentheses around one.
     */
    public boolean startsQuery(AlterParser tks) {
        int mark = tks.mark();
        while (tks.peek().type == TokenType.Open) {
            tks.next();
        }
        boolean select = tks.peek().matches("SELECT");
        tks.rewind(mark);
        return select;
    }

    /**
     * Parses SELECT statements joined by UNION [ALL], then ORDER BY, LIMIT and OFFSET.
     */
    public KeyMaterial parseQuery(AlterParser tks) throws Exception {
        int start = tks.getPosition();
        KeyMaterial query = parseQueryTerm(tks);
        while (tks.accept("UNION")) {
            boolean all = tks.accept("ALL");
            if (!all) {
                tks.accept("DISTINCT");
            }
            query = new UnionQuery2(this, query, parseQueryTerm(tks), all);
        }
        if (tks.accept("ORDER")) {
            tks.expect("BY");
            do {
                AbstractKeyParameter e = parseExpression(tks);
                SortDirection direction = tks.accept("ASC") ? SortDirection.Asc
                        : tks.accept("DESC") ? SortDirection.Desc : null;
                String nulls = null;
                if (tks.accept("NULLS")) {
                    nulls = tks.accept("FIRST") ? "FIRST" : tks.expect("LAST").text.toUpperCase();
                }
                query.getOrderBy().add(new SelectItem(e, null, direction, nulls));
            } while (tks.accept(","));
        }
        if (tks.accept("LIMIT")) {
            AbstractKeyParameter first = parseExpression(tks);
            if (tks.accept(",")) {
                query.setOffset(first);
                query.setLimit(parseExpression(tks));
            } else {
                query.setLimit(first);
            }
        }
        if (tks.accept("OFFSET")) {
            query.setOffset(parseExpression(tks));
        }
        query.setParsedText(tks.getSql().substring(start, tks.getPosition()).trim());
        return query;
    }

    private KeyMaterial parseQueryTerm(AlterParser tks) throws Exception {
        if (tks.accept("(")) {
            KeyMaterial query = parseQuery(tks);
            tks.expect(")");
            query.setNested(true);
            return query;
        }
        return parseSelect(tks);
    }

    private SelectListSource parseSelect(AlterParser tks) throws Exception {
        tks.expect("SELECT");
        SelectListSource select = new SelectListSource(this);
        if (tks.accept("DISTINCT")) {
            select.setDistinct(true);
        } else {
            tks.accept("ALL");
        }
        if (tks.accept("TOP")) {
            select.setLimit(parsePrimary(tks));
        }
        do {
            select.getColumns().add(parseSelectItem(tks));
        } while (tks.accept(","));
        if (tks.accept("FROM")) {
            do {
                select.getTables().add(parseSource(tks));
            } while (tks.accept(","));
        }
        if (tks.accept("WHERE")) {
            select.setWhere(parseCondition(tks));
        }
        if (tks.accept("GROUP")) {
            tks.expect("BY");
            ColumnDefList<AbstractKeyParameter> groupBy = new ColumnDefList<AbstractKeyParameter>();
            do {
                groupBy.add(parseExpression(tks));
            } while (tks.accept(","));
            boolean rollup = false;
            if (tks.accept("WITH")) {
                tks.expect("ROLLUP");
                rollup = true;
            }
            select.setGroupBy(groupBy, rollup);
        }
        if (tks.accept("HAVING")) {
            select.setHaving(parseCondition(tks));
        }
        return select;
    }

    private AbstractKeyParameter parseSelectItem(AlterParser tks) throws Exception {
        if (tks.accept("*")) {
            return new StarColumn();
        }
        int mark = tks.mark();
        ColumnDefList<String> names = new ColumnDefList<String>();
        while (tks.peek().isName()) {
            names.add(tks.next().text);
            if (tks.peek().type != TokenType.Dot || !tks.peekAfter().isName()) {
                break;
            }
            tks.next();
        }
        if (names.size() > 0 && names.size() <= 3 && tks.peek().type == TokenType.Dot && tks.peekAfter().matches("*")) {
            tks.next();
            tks.next();
            String[] parts = new String[3];
            for (int i = 0; i < names.size(); i++) {
                parts[3 - names.size() + i] = names.get(i);
            }
            return new StarColumn(qualifier(parts));
        }
        tks.rewind(mark);
        AbstractKeyParameter e = parseExpression(tks);
        String alias = parseAlias(tks);
        if (e instanceof AliasedExpr && ((AliasedExpr) e).getParentItem() == null) {
            AliasedExpr col = (AliasedExpr) e;
            return alias == null ? col : new AliasedExpr(col.getParent(), col.getColumnName(), alias);
        } else if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            return alias == null ? f : new FunctionCall(f.getName(), alias, f.getArguments(), f.isDistinct(), f.getFilter());
        } else if (e instanceof ColumnRef) {
            return alias == null ? new NamedExpression((ColumnRef) e) : new NamedExpression(alias, (ColumnRef) e);
        }
        return new CastExpr(alias, e);
    }

    /**
     * Parses [AS] alias, or returns null when no alias comes next.
     */
    private String parseAlias(AlterParser tks) throws RSBException {
        if (tks.accept("AS")) {
            return tks.peek().type == TokenType.Str ? tks.next().text : parseName(tks);
        }
        KeywordToken tk = tks.peek();
        if (tk.type == TokenType.QuotedIdentifier || tk.type == TokenType.Str
                || tk.type == TokenType.Identifier && !isReserved(tk.text)) {
            return tks.next().text;
        }
        return null;
    }

    /**
     * Parses a FROM source with the joins that follow it.
     */
    private TableRef parseSource(AlterParser tks) throws Exception {
        TableRef first = parsePrimarySource(tks);
        ColumnDefList<SelectStatement> joins = new ColumnDefList<SelectStatement>();
        AppliedFunction applied = null;
        while (true) {
            boolean natural = tks.accept("NATURAL");
            JoinType type;
            if (!natural && tks.peek().matches("CROSS") && tks.peekAfter().matches("APPLY")) {
                // CROSS APPLY f(...) [AS] x: the functions hang on the first source, in order
                tks.next();
                tks.next();
                String[] name = ParameterCheck.splitQualifiedName(tks, this);
                ColumnDefList args = parseArguments(tks);
                AppliedFunction f = new AppliedFunction(new FunctionCall(name[2], parseAlias(tks), args));
                if (applied == null) {
                    applied = f;
                } else {
                    applied.append(f);
                }
                continue;
            }
            if (tks.accept("JOIN")) {
                type = JoinType.INNER;
            } else {
                if (tks.accept("INNER")) {
                    type = JoinType.INNER;
                } else if (tks.accept("LEFT")) {
                    type = JoinType.LEFT;
                } else if (tks.accept("RIGHT")) {
                    type = JoinType.RIGHT;
                } else if (tks.accept("FULL")) {
                    type = JoinType.FULL;
                } else if (tks.accept("CROSS")) {
                    type = JoinType.CROSS;
                } else if (natural) {
                    throw tks.error(Messages.get("Expected JOIN."));
                } else {
                    break;
                }
                tks.accept("OUTER");
                tks.expect("JOIN");
            }
            if (natural && type == JoinType.INNER) {
                type = JoinType.NATURAL;
            }
            TableRef right = parsePrimarySource(tks);
            Condition on = null;
            ColumnDefList<String> using = null;
            if (tks.accept("ON")) {
                on = parseCondition(tks);
            } else if (tks.accept("USING")) {
                tks.expect("(");
                using = new ColumnDefList<String>();
                do {
                    using.add(parseName(tks));
                } while (tks.accept(","));
                tks.expect(")");
            }
            joins.add(new SelectStatement(type, right, on, using, natural));
        }
        SelectStatement next = null;
        for (int i = joins.size() - 1; i >= 0; i--) {
            SelectStatement j = joins.get(i);
            next = new SelectStatement(j.getJoinType(), j.getTable().withJoin(next), j.getCondition(), j.getUsing(),
                    j.isNatural());
        }
        return first.withJoin(next).withApplied(applied);
    }

    private TableRef parsePrimarySource(AlterParser tks) throws Exception {
        if (tks.peek().type == TokenType.Open) {
            if (startsQuery(tks)) {
                tks.next();
                KeyMaterial query = parseQuery(tks);
                tks.expect(")");
                query.setNested(true);
                return new TableRef(query, parseAlias(tks));
            }
            tks.next();
            TableRef nested = parseSource(tks);
            tks.expect(")");
            String alias = parseAlias(tks);
            return new TableRef(null, null, alias, alias, null, nested, null, null, null);
        }
        String[] name = ParameterCheck.splitQualifiedName(tks, this);
        FunctionCall function = null;
        if (tks.peek().type == TokenType.Open) {
            function = new FunctionCall(name[2], parseArguments(tks));
        }
        String alias = parseAlias(tks);
        return new TableRef(name[0], name[1], name[2], alias == null ? name[2] : alias, null, null, null, function, null);
    }

    /**
     * Parses the name of the table a statement works on.
     */
    public TableRef parseTableName(AlterParser tks) throws Exception {
        String[] name = ParameterCheck.splitQualifiedName(tks, this);
        return new TableRef(name[0], name[1], name[2]);
    }

    /**
     * Parses a name: a word that is not reserved, or a quoted name.
     */
    public String parseName(AlterParser tks) throws RSBException {
        KeywordToken tk = tks.peek();
        if (tk.type == TokenType.QuotedIdentifier || tk.type == TokenType.Identifier && !isReserved(tk.text)) {
            return tks.next().text;
        }
        throw tks.error(Messages.get("Expected a name."));
    }

    // ---- expressions ----

    /**
     * Parses an expression that must be true or false; a value on its own is tested as it is.
     */
    public Condition parseCondition(AlterParser tks) throws Exception {
        AbstractKeyParameter e = parseExpression(tks);
        return e instanceof Condition ? (Condition) e : new ComparisonCondition(e, ComparisonOperator.NONE, "", null, null);
    }

    public AbstractKeyParameter parseExpression(AlterParser tks) throws Exception {
        AbstractKeyParameter left = parseAnd(tks);
        while (tks.accept("OR")) {
            left = new CompositeCondition(left, LogicalOperator.Or, parseAnd(tks));
        }
        return left;
    }

    private AbstractKeyParameter parseAnd(AlterParser tks) throws Exception {
        AbstractKeyParameter left = parseNot(tks);
        while (tks.accept("AND")) {
            left = new CompositeCondition(left, LogicalOperator.And, parseNot(tks));
        }
        return left;
    }

    private AbstractKeyParameter parseNot(AlterParser tks) throws Exception {
        if (tks.accept("NOT")) {
            return new NotCondition(parseNot(tks));
        }
        return parsePredicate(tks);
    }

    private AbstractKeyParameter parsePredicate(AlterParser tks) throws Exception {
        if (tks.accept("EXISTS")) {
            return new SourceHolder(parseSubquery(tks));
        }
        AbstractKeyParameter left = parseBinary(tks, 0);
        KeywordToken tk = tks.peek();
        ComparisonOperator op = comparison(tk);
        if (op != null) {
            tks.next();
            String symbol = ComparisonCondition.symbolOf(op);
            if (tks.peek().matches("ANY") || tks.peek().matches("SOME") || tks.peek().matches("ALL")) {
                String quantifier = tks.next().text.toUpperCase();
                return new BetweenCondition(left, parseSubquery(tks), symbol + " " + quantifier, false);
            }
            return new ComparisonCondition(left, op, symbol, parseBinary(tks, 0), null);
        }
        boolean negated = false;
        if (tk.matches("NOT") && (tks.peekAfter().matches("LIKE") || tks.peekAfter().matches("IN")
                || tks.peekAfter().matches("BETWEEN"))) {
            tks.next();
            negated = true;
        }
        if (tks.accept("LIKE")) {
            AbstractKeyParameter pattern = parseBinary(tks, 0);
            AbstractKeyParameter escape = tks.accept("ESCAPE") ? parseBinary(tks, 0) : null;
            Condition like = new ComparisonCondition(left, ComparisonOperator.LIKE, "LIKE", pattern, escape);
            return negated ? new NotCondition(like) : like;
        }
        if (tks.accept("IN")) {
            if (startsQuery(tks)) {
                int mark = tks.mark();
                try {
                    return new BetweenCondition(left, parseSubquery(tks), "IN", negated);
                } catch (RSBException ex) {
                    tks.rewind(mark);
                    if (tks.peekAfter().type != TokenType.Open) {
                        throw ex;
                    }
                }
            }
            ComparisonOperator in = negated ? ComparisonOperator.NOT_IN : ComparisonOperator.IN;
            return new ComparisonCondition(left, in, ComparisonCondition.symbolOf(in), new ArrayExpr(parseList(tks)), null);
        }
        if (tks.accept("BETWEEN")) {
            AbstractKeyParameter low = parseBinary(tks, 0);
            tks.expect("AND");
            AbstractKeyParameter high = parseBinary(tks, 0);
            Condition range = new CompositeCondition(
                    new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, low), LogicalOperator.And,
                    new ComparisonCondition((AbstractKeyParameter) left.clone(), ComparisonOperator.SMALLER_EQUAL, high));
            return negated ? new NotCondition(range) : range;
        }
        if (tks.accept("IS")) {
            ComparisonOperator is = tks.accept("NOT") ? ComparisonOperator.IS_NOT : ComparisonOperator.IS;
            tks.expect("NULL");
            return new ComparisonCondition(left, is, new ColumnRef(AlgorithmParams.nullValue()));
        }
        return left;
    }

    private static ComparisonOperator comparison(KeywordToken tk) {
        if (tk.type != TokenType.Operator) {
            return null;
        }
        switch (tk.text) {
            case "=": return ComparisonOperator.EQUAL;
            case "<>": case "!=": return ComparisonOperator.NOT_EQUAL;
            case "<": return ComparisonOperator.SMALLER;
            case "<=": return ComparisonOperator.SMALLER_EQUAL;
            case ">": return ComparisonOperator.BIGGER;
            case ">=": return ComparisonOperator.BIGGER_EQUAL;
            default: return null;
        }
    }

    private AbstractKeyParameter parseBinary(AlterParser tks, int minPrecedence) throws Exception {
        AbstractKeyParameter left = parseUnary(tks);
        while (true) {
            KeywordToken tk = tks.peek();
            OperatorType op = tk.type == TokenType.Operator ? OperatorType.fromSymbol(tk.text) : null;
            if (op == null || op.getPrecedence() < minPrecedence) {
                return left;
            }
            tks.next();
            left = new BinaryExpr(op, left, parseBinary(tks, op.getPrecedence() + 1));
        }
    }

    private AbstractKeyParameter parseUnary(AlterParser tks) throws Exception {
        KeywordToken tk = tks.peek();
        if (tk.type == TokenType.Operator && (tk.text.equals("-") || tk.text.equals("+") || tk.text.equals("~"))) {
            tks.next();
            AbstractKeyParameter operand = parseUnary(tks);
            if (tk.text.equals("+")) {
                return operand;
            }
            if (tk.text.equals("-") && operand instanceof ColumnRef && operand.getType().getType() == DataType.NUMBER) {
                String digits = operand.getType().getString("");
                return new ColumnRef(DataType.NUMBER, digits.startsWith("-") ? digits.substring(1) : "-" + digits);
            }
            return new UnaryExpr(tk.text, operand, false, 6);
        }
        return parsePrimary(tks);
    }

    private AbstractKeyParameter parsePrimary(AlterParser tks) throws Exception {
        AbstractKeyParameter special = parseSpecialForm(tks);
        if (special != null) {
            return special;
        }
        KeywordToken tk = tks.peek();
        switch (tk.type) {
            case Str:
                tks.next();
                return new ColumnRef(DataType.STRING, tk.text);
            case Number:
                tks.next();
                return new ColumnRef(DataType.NUMBER, tk.text);
            case Parameter:
            case Variable:
                tks.next();
                return new ColumnRef(tk.text);
            case Open:
                if (startsQuery(tks)) {
                    int mark = tks.mark();
                    try {
                        return new StreamKeyParameter(parseSubquery(tks));
                    } catch (RSBException ex) {
                        tks.rewind(mark);
                        if (tks.peekAfter().type != TokenType.Open) {
                            throw ex;
                        }
                    }
                }
                tks.next();
                AbstractKeyParameter inner = parseExpression(tks);
                tks.expect(")");
                return inner;
            case Identifier:
                if (tk.matches("NULL")) {
                    tks.next();
                    return new ColumnRef(AlgorithmParams.nullValue());
                }
                if (tk.matches("TRUE") || tk.matches("FALSE")) {
                    tks.next();
                    return new ColumnRef(DataType.BOOLEAN, tk.text.toUpperCase());
                }
                if (tk.matches("CASE")) {
                    return parseCase(tks);
                }
                if (tks.peekAfter().type == TokenType.Open) {
                    if (tk.matches("CAST") || tk.matches("EXTRACT")) {
                        return parseCastOrExtract(tks);
                    }
                    tks.next();
                    return parseCall(tk.text, tks);
                }
                if (isReserved(tk.text)) {
                    throw tks.error(Messages.get("Expected an expression."));
                }
                return parseColumn(tks);
            case QuotedIdentifier:
                return parseColumn(tks);
            default:
                throw tks.error(Messages.get("Expected an expression."));
        }
    }

    private AbstractKeyParameter parseColumn(AlterParser tks) throws RSBException {
        String[] parts = ParameterCheck.splitQualifiedName(tks, this);
        if (tks.peek().type == TokenType.Dot) {
            tks.next();
            String column = ParameterCheck.readName(tks);
            return new AliasedExpr(new TableRef(parts[0], parts[1], parts[2]), column);
        }
        if (parts[1] == null) {
            return new AliasedExpr(parts[2]);
        }
        String[] table = { null, parts[0], parts[1] };
        return new AliasedExpr(qualifier(table), parts[2]);
    }

    /**
     * The source a column is qualified by: one part is an alias, more a table name.
     */
    private static TableRef qualifier(String[] parts) {
        if (parts[0] == null && parts[1] == null) {
            return new TableRef(parts[2]);
        }
        return new TableRef(parts[0], parts[1], parts[2]);
    }

    private FunctionCall parseCall(String name, AlterParser tks) throws Exception {
        tks.expect("(");
        boolean distinct = tks.accept("DISTINCT");
        if (!distinct) {
            tks.accept("ALL");
        }
        ColumnDefList args = new ColumnDefList();
        if (tks.accept("*")) {
            args.add(new StarColumn());
        } else if (tks.peek().type != TokenType.Close) {
            do {
                args.add(parseExpression(tks));
            } while (tks.accept(","));
        }
        tks.expect(")");
        Condition filter = null;
        if (tks.peek().matches("FILTER") && tks.peekAfter().type == TokenType.Open) {
            tks.next();
            tks.next();
            tks.expect("WHERE");
            filter = parseCondition(tks);
            tks.expect(")");
        }
        return new FunctionCall(name, null, args, distinct, filter);
    }

    private ColumnDefList parseArguments(AlterParser tks) throws Exception {
        tks.expect("(");
        ColumnDefList args = new ColumnDefList();
        if (tks.peek().type != TokenType.Close) {
            do {
                args.add(parseExpression(tks));
            } while (tks.accept(","));
        }
        tks.expect(")");
        return args;
    }

    /**
     * CAST(x AS type) and EXTRACT(unit FROM x) become calls whose word argument is a string.
     */
    private FunctionCall parseCastOrExtract(AlterParser tks) throws Exception {
        String name = tks.next().text.toUpperCase();
        tks.expect("(");
        ColumnDefList args = new ColumnDefList();
        if (name.equals("CAST")) {
            args.add(parseExpression(tks));
            tks.expect("AS");
            int start = tks.getPosition();
            int depth = 0;
            while (!tks.isAtEnd() && (depth > 0 || tks.peek().type != TokenType.Close)) {
                KeywordToken t = tks.next();
                depth += t.type == TokenType.Open ? 1 : t.type == TokenType.Close ? -1 : 0;
            }
            args.add(new ColumnRef(DataType.STRING, tks.getSql().substring(start, tks.getPosition()).trim()));
        } else {
            args.add(new ColumnRef(DataType.STRING, ParameterCheck.readName(tks).toUpperCase()));
            tks.expect("FROM");
            args.add(parseExpression(tks));
        }
        tks.expect(")");
        return new FunctionCall(name, args);
    }

    /**
     * CASE [operand] WHEN .. THEN .. [ELSE ..] END becomes a CASE call: the operand or null, the
     * WHEN and THEN pairs, then the ELSE value.
     */
    private FunctionCall parseCase(AlterParser tks) throws Exception {
        tks.expect("CASE");
        ColumnDefList args = new ColumnDefList();
        args.add(tks.peek().matches("WHEN") ? null : parseExpression(tks));
        if (!tks.peek().matches("WHEN")) {
            throw tks.error(Messages.get("Expected WHEN."));
        }
        while (tks.accept("WHEN")) {
            args.add(parseExpression(tks));
            tks.expect("THEN");
            args.add(parseExpression(tks));
        }
        if (tks.accept("ELSE")) {
            args.add(parseExpression(tks));
        }
        tks.expect("END");
        return new FunctionCall("CASE", args);
    }

    private KeyMaterial parseSubquery(AlterParser tks) throws Exception {
        tks.expect("(");
        KeyMaterial query = parseQuery(tks);
        tks.expect(")");
        query.setNested(true);
        return query;
    }

    private AbstractKeyParameter[] parseList(AlterParser tks) throws Exception {
        tks.expect("(");
        ColumnDefList<AbstractKeyParameter> list = new ColumnDefList<AbstractKeyParameter>();
        do {
            list.add(parseExpression(tks));
        } while (tks.accept(","));
        tks.expect(")");
        return list.toArray(new AbstractKeyParameter[0]);
    }
}
