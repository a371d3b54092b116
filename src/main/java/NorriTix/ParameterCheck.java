package NorriTix;

import rssbus.RSBException;

/**
 * Helpers the statements parse their parts with.
 */
final class ParameterCheck {
    private ParameterCheck() {
    }

    /**
     * Parses an expression with the dialect of the statement it belongs to.
     */
    public static AbstractKeyParameter parseValue(AlterParser tks, BaseStatement owner) throws Exception {
        SqlDialectBase dialect = owner == null ? null : owner.getDialect();
        return (dialect == null ? new SqlDialectBase() : dialect).parseExpression(tks);
    }

    public static TableRef parseTable(AlterParser tks, SqlDialectBase dialect) throws Exception {
        return (dialect == null ? new SqlDialectBase() : dialect).parseTableName(tks);
    }

    /**
     * Reads a name of one to three parts, name, schema.name or catalog.schema.name, into catalog,
     * schema and name; parts not written are null.
     */
    public static String[] splitQualifiedName(AlterParser tks, SqlDialectBase dialect) throws RSBException {
        String[] parts = new String[3];
        String first = readName(tks);
        String second = null;
        String third = null;
        if (tks.peek().type == TokenType.Dot) {
            tks.next();
            second = readName(tks);
            if (tks.peek().type == TokenType.Dot) {
                tks.next();
                third = readName(tks);
            }
        }
        if (third != null) {
            parts[0] = first;
            parts[1] = second;
            parts[2] = third;
        } else if (second != null) {
            parts[1] = first;
            parts[2] = second;
        } else {
            parts[2] = first;
        }
        return parts;
    }

    /**
     * Reads an account, user or user@host, the user and the host each a name or a string, into
     * null, user and host; without a host the user is the last part and the middle one is null.
     */
    public static String[] splitParts(AlterParser tks) throws RSBException {
        String user = readNameOrString(tks);
        String host = null;
        KeywordToken tk = tks.peek();
        if (tk.isVariable() && !tk.text.startsWith("@@")) {
            tks.next();
            host = tk.text.substring(1);
        } else if (tk.matches("@")) {
            tks.next();
            host = readNameOrString(tks);
        }
        return host == null ? new String[] { null, null, user } : new String[] { null, user, host };
    }

    /**
     * True for a name that is set and not empty.
     */
    public static boolean isValid(String name) {
        return !StringUtils.isNullOrEmpty(name);
    }

    /**
     * Fails unless a name or a string comes next.
     */
    public static void check(BaseStatement statement, AlterParser tks) throws RSBException {
        KeywordToken tk = tks.peek();
        if (!tk.isName() && tk.type != TokenType.Str) {
            throw tks.error(Messages.get("Expected a name."));
        }
    }

    static String readName(AlterParser tks) throws RSBException {
        KeywordToken tk = tks.peek();
        if (!tk.isName()) {
            throw tks.error(Messages.get("Expected a name."));
        }
        return tks.next().text;
    }

    static String readNameOrString(AlterParser tks) throws RSBException {
        if (tks.peek().type == TokenType.Str) {
            return tks.next().text;
        }
        return readName(tks);
    }

    /**
     * The rest of the statement's text, up to a ';' or the end, read past.
     */
    static String readRest(AlterParser tks) {
        int start = tks.getPosition();
        while (!tks.isAtEnd() && tks.peek().type != TokenType.Semicolon) {
            tks.next();
        }
        return tks.getSql().substring(start, tks.getPosition()).trim();
    }
    /**
     * Whether the expression is a parameter (@name or ?).
     */
    public static boolean isParameter(AbstractKeyParameter value) {
        return value instanceof ColumnRef && ((ColumnRef) value).isParameter();
    }
}
