package NorriTix;

/**
 * Base of the stores (BaseStore); it declares nothing of its own.
 */
abstract class AbstractStore {
}
