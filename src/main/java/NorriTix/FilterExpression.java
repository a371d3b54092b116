/*
 * Holds one filter condition, made of a column index, an operator and a comparison value, and
 * tests a data string against it. The operator defaults to "=" and the value to the empty string,
 * so the two-argument constructor builds an equality test. matches2 handles LIKE with a regular
 * expression and every other operator through CsvOperations.compareValues. An unknown operator
 * throws.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.regex.Pattern;

import rssbus.RSBException;

public class FilterExpression {

    private int index;
    private String operator = "=";
    private String value = "";

    public int getIndex() {
        return index;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public void setIndex(int param) {
        this.index = param;
    }

    public void setOperator(String param) {
        this.operator = param;
    }

    public void setValue(String param) {
        this.value = param;
    }

    FilterExpression() {
    }

    public FilterExpression(int i, String v) {
        index = i;
        value = v;
    }

    public FilterExpression(int i, String op, String v) {
        index = i;
        operator = op;
        value = v;
    }

    public static final String EQUALS = "=";
    public static final String NOT_EQUALS = "<>";
    public static final String GREATER = ">";
    public static final String LESS = "<";
    public static final String GREATER_EQUAL = ">=";
    public static final String LESS_EQUAL = "<=";
    public static final String LIKE = "LIKE";
    public static final String WILDCARD_PERCENT = "%";
    public static final String WILDCARD_QUESTION = "\\u003F";
    private static final String REGEX_START = "^";
    private static final String REGEX_END = "$";
    private static final String ANY_SEQUENCE_PATTERN = "(.|\n)*";
    private static final String ANY_CHAR_PATTERN = "(.|\n)?";

    /**
     * LIKE turns each "%" into a pattern spanning any characters, newlines included, and anchors
     * the whole value, so "ab%" matches "abc" but not "xabc". A null data string is matched as
     * empty.
     */
    public boolean matches2(String data, Hashtable types) throws RSBException {
        if (LIKE.equals(operator)) {
            if (data == null) {
                data = "";
            }
            String pattern = CsvOperations.replacePattern(
                    CsvOperations.replacePattern(value, WILDCARD_PERCENT, ANY_SEQUENCE_PATTERN),
                    WILDCARD_QUESTION, ANY_CHAR_PATTERN);
            return Pattern.compile(REGEX_START + pattern + REGEX_END).matcher(data).matches();
        }

        // The filter value is passed first and the data second, so each branch reads the sign from
        // the value's side: ">" holds when res < 0, meaning the value sorts below the data.
        int res = CsvOperations.compareValues(value, data, types);
        if (EQUALS.equals(operator)) {
            return res == 0;
        } else if (NOT_EQUALS.equals(operator)) {
            return res != 0;

        } else if (">".equals(operator)) {
            return res < 0;

        } else if ("<".equals(operator)) {
            return res > 0;

        } else if (">=".equals(operator)) {
            return res <= 0;

        } else if ("<=".equals(operator)) {
            return res >= 0;
        } else {
            throw new ConnectorException("Invalid operator " + operator);
        }

    }

}
