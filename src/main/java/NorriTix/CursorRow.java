package NorriTix;

/**
 * The row a cursor stands on.
 */
interface CursorRow {
}
