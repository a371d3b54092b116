package NorriTix;

/**
 * Resolves a named item to a key parameter; isSupported lets a caller check an item before calling
 * resolve.
 */
interface ItemResolver {
    AbstractKeyParameter resolve(BaseNamedItem item) throws Exception;

    boolean isSupported(BaseNamedItem item);
}
