/*
 * Lists the kinds of query clause, with NONE for no clause.
 */
package NorriTix;

public enum ClauseType {
    NONE, COLUMNS, TABLE, CRITERIA, GROUPBY, HAVING, ORDERBY, NESTED_QUERY, VALUES
}
