package NorriTix;

/**
 * Base of the adapters (PlaceholderAdapter); it declares nothing of its own.
 */
class AdapterBase {
}
