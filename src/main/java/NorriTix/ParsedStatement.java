package NorriTix;

/**
 * EXEC, EXECUTE or CALL of a stored procedure, with its arguments in parentheses or not. An
 * argument written name = value is an AliasedExpr whose parent item is the value, one written
 * without a name an AliasedExpr without a name; the table is the procedure.
 */
public class ParsedStatement extends BaseStatement {
    private String keyword;

    private ParsedStatement() {
        super(null);
    }

    /**
     * Parses from the EXEC, EXECUTE or CALL keyword.
     */
    public ParsedStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        keyword = tks.next().text.toUpperCase();
        String[] name = ParameterCheck.splitQualifiedName(tks, dialect);
        setTable(new TableRef(name[0], name[1], name[2]));
        boolean parens = tks.accept("(");
        if (!(parens && tks.peek().type == TokenType.Close) && !tks.isAtEnd() && tks.peek().type != TokenType.Semicolon) {
            do {
                if ((tks.peek().isName() || tks.peek().isVariable()) && tks.peekAfter().matches("=")) {
                    String argName = tks.next().text;
                    tks.next();
                    columns.add(new AliasedExpr(null, argName, null, dialect.parseExpression(tks)));
                } else {
                    columns.add(new AliasedExpr(null, null, null, dialect.parseExpression(tks)));
                }
            } while (tks.accept(","));
        }
        if (parens) {
            tks.expect(")");
        }
    }

    public String getProcedureName() {
        return getTableName();
    }

    /**
     * The arguments as references, in order: name = value under its name (without @) with the
     * value, @name under its name alone (an output, which the procedure gives), the others with
     * their value alone; a value that is no literal is its SQL text.
     */
    public ColumnDefList<ColumnRef> getReferences() {
        ColumnDefList<ColumnRef> list = new ColumnDefList<ColumnRef>();
        for (Object arg : columns) {
            Object value = ((AliasedExpr) arg).getParentItem();
            String name = ((AliasedExpr) arg).getColumnName() != null ? ((AliasedExpr) arg).getColumnName()
                    : value instanceof ColumnRef && !"?".equals(((ColumnRef) value).getParameterName()) ? ((ColumnRef) value).getParameterName() : null;
            list.add(new ColumnRef(name == null ? null : name.replaceFirst("^@", ""),
                    value instanceof ColumnRef ? ((ColumnRef) value).evaluateValue() : new AlgorithmParams(DataType.STRING, String.valueOf(value))));
        }
        return list;
    }

    @Override
    public OperationType getType() {
        return OperationType.CALL;
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append(keyword).append(" ").append(table).append("(");
        for (int i = 0; i < columns.size(); i++) {
            out.append(i > 0 ? ", " : "");
            Object arg = columns.get(i);
            if (((AliasedExpr) arg).getColumnName() != null) {
                String argName = ((AliasedExpr) arg).getColumnName();
                out.append(argName.startsWith("@") ? argName : out.quote(argName)).append(" = ").append(((AliasedExpr) arg).getParentItem());
            } else {
                out.append((AbstractKeyParameter) arg);
            }
        }
        out.append(")");
    }

    @Override
    public Object clone() {
        ParsedStatement copy = new ParsedStatement();
        copy.copyFrom(this);
        copy.keyword = keyword;
        return copy;
    }
}
