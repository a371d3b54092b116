package NorriTix;

/**
 * The string fields default to "" rather than null, and optional defaults to false.
 */
class KeyValueEntry {
    String key = "";
    String value = "";
    ParameterInfo parameter = null;
    boolean optional = false;
}
