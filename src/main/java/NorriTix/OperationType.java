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
    CACHE,
    MEMORYQUERY
}
