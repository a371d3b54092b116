/*
 * Names the eight kinds of change to a table's columns, name or constraints.
 */
package NorriTix;

public enum TableAlterType {
    ADD_COLUMN,
    ALTER_COLUMN,
    DROP_COLUMN,
    RENAME_COLUMN,
    RENAME_TABLE,
    ADD_FOREIGN_KEY,
    DROP_CONSTRAINT,
    ADD_CONSTRAINT
}
