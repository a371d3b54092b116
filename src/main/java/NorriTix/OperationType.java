package NorriTix;

/**
 * What a request does when it runs.
 */
public enum OperationType {
    SELECT,
    SELECTINTO,
    INSERT,
    UPSERT,
    UPDATE,
    DELETE,
    CALL,
    /**
     * A call of an operation or script by its name (CallRequest).
     */
    CALL_OPERATION,
    CACHE,
    MEMORYQUERY,
    /**
     * A statement the provider runs as its text is, not parsed first.
     */
    UNPARSED
}
