package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Splits SQL text into tokens and walks them. Comments are skipped, except a block comment whose
 * body begins with "!", which is kept as one Comment token. The last token is always End.
 */
public class AlterParser {
    private static final String OPERATORS = "<> != <= >= := || << >> = < > + - * / % & | ^ ~ ! @";

    private final String sql;
    private final ArrayList<KeywordToken> tokens = new ArrayList<KeywordToken>();
    private int index = 0;

    public AlterParser(String sql) throws RSBException {
        this.sql = sql == null ? "" : sql;
        tokenize();
    }

    public String getSql() {
        return sql;
    }

    /**
     * The offset in the text of the token that comes next, or the text's length at the end.
     */
    public int getPosition() {
        KeywordToken tk = peek();
        return tk.isEnd() ? sql.length() : tk.position;
    }

    public KeywordToken peek() {
        return tokens.get(index);
    }

    /**
     * The token after the next one, without moving.
     */
    public KeywordToken peekAfter() {
        return tokens.get(Math.min(index + 1, tokens.size() - 1));
    }

    /**
     * Returns the next token and moves past it; at the end it keeps returning End.
     */
    public KeywordToken next() {
        KeywordToken tk = tokens.get(index);
        if (!tk.isEnd()) {
            index++;
        }
        return tk;
    }

    /**
     * Moves past the next token when it reads as the given word and tells whether it did.
     */
    public boolean accept(String word) {
        if (peek().matches(word)) {
            next();
            return true;
        }
        return false;
    }

    /**
     * Moves past the next token, which must read as the given word or symbol.
     */
    public KeywordToken expect(String word) throws RSBException {
        if (!peek().matches(word)) {
            throw error(Messages.format("Expected '{0}' but found {1}.", word, describe(peek())));
        }
        return next();
    }

    public int mark() {
        return index;
    }

    public void rewind(int mark) {
        index = mark;
    }

    public boolean isAtEnd() {
        return peek().isEnd();
    }

    /**
     * A syntax error at the next token: the message with the line, column and token where it is.
     */
    public RSBException error(String message) {
        int pos = getPosition();
        int line = 1;
        int column = 1;
        for (int i = 0; i < pos && i < sql.length(); i++) {
            if (sql.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return Messages.createException("SqlException", "Syntax error at line {0}, column {1} near {2}: {3}",
                line, column, describe(peek()), message);
    }

    private static String describe(KeywordToken tk) {
        return tk.isEnd() ? "the end of the statement" : "'" + tk.text + "'";
    }

    private void tokenize() throws RSBException {
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-' || c == '#') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                if (end < 0) {
                    throw lexError(i, "Unterminated comment.");
                }
                String body = sql.substring(i + 2, end);
                if (body.startsWith("!")) {
                    tokens.add(new KeywordToken(TokenType.Comment, body.trim(), i));
                }
                i = end + 2;
            } else if (c == '\'') {
                i = quoted(i, '\'', TokenType.Str);
            } else if (c == '"') {
                i = quoted(i, '"', TokenType.QuotedIdentifier);
            } else if (c == '`') {
                i = quoted(i, '`', TokenType.QuotedIdentifier);
            } else if (c == '[') {
                i = quoted(i, ']', TokenType.QuotedIdentifier);
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
                int start = i;
                while (i < n && Character.isDigit(sql.charAt(i))) {
                    i++;
                }
                if (i < n && sql.charAt(i) == '.') {
                    i++;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < n && Character.isDigit(sql.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(sql.charAt(i))) {
                            i++;
                        }
                    }
                }
                tokens.add(new KeywordToken(TokenType.Number, sql.substring(start, i), start));
            } else if (isNameStart(c)) {
                int start = i;
                while (i < n && isNamePart(sql.charAt(i))) {
                    i++;
                }
                tokens.add(new KeywordToken(TokenType.Identifier, sql.substring(start, i), start));
            } else if (c == '@' && i + 1 < n && (isNamePart(sql.charAt(i + 1)) || sql.charAt(i + 1) == '@')) {
                int start = i;
                i += sql.charAt(i + 1) == '@' ? 2 : 1;
                while (i < n && isNamePart(sql.charAt(i))) {
                    i++;
                }
                tokens.add(new KeywordToken(TokenType.Variable, sql.substring(start, i), start));
            } else if (c == '?') {
                tokens.add(new KeywordToken(TokenType.Parameter, "?", i++));
            } else if (c == '(') {
                tokens.add(new KeywordToken(TokenType.Open, "(", i++));
            } else if (c == ')') {
                tokens.add(new KeywordToken(TokenType.Close, ")", i++));
            } else if (c == ',') {
                tokens.add(new KeywordToken(TokenType.Comma, ",", i++));
            } else if (c == '.') {
                tokens.add(new KeywordToken(TokenType.Dot, ".", i++));
            } else if (c == ';') {
                tokens.add(new KeywordToken(TokenType.Semicolon, ";", i++));
            } else {
                String op = null;
                for (String candidate : OPERATORS.split(" ")) {
                    if (sql.startsWith(candidate, i)) {
                        op = candidate;
                        break;
                    }
                }
                if (op == null) {
                    throw lexError(i, Messages.format("Unexpected character '{0}'.", c));
                }
                tokens.add(new KeywordToken(TokenType.Operator, op, i));
                i += op.length();
            }
        }
        tokens.add(new KeywordToken(TokenType.End, "", n));
    }

    /**
     * Reads a quoted string or name that starts at i; a doubled closing quote stands for itself.
     */
    private int quoted(int i, char close, TokenType type) throws RSBException {
        StringBuilder text = new StringBuilder();
        int j = i + 1;
        while (true) {
            if (j >= sql.length()) {
                throw lexError(i, type == TokenType.Str ? "Unterminated string." : "Unterminated quoted name.");
            }
            char c = sql.charAt(j);
            if (c == close) {
                if (j + 1 < sql.length() && sql.charAt(j + 1) == close) {
                    text.append(c);
                    j += 2;
                    continue;
                }
                break;
            }
            text.append(c);
            j++;
        }
        tokens.add(new KeywordToken(type, text.toString(), i));
        return j + 1;
    }

    private RSBException lexError(int pos, String message) {
        tokens.add(new KeywordToken(TokenType.Operator, sql.substring(pos, Math.min(pos + 10, sql.length())), pos));
        index = tokens.size() - 1;
        return error(message);
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /**
     * The value as a SQL literal: NULL, a number or boolean as it is, text quoted.
     */
    public static String formatFor(AlgorithmParams value, SqlType sqlType) throws RSBException {
        SqlBuilder builder = SqlBuilder.create();
        if (sqlType != null) {
            builder.setSqlType(sqlType);
        }
        try {
            return builder.render(new ColumnRef(value));
        } catch (Exception ex) {
            throw new RSBException("", StringUtils.describe(ex), ex);
        }
    }
}
