package NorriTix;

/**
 * How a value given to a JSON builder is written: a quoted string, or true/false as they are.
 */
public enum JsonValueType {
  STRING, BOOLEAN
}
