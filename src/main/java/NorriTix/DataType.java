package NorriTix;

/**
 * The kind of a value in a SQL statement: what a literal was written as, or what an expression
 * gives. UNKNOWN is the kind of a value that is not known before the query runs.
 */
public enum DataType {
    UNKNOWN,
    NULL,
    STRING,
    NUMBER,
    BOOLEAN,
    DATETIME
}
