package NorriTix;

/**
 * One token of SQL text, with the offset in the text where it starts.
 */
public final class KeywordToken {
    /**
     * The dot between the parts of a qualified name.
     */
    public static final KeywordToken DOT = new KeywordToken(TokenType.Dot, ".", -1);

    public final TokenType type;
    public final String text;
    public final int position;

    public KeywordToken(TokenType type, String text, int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    /**
     * True when the token reads as the given word or symbol, in any case. Strings and quoted names
     * never match, so [FROM] is a name and not the keyword.
     */
    public boolean matches(String word) {
        if (type == TokenType.Str || type == TokenType.QuotedIdentifier) {
            return false;
        }
        return text.equalsIgnoreCase(word);
    }

    public boolean isVariable() {
        return type == TokenType.Variable;
    }

    public boolean isEnd() {
        return type == TokenType.End;
    }

    /**
     * True for a token that can stand as a name: a word or a quoted name.
     */
    public boolean isName() {
        return type == TokenType.Identifier || type == TokenType.QuotedIdentifier;
    }

    @Override
    public String toString() {
        return text;
    }
}
