package NorriTix;

/**
 * What a source of a FROM clause is, for a TableMatcher.
 */
public enum TableKind {
    SimpleTable,
    NestedQuery,
    NestedJoin
}
