package NorriTix;

/**
 * A folder entry of a storage component's listing.
 */
public class StorageFolder {
}
