/*
 * Mutable record of one key/value pair with its parameter metadata and an optional flag; both
 * strings default to empty.
 */
package NorriTix;

class KeyValueEntry {
    String key = "";
    String value = "";
    ParamInfo parameter = null;
    boolean optional = false;
}
