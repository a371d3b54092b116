package NorriTix;

/**
 * The kinds of token AlterParser reads from SQL text.
 */
public enum TokenType {
    /** A name or keyword, unquoted. */
    Identifier,
    /** A name in [], "" or ``; the text is the name without its quotes. */
    QuotedIdentifier,
    /** A string literal; the text is the string without its quotes. */
    Str,
    Number,
    /** @name or @@name. */
    Variable,
    /** A ? placeholder. */
    Parameter,
    Operator,
    Open,
    Close,
    Comma,
    Dot,
    Semicolon,
    /** A comment kept for the statement: the body of a block comment that begins with "!". */
    Comment,
    End
}
