package NorriTix;

/**
 * Marks an expression node that a query is written with as it stands: its SQL is the call's.
 */
public interface ExpressionMarker {
}
