package NorriTix;

/**
 * Base of the classes that hold a component's helpers (DigestSupport, its digests').
 */
abstract class AbstractSupport {
}
