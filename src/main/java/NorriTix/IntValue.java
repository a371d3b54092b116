package NorriTix;

// int value holder
public class IntValue {
    int value;

    public IntValue(int value) { this.value= value; }

    // parse passed string value and create value object with it
    public IntValue(String value) throws NumberFormatException {
        this.value= parseValue(value);
    }

    public int getValue() { return value; }

    /**
     * Throws NumberFormatException for null, empty, non-numeric or out-of-int-range text; no
     * trimming is done.
     */
    public static int parseValue(String value) throws NumberFormatException {
        return Integer.parseInt(value);
    }
}
