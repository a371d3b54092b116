package NorriTix;

/**
 * The operators of BinaryExpr, each with its SQL symbol and binding strength.
 */
public enum OperatorType {
    MULTIPLY("*", 5),
    DIVIDE("/", 5),
    MODULUS("%", 5),
    PLUS("+", 4),
    MINUS("-", 4),
    CONCAT("||", 4),
    SHIFT_LEFT("<<", 3),
    SHIFT_RIGHT(">>", 3),
    BIT_AND("&", 2),
    BIT_XOR("^", 1),
    BIT_OR("|", 1);

    private final String symbol;
    private final int precedence;

    OperatorType(String symbol, int precedence) {
        this.symbol = symbol;
        this.precedence = precedence;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getPrecedence() {
        return precedence;
    }

    /**
     * The operator written as symbol, or null.
     */
    public static OperatorType fromSymbol(String symbol) {
        for (OperatorType op : values()) {
            if (op.symbol.equals(symbol)) {
                return op;
            }
        }
        return null;
    }
}
