package NorriTix;

/**
 * The value a TypedValue associates with its key.
 */
class LocatedPda {
}
