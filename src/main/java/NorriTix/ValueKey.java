package NorriTix;

/**
 * The key a TypedValue associates with its value.
 */
class ValueKey {
}
